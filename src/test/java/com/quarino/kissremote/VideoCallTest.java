/*
 * Drives one video call through both ends in Robolectric, sharing the chat SDK's single call
 * manager between them. An outgoing VideoCallActivity places the call, and the session's ext joins
 * the stored user name and the local avatar URL with "__,,__". That same ext is then fed back in
 * as an incoming call, so the registered CallReceiver opens VideoCallActivity for the callee. The
 * callee's screen is followed through answering and hanging up.
 */
package com.quarino.kissremote;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMClient;
import com.quarino.R;
import com.utils.tools.SharePreferenceMy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A call out carries the caller's nickname and avatar; the callee's CallReceiver opens the call screen with them. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @Test
    public void outgoingExtReachesTheCalleesCallScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The nickname placed in ext comes from this stored name, not from the "userNickname"
        // extra ("Bob"), which describes the remote side.
        SharePreferenceMy.setUserName(app, "Alice");
        EMCallManager calls = EMClient.getInstance().callManager();
        // isComingCall false makes the activity place a call to "username" "2" instead of waiting
        // for one.
        Robolectric.buildActivity(VideoCallActivity.class, new Intent(app, VideoCallActivity.class)
                .putExtra("username", "2").putExtra("isComingCall", false).putExtra("userNickname", "Bob")
                .putExtra("avatarUrl", "http://h/bob.png").putExtra("localAvatarUrl", "http://h/alice.png")).setup();
        assertEquals("2", calls.getCurrentCallSession().getRemoteName());
        String ext = calls.getCurrentCallSession().getExt();
        // Worked value: "Alice" + "__,,__" + the localAvatarUrl extra.
        assertEquals("Alice__,,__http://h/alice.png", ext);

        // The callee's side: MainActivity registers CallReceiver for the incoming-call action.
        app.registerReceiver(new CallReceiver(), new IntentFilter(calls.getIncomingCallBroadcastAction()));
        // Caller "1" sends the ext unchanged, so the receiver has to split it back into nickname
        // and avatar.
        calls.incomingCall(app, "1", ext);
        // The broadcast reaches the receiver only when the main looper runs, so no activity is
        // started before this idle.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), opened.getComponent().getClassName());
        // The callee's avatarUrl is the caller's local avatar, the second part of the ext.
        assertEquals("http://h/alice.png", opened.getStringExtra("avatarUrl"));
        VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, opened).setup().get();
        assertEquals("Alice", ((TextView) screen.findViewById(R.id.nickname)).getText().toString());
        // Before answering, the incoming screen offers only the answer button.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_hangup).getVisibility());
        screen.findViewById(R.id.btn_answer).performClick();
        // Answering switches the state text to "通话中" and reveals hang-up.
        assertEquals("通话中", ((TextView) screen.findViewById(R.id.call_state)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_hangup).getVisibility());
        screen.findViewById(R.id.btn_hangup).performClick();
        // Hanging up finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
