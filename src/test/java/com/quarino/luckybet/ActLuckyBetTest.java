/*
 * Opens ActLuckyBet with "url" and "gold" extras, then checks the gold label and the page its
 * XWalkView loads. Under the test runtime, the XWalkView's first child is a plain WebView, whose
 * shadow reports the last URL it loaded.
 */
package com.quarino.luckybet;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarino.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xwalk.core.XWalkView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActLuckyBetTest {

    @Test
    public void showsTheGamePageAndTheGold() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActLuckyBet.class)
                .putExtra("url", "http://127.0.0.1/tiger").putExtra("gold", 1250);
        ActLuckyBet act = Robolectric.buildActivity(ActLuckyBet.class, intent).setup().get();

        // The label is "金币：" followed by the int extra, here 1250.
        assertEquals("金币：1250", ((TextView) act.findViewById(R.id.tv_gold)).getText().toString());
        WebView web = (WebView) ((XWalkView) act.findViewById(R.id.webview)).getChildAt(0);
        assertEquals("http://127.0.0.1/tiger", shadowOf(web).getLastLoadedUrl());
    }
}
