/*
 * Checks how HttpUtil turns server replies into its three callbacks. A Probe subclass records each
 * callback as a string in calls, and reply drains the main looper until exactly one has arrived.
 * Test routes added to the local server return a chosen status, echo the request parameters, or
 * return a raw body. Together they produce replies with a good status, an error status, a server
 * failure, a missing route, or no readable status.
 */
package com.utils.net;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apiserver.ApiServer;
import apiserver.Reply;
import apiserver.Route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HttpUtil's reply rules, through the okhttputils replacement, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private final List<String> calls = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        System.setProperty("server.url", ApiServer.start());
        // Replies with whatever status the path names and an empty message.
        ApiServer.on("GET", "/test/status/{status}", req -> new Reply(req.get("status"), "", null));
        // Echo returns the parsed request parameters as the reply.
        Route echo = req -> req.params;
        ApiServer.on("PUT", "/test/echo", echo);
        ApiServer.on("DELETE", "/test/echo", echo);
        // Returns the b query parameter, UTF-8 encoded, as the raw reply body.
        ApiServer.on("GET", "/test/raw", req -> req.get("b").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void replyStatusPicksTheCallback() {
        // A normal reply reaches onUIThread whole, and so does status 399.
        assertTrue(reply(new Probe(AppURL.GET_LASTEST_VERSION)).contains("\"versionCode\":25"));
        assertEquals("{\"status\":\"399\",\"message\":\"\"}", reply(new Probe(AppURL.ServerURL + "/test/status/399")));

        // A bad size parameter gives onFailure, and the server's message appears as a toast.
        assertEquals("onFailure", reply(new Probe(AppURL.ServerURL + "/appVersion?size=x")));
        assertEquals("参数错误: size", ShadowToast.getTextOfLatestToast());

        // Status 500 also gives onFailure, with a generic retry toast.
        assertEquals("onFailure", reply(new Probe(AppURL.ServerURL + "/test/status/500")));
        assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());

        // A missing route calls onUIThreadError with code -100 and the server-error message, which
        // HttpUtil's own handling also shows as a toast.
        assertEquals("-100 很抱歉，服务器错误，正在紧急修复中", reply(new Probe(AppURL.ServerURL + "/none")));
        assertEquals("很抱歉，服务器错误，正在紧急修复中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyWithoutAReadableStatusIsAFailure() throws Exception {
        String raw = AppURL.ServerURL + "/test/raw?b=";
        // Each body lacks a status, has a non-numeric one, or is not JSON, and each must give
        // onFailure; before each one, a status-200 probe must still succeed.
        for (String body : new String[]{"{\"message\":\"\"}", "{\"status\":\"ok\"}", "<p>busy</p>"}) {
            assertTrue(reply(new Probe(AppURL.ServerURL + "/test/status/200")).contains("200"));
            assertEquals(body, "onFailure", reply(new Probe(raw + URLEncoder.encode(body, "UTF-8"))));
        }
    }

    @Test
    public void putAndDeleteSendTheQueryStringAndTheMapAsForm() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("d", 4);
        // Expected echo of "?a=1&&b=x=y&c" plus the map: the leading ? is dropped, the empty pair
        // between && adds nothing, b keeps the = in its value, c gets an empty value, and d
        // arrives from the map as the string 4.
        JsonObject sent = new JsonParser().parse("{a:'1', b:'x=y', c:'', d:'4'}").getAsJsonObject();
        String url = AppURL.ServerURL + "/test/echo";
        // PUT and DELETE must send the same form.
        assertEquals(sent, body(reply(new Probe(url, map))));
        assertEquals(sent, body(reply(new Probe(map, url))));
    }

    /** Waits for the one callback of the probe just started and returns what it got. */
    private String reply(Probe probe) {
        // Polls for up to 10 s, yielding between looper drains; the single callback is removed so
        // the next probe starts with an empty list.
        long end = System.currentTimeMillis() + 10000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(1, calls.size());
        return calls.remove(0);
    }

    private static JsonObject body(String reply) {
        // The echo reply nests the parameters under body.
        return new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("body");
    }

    /** Records HttpUtil's callbacks: the data, "onFailure", or the error code and message. */
    private class Probe extends HttpUtil {
        /** GET. */
        Probe(String url) {
            // Constructing the probe issues the request; reply then only waits for its callback.
            super(url, RuntimeEnvironment.getApplication(), false);
        }

        /** PUT with the body "?a=1&&b=x=y&c" plus map. */
        Probe(String url, HashMap<String, Object> map) {
            super(url, "?a=1&&b=x=y&c", map, RuntimeEnvironment.getApplication(), false, true);
        }

        /** DELETE with the same body. */
        Probe(HashMap<String, Object> map, String url) {
            super(url, "?a=1&&b=x=y&c", map, false, true, RuntimeEnvironment.getApplication());
        }

        @Override
        protected void onUIThread(String data) {
            calls.add(data);
        }

        @Override
        protected void onFailure() {
            calls.add("onFailure");
        }

        @Override
        protected void onUIThreadError(String errcode, String errmsg) {
            calls.add(errcode + " " + errmsg);
            // Also runs HttpUtil's own error handling, which produces the toast the tests check.
            super.onUIThreadError(errcode, errmsg);
        }
    }
}
