/*
 * Checks that a game's play time, sent when the game pauses, is kept by the server and paid out as
 * gold. The test starts the API server once and puts a user with 100 gold in its Store. It then
 * sets the stored user, game and device ids and marks Bluetooth as connected. Finally it pauses
 * ActZhuaJJGame with its start time moved back, and polls the Store's "gametime" list until a new
 * record appears.
 */
package com.quarino.main;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quarino.blowskirt.ActZhuaJJGame;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.SharePreferenceMy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import apiserver.ApiServer;
import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A game's play time, reported on pause, reaches the server, which keeps it and pays the gold. */
@RunWith(RobolectricTestRunner.class)
public class GameTimeReportTest {

    @BeforeClass
    public static void startServer() {
        // The app reads its server address from "server.url", so this must be set before any
        // activity starts.
        System.setProperty("server.url", ApiServer.start());
    }

    @After
    public void disconnect() {
        // The Bluetooth flag is static and would otherwise carry into other tests.
        MyBluetoothManager.isBluetoothConnected = false;
    }

    @Test
    public void thePlayedTimeIsKeptAndItsGoldPaid() throws Exception {
        JsonObject player = new JsonObject();
        player.addProperty("userId", "4001");
        player.addProperty("gold", 100);
        Store.list("user").add(player);
        Context app = RuntimeEnvironment.getApplication();
        SharePreferenceMy.setUserId(app, "4001");
        SharePreferenceMy.setGameId(app, "4");
        SharePreferenceMy.setDeviceId(app, 2);
        MyBluetoothManager.isBluetoothConnected = true;

        ActivityController<ActZhuaJJGame> game = Robolectric.buildActivity(ActZhuaJJGame.class,
                new Intent(app, ActZhuaJJGame.class).putExtra("url", "http://127.0.0.1/game")).setup();
        // Moves the start back 95.5 s. The record below shows the time as 95, so the half second
        // is dropped.
        game.get().beginTime = System.currentTimeMillis() - 95500;
        List<JsonObject> kept = Store.list("gametime");
        int before = kept.size();
        game.pause();

        // The report is sent asynchronously. The loop runs the main looper every 20 ms until the
        // list grows or 10 s pass.
        for (long end = System.currentTimeMillis() + 10000; kept.size() == before && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        JsonObject record = kept.get(kept.size() - 1);
        // Expected fields for 95 s of play: uid 4001, deviceId 2, gameId 4, time 95, score 9, gold
        // 950.
        assertEquals("4001 2 4 95 9 950", record.get("uid").getAsString() + " " + record.get("deviceId") + " "
                + record.get("gameId").getAsString() + " " + record.get("time") + " " + record.get("score") + " " + record.get("gold"));
        // 100 + 950 = 1050. The server credited the same JsonObject that was added to the Store
        // above.
        assertEquals(1050, player.get("gold").getAsInt());
        game.stop().destroy();
    }
}
