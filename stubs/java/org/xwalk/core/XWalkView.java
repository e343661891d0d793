// Plain stand-in for Crosswalk's org.xwalk.core.XWalkView (an embedded web renderer): an android.webkit.WebView
// in a FrameLayout, with the members the app calls. WebView lets a page call only methods marked with its own
// android.webkit.JavascriptInterface, so each object given to addJavascriptInterface goes to the WebView inside
// a Bridge, under "xwalk_" + name, and each page gets a script that makes name.method(args...) call the object's
// method marked with org.xwalk.core.JavascriptInterface through the Bridge.
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

public class XWalkView extends FrameLayout {

    private static final String PREFIX = "xwalk_";
    private final WebView mWebView;
    private final XWalkSettings mSettings;
    private final Set<String> mNames = new LinkedHashSet<>();

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSettings = new XWalkSettings(mWebView.getSettings());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                for (String name : mNames) {
                    inject(name);
                }
            }
        });
    }

    public XWalkSettings getSettings() {
        return mSettings;
    }

    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(new Bridge(object), PREFIX + name);
        mNames.add(name);
        inject(name);
    }

    public void removeJavascriptInterface(String name) {
        if (mNames.remove(name)) {
            mWebView.removeJavascriptInterface(PREFIX + name);
        }
        mWebView.removeJavascriptInterface(name);
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void resumeTimers() {
        mWebView.resumeTimers();
    }

    public void pauseTimers() {
        mWebView.pauseTimers();
    }

    public void onShow() {
        mWebView.onResume();
    }

    public void onHide() {
        mWebView.onPause();
    }

    public void onDestroy() {
        mWebView.destroy();
    }

    /** Defines name in the page: any method called on it goes to the Bridge with its arguments as JSON. */
    private void inject(String name) {
        mWebView.evaluateJavascript("window['" + name + "']=new Proxy({},{get:function(o,m){return function(){return window['"
                + PREFIX + name + "'].invoke(m,JSON.stringify(Array.prototype.slice.call(arguments)));};}});", null);
    }

    /** What the WebView holds for one object: calls its marked method of the name and number of arguments given. */
    public static final class Bridge {
        private final Object mObject;

        Bridge(Object object) {
            mObject = object;
        }

        @android.webkit.JavascriptInterface
        public String invoke(String method, String args) throws Exception {
            JSONArray values = new JSONArray(args);
            for (Method m : mObject.getClass().getMethods()) {
                if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)
                        && m.getParameterTypes().length == values.length()) {
                    Object[] params = new Object[values.length()];
                    for (int i = 0; i < params.length; i++) {
                        params[i] = values.isNull(i) ? null : values.get(i).toString();
                    }
                    Object result = m.invoke(mObject, params);
                    return result == null ? null : result.toString();
                }
            }
            return null;
        }
    }
}
