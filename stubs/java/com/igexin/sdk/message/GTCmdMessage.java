// Stand-in for the Getui SDK's GTCmdMessage: the result of a push command (action code).
package com.igexin.sdk.message;

public class GTCmdMessage {

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
