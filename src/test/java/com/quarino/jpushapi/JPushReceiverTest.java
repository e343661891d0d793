/*
 * Sends each JPush broadcast action to the manifest's receiver through the application and runs
 * the main looper so it handles it. A received message whose extras carry an articleId must post
 * notification 110, with the message as its text and a pending intent to that article, and start
 * no activity. A received notification with empty extras and an opened notification with null
 * extras must each start SplashActivity.
 */
package com.quarino.jpushapi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quarino.daren.ActDarenAriticle;
import com.quarino.home.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, as the manifest's JPushReceiver gets them. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    /**
     * The application context sends the broadcasts and holds the shadowed notification manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anArticlePushPostsTheNotificationAndAnyOtherOpensTheApp() {
        // The message text is 新文章 and the extras are a JSON string with articleId 7.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"articleId\":\"7\"}");
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(110);
        assertEquals("新文章", shadowOf(notification).getContentText());
        // The notification's pending intent keeps the intent it wraps, and the test reads that
        // intent back.
        Intent article = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActDarenAriticle.class.getName(), article.getComponent().getClassName());
        assertEquals("7", article.getStringExtra("aid"));
        // Posting a notification must not start an activity by itself.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{}");
        assertEquals(SplashActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Null extras must still open the app.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        assertEquals(SplashActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private void push(String action, String extras) {
        // setPackage keeps the broadcast to this app's receivers, and every push carries the same
        // message text.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "新文章").putExtra(JPushInterface.EXTRA_EXTRA, extras));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
