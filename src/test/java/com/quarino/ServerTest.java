package com.quarino;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.utils.app.ExitApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the start path's tests: the local server, and waits on the main looper for its answers. */
public abstract class ServerTest {

    static {
        System.setProperty("server.url", ApiServer.start());
        System.setProperty("weibo.url", ApiServer.start());
    }

    /** Empties the app's list of open screens, which outlives each test's application. */
    @Before
    @After
    public void forgetScreens() {
        for (Activity a; (a = ExitApplication.getInstance().currentActivity()) != null; ) {
            ExitApplication.getInstance().removeActivity(a);
        }
    }

    /** Idles the main looper until done holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next screen opened (waiting for the server's answer), checked to be of the class given. */
    protected static Intent next(Class<?> expected) {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last SMS code the server "sent" to the phone number. */
    protected static String smsCode(String phone) {
        String code = null;
        for (JsonObject sms : Store.list("sms")) {
            if (phone.equals(sms.get("phoneNumber").getAsString())) {
                code = sms.get("code").getAsString();
            }
        }
        return code;
    }
}
