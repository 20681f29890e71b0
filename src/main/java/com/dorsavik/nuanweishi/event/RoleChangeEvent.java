/*
 * Carries a single integer role value, fixed when the object is created.
 */
package com.dorsavik.nuanweishi.event;

public class RoleChangeEvent {
    public final int role;

    public RoleChangeEvent(int role) {
        this.role = role;
    }
}
