// Replacement for okhttputils (com.zhy.http.okhttp): a request with a method, a url and an optional body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Unlike okhttputils, this builder takes no headers, tag or id.
 */
public class OkHttpRequestBuilder {

    private final String method;
    private String url;
    private RequestBody requestBody;

    public OkHttpRequestBuilder(String method) {
        this.method = method;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    protected RequestBody body() {
        return requestBody;
    }

    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).method(method, body()).build());
    }
}
