/*
 * Sets up one video call screen from its Intent extras and drives the call through the Hyphenate
 * call manager. In onCreate the isComingCall extra picks the mode: incoming shows answer and
 * reject, while outgoing shows only hang-up and places the call at once. Clicks then answer,
 * reject or end the call. Reject and hang-up also close the screen, while answer only switches the
 * visible buttons.
 */
package com.quarino.kissremote;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.chat.EMClient;
import com.quarino.R;
import com.utils.app.ActivityFrame;
import com.utils.tools.SharePreferenceMy;

/**
 * The video call screen: shows the peer (nickname and avatar). Outgoing, it places the call with
 * the ext "myNickname__,,__myAvatar" that the peer's CallReceiver reads; incoming, it offers answer
 * and reject. Hang-up ends the call either way.
 */
public class VideoCallActivity extends ActivityFrame implements View.OnClickListener {

    private TextView mState;
    private View mAnswer, mReject, mHangup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_video_call);
        ((TextView) findViewById(R.id.nickname)).setText(getIntent().getStringExtra("userNickname"));
        ((SimpleDraweeView) findViewById(R.id.avatar)).setImageURI(getIntent().getStringExtra("avatarUrl"));
        mState = (TextView) findViewById(R.id.call_state);
        mAnswer = findViewById(R.id.btn_answer);
        mReject = findViewById(R.id.btn_reject);
        mHangup = findViewById(R.id.btn_hangup);
        mAnswer.setOnClickListener(this);
        mReject.setOnClickListener(this);
        mHangup.setOnClickListener(this);
        // A missing isComingCall extra counts as false, so the screen places an outgoing call.
        if (getIntent().getBooleanExtra("isComingCall", false)) {
            mState.setText("邀请你进行视频通话");
            mHangup.setVisibility(View.GONE);
        } else {
            mState.setText("正在呼叫...");
            mAnswer.setVisibility(View.GONE);
            mReject.setVisibility(View.GONE);
            // Example: nickname "nick" and avatar "a.png" give the ext "nick__,,__a.png"; a
            // missing localAvatarUrl extra is appended as the text null.
            String ext = SharePreferenceMy.getUserName(this) + "__,,__" + getIntent().getStringExtra("localAvatarUrl");
            EMClient.getInstance().callManager().makeVideoCall(getIntent().getStringExtra("username"), ext);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_answer:
                // After answering, only hang-up stays visible, so the call is then ended through
                // endCall.
                EMClient.getInstance().callManager().answerCall();
                mState.setText("通话中");
                mAnswer.setVisibility(View.GONE);
                mReject.setVisibility(View.GONE);
                mHangup.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_reject:
                EMClient.getInstance().callManager().rejectCall();
                finish();
                break;
            case R.id.btn_hangup:
                EMClient.getInstance().callManager().endCall();
                finish();
                break;
            default:
                break;
        }
    }
}
