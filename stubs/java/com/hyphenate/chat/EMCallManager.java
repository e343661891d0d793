// Plain stand-in for the Hyphenate (Easemob) call manager, a service that can't be had here: it
// keeps the current session and carries no media. incomingCall simulates a peer's call by setting
// the session and sending the incoming-call broadcast the way the SDK does.
package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;

public class EMCallManager {

    private EMCallSession currentCallSession;

    public String getIncomingCallBroadcastAction() {
        return "com.hyphenate.action.incomingcall";
    }

    public EMCallSession getCurrentCallSession() {
        return currentCallSession;
    }

    public void makeVideoCall(String username, String ext) {
        currentCallSession = new EMCallSession(username, ext);
    }

    public void answerCall() {
    }

    public void rejectCall() {
        currentCallSession = null;
    }

    public void endCall() {
        currentCallSession = null;
    }

    public void incomingCall(Context context, String from, String ext) {
        currentCallSession = new EMCallSession(from, ext);
        context.sendBroadcast(new Intent(getIncomingCallBroadcastAction())
                .putExtra("from", from).putExtra("type", "video"));
    }
}
