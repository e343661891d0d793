// Replacement for okhttputils (com.zhy.http.okhttp): the callback for a reply read as text; both run on the
// main thread. id is always 0 here.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
