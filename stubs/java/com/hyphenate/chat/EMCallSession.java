// Plain stand-in for the Hyphenate (Easemob) call session: the peer's name and the caller's ext.
package com.hyphenate.chat;

public class EMCallSession {

    private final String remoteName;
    private final String ext;

    public EMCallSession(String remoteName, String ext) {
        this.remoteName = remoteName;
        this.ext = ext;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getExt() {
        return ext;
    }
}
