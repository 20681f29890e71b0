/*
 * Carries an integer type and a group id string, both fixed at construction.
 */
package com.dorsavik.nuanweishi.event;

public class NoticeEvent {
    public final int type;
    public final String groupId;

    public NoticeEvent(int type, String groupId) {
        this.type = type;
        this.groupId = groupId;
    }
}
