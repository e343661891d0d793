// Replacement for okhttputils (com.zhy.http.okhttp), which no registry serves: request builders over okhttp3
// whose callbacks run on the main thread. Only what the app calls.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpRequestBuilder get() {
        return new OkHttpRequestBuilder("GET");
    }

    /** A form POST, or a multipart one once a file is added. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OkHttpRequestBuilder put() {
        return new OkHttpRequestBuilder("PUT");
    }

    public static OkHttpRequestBuilder delete() {
        return new OkHttpRequestBuilder("DELETE");
    }

    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }
}
