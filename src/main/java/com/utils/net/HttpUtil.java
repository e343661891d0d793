/*
 * Sends an HTTP request through OkHttpUtils as soon as a subclass is constructed and routes the
 * outcome to the abstract callbacks. The constructor overload chosen sets the method: GET, form
 * POST, multipart file POST, PUT or DELETE, with PUT and DELETE bodies built by addParamToBuilder.
 * Transport errors go to onUIThreadError with HTTP_FAILURE_CODE when NetworkUtils reports no
 * connection and SERVER_FAILURE_CODE otherwise. Each response body goes to resultReminder. With
 * isRemind false the body is passed to onUIThread unchecked; otherwise its JSON status is judged
 * by FriendlyReminderUtil, whose static isSuccess then selects onUIThread or onFailure.
 */
package com.utils.net;

import android.app.Activity;
import android.content.Context;

import com.ta.utdid2.android.utils.NetworkUtils;
import com.ta.utdid2.android.utils.StringUtils;
import com.utils.tools.LogUtil;
import com.utils.tools.Toasts;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * 网络请求基类，构造时即发起请求
 *
 * onUIThread（data）:请求成功（或不检查状态码）时回调
 * onFailure（）:返回的状态码表示失败时回调
 * onUIThreadError（errcode, errmsg）:请求出错时回调
 */
public abstract class HttpUtil {

    /**
     * Receives the raw response text. With isRemind false this happens whatever the status;
     * otherwise it happens only when the JSON status lies from 200 up to but not including 400.
     */
    protected abstract void onUIThread(String data);
    /**
     * Takes no arguments. It is called for a status outside the success range, a missing status, a
     * non-numeric status or an unparsable body, but never for transport errors.
     */
    protected abstract void onFailure();
    /**
     * errcode arrives as the decimal string of a failure code, "-200" or "-100". The default only
     * shows errmsg as a toast.
     */
    protected void onUIThreadError(String errcode, String errmsg) {
        Toasts.showShort(errmsg);
    }

    /**
     * Used for the connectivity check in each onError and passed to FriendlyReminderUtil.execute.
     */
    private Context mContext;
    /**
     * Constructors without an isRemind argument keep this true. Their responses are then parsed as
     * JSON, and a non-JSON body or a non-numeric status goes to onFailure.
     */
    private boolean isRemind = true;
    /**
     * Passed to FriendlyReminderUtil, where true shows a "请求成功" toast for a status from 200 up to
     * but not including 400.
     */
    private boolean isRemindSuccess = true;

    //服务器失败码，网络错误码
    public static final int SERVER_FAILURE_CODE = -100;
    /**
     * Both are concatenated with "" before reaching onUIThreadError, so subclasses compare against
     * "-100" or "-200".
     */
    public static final int HTTP_FAILURE_CODE = -200;

    public HttpUtil(String url, Activity context, boolean isRemindSuccess, boolean isRemind) {
        // Stores the application context rather than the Activity, so the pending callback does
        // not hold the Activity itself.
        mContext = context.getApplicationContext();
        this.isRemindSuccess = isRemindSuccess;
        System.out.println(url);
        this.isRemind = isRemind;
        // The request is sent only after both flags are set, because the response callback reads
        // them.
        this.okHttpGet(url);
    }


    //GET请求
    public HttpUtil(String url, Context context, boolean isRemindSuccess) {
        mContext = context;
        this.isRemindSuccess = isRemindSuccess;
        // isRemind keeps its default of true, so the response must be JSON with a status field to
        // reach onUIThread.
        okHttpGet(url);
    }

    //GET请求
    public HttpUtil(String url, Context context, boolean isRemindSuccess, boolean isRemind) {

        mContext = context;
        this.isRemindSuccess = isRemindSuccess;
        this.isRemind = isRemind;
        this.okHttpGet(url);
    }

    /**
     * 上传文件
     *
     * @param url 请求地址
     * @param file 文件
     * @param fileName 文件名
     * @param fileTag 文件标签
     * @param map 键值对参数
     */
    public HttpUtil(String url, File file, String fileName, String fileTag, Map<String, String> map, Context context,
                    boolean isRemindSuccess) {
        mContext = context;
        this.isRemindSuccess = isRemindSuccess;
        // The upload runs with isRemind left at true.
        this.okHttpFile(url, map, file,fileName,fileTag);
    }

    /**
     * 上传文件
     *
     * @param url 请求地址
     * @param file 文件
     * @param fileName 文件名
     * @param fileTag 文件标签
     * @param map 键值对参数
     */
    public HttpUtil(String url, File file, String fileName, String fileTag, Map<String, String> map, Context context,
                    boolean isRemindSuccess, boolean isRemind) {
        mContext = context;
        this.isRemind = isRemind;
        this.isRemindSuccess = isRemindSuccess;
        this.okHttpFile(url, map, file,fileName,fileTag);
    }



    /**
     * POST请求
     *
     * @param url 请求地址
     * @param map 键值对参数
     */
    public HttpUtil(String url, Map<String, String> map, Context context, boolean isRemindSuccess) {
        mContext = context;
        this.isRemindSuccess = isRemindSuccess;
        // The map values are sent as form fields of the POST body.
        this.okHttpPost(url, map);
    }

    /**
     * POST请求
     *
     * @param url 请求地址
     * @param map 键值对参数
     */
    public HttpUtil(String url, Map<String, String> map, Context context, boolean isRemindSuccess, boolean isRemind) {
        mContext = context;
        this.isRemindSuccess = isRemindSuccess;
        this.isRemind = isRemind;
        this.okHttpPost(url, map);
    }

    //PUT请求
    public HttpUtil(String url, String reqBody, HashMap<String, Object> map, Context context, boolean isRemindSuccess,
                    boolean isRemind) {
        mContext = context;
        this.isRemindSuccess = isRemindSuccess;
        this.isRemind = isRemind;
        // reqBody and map are merged into one form body before the request starts.
        this.okHttpPut(url, reqBody, map);
    }

    //DELETE请求
    public HttpUtil(String url, String reqBody, HashMap<String, Object> map, boolean isRemindSuccess,
                    boolean isRemind, Context context) {
        // The parameter order differs from PUT, with the booleans before the context. This is what
        // tells the two overloads apart, since their types otherwise match.
        mContext = context;
        this.isRemindSuccess = isRemindSuccess;
        this.isRemind = isRemind;
        this.okHttpDelete(url, reqBody, map);
    }

    /**
     * 以get方式进行http访问
     *
     * @param url
     */
    private void okHttpGet(final String url) {
        LogUtil.d("http request get url="+url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();

                // Connectivity is checked when the error arrives. If the device is online the
                // error is blamed on the server, and the URL is logged at error level.
                if (!NetworkUtils.isConnectInternet(mContext)){
                    HttpUtil.this.onUIThreadError(HTTP_FAILURE_CODE+"", "网络错误,请检查您的网络！");
                }else {
                    HttpUtil.this.onUIThreadError(SERVER_FAILURE_CODE+"", "很抱歉，服务器错误，正在紧急修复中");
                    LogUtil.e(url);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // GET and POST log the full response body; the upload, PUT and DELETE callbacks do
                // not.
                LogUtil.d("http get onResponse url="+url+"\nresult="+response);
                resultReminder(response);
            }
        });
    }


    /**
     * 以post方式进行http访问
     *
     * @param httpUrl
     * @param map
     */
    private void okHttpPost(final String httpUrl, Map<String, String> map) {
        LogUtil.d("http request post url="+httpUrl);
        ((PostFormBuilder) OkHttpUtils.post().url(httpUrl)).params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();

                if (!NetworkUtils.isConnectInternet(mContext)){
                    HttpUtil.this.onUIThreadError(HTTP_FAILURE_CODE+"", "网络错误,请检查您的网络！");
                }else {
                    HttpUtil.this.onUIThreadError(SERVER_FAILURE_CODE+"", "很抱歉，服务器错误，正在紧急修复中");
                    LogUtil.e(httpUrl);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("http post onResponse url="+httpUrl+"\nresult="+response);
                resultReminder(response);
            }
        });
    }

    /**
     * 以post方式上传文件
     *
     * @param httpUrl
     * @param map
     */
    private void okHttpFile( final String httpUrl, Map<String, String> map, File file, String fileName, String fileTag) {

        // The file is sent as a multipart part named fileTag with filename fileName, and the map
        // entries go along as extra form fields.
        LogUtil.d( "okHttpFile url="+httpUrl+",map="+map);
        ((PostFormBuilder) OkHttpUtils.post()
                .addFile(fileTag, fileName, file)
                .url(httpUrl)
                 ).params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                e.getCause();
                e.getStackTrace();
                e.toString();

                if (!NetworkUtils.isConnectInternet(mContext)){
                    HttpUtil.this.onUIThreadError(HTTP_FAILURE_CODE+"", "网络错误,请检查您的网络！");
                }else {
                    HttpUtil.this.onUIThreadError(SERVER_FAILURE_CODE+"", "很抱歉，服务器错误，正在紧急修复中");
                    LogUtil.e(httpUrl);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                resultReminder(response);
            }
        });
    }



    private void okHttpPut( final String httpUrl,String reqBody, HashMap<String, Object> map){
        // The body is built synchronously here, so any exception from addParamToBuilder surfaces
        // in the constructor before the request is sent.
        FormBody requestBody = addParamToBuilder(reqBody,map);

        OkHttpUtils.put().url(httpUrl).requestBody(requestBody).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                e.getCause();
                e.getStackTrace();
                e.toString();

                if (!NetworkUtils.isConnectInternet(mContext)){
                    HttpUtil.this.onUIThreadError(HTTP_FAILURE_CODE+"", "网络错误,请检查您的网络！");
                }else {
                    HttpUtil.this.onUIThreadError(SERVER_FAILURE_CODE+"", "很抱歉，服务器错误，正在紧急修复中");
                    LogUtil.e(httpUrl);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                resultReminder(response);
            }
        });
    }

    private void okHttpDelete( final String httpUrl,String reqBody, HashMap<String, Object> map){
        // Builds the body exactly as okHttpPut does; only the HTTP method differs.
        FormBody requestBody = addParamToBuilder(reqBody,map);

        OkHttpUtils.delete().url(httpUrl).requestBody(requestBody).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                e.getCause();
                e.getStackTrace();
                e.toString();

                if (!NetworkUtils.isConnectInternet(mContext)){
                    HttpUtil.this.onUIThreadError(HTTP_FAILURE_CODE+"", "网络错误,请检查您的网络！");
                }else {
                    HttpUtil.this.onUIThreadError(SERVER_FAILURE_CODE+"", "很抱歉，服务器错误，正在紧急修复中");
                    LogUtil.e(httpUrl);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                resultReminder(response);
            }
        });
    }


    /**
     * 对http访问到的数据处理，提示失败信息<br>
     * 1、不需要提示时，直接回调onUIThread<br>
     * 2、取出status值，200到400之间为成功，回调onUIThread<br>
     * 3、否则提示message并回调onFailure<br>
     *
     * @param result
     */
    private void resultReminder(String result) {

        // Any exception here is printed. Malformed JSON or a non-numeric status, found before
        // read is set, then goes to onFailure; one thrown by onUIThread or onFailure does not.
        boolean read = !isRemind;
        try {
            //无错误码，不处理是否成功
            if (!isRemind) {
                // read is already true on this path, so an exception thrown by onUIThread is
                // printed but does not also trigger onFailure.
                onUIThread(result);
                return;
            }


            // A body that is not a JSON object throws here while read is false, so the catch block
            // calls onFailure.
            JSONObject jsonObject = new JSONObject(result);
            // A missing status defaults to "1". That matches no range in FriendlyReminderUtil, so
            // it counts as a failure.
            String code = jsonObject.optString("status", "1");
            // A missing message gives an empty string, so a 4xx status without a message shows an
            // empty toast.
            final String msg = jsonObject.optString("message", "");

            //根据code值，提示成功与否
            new FriendlyReminderUtil() {

                // Supplies the 4xx handling for FriendlyReminderUtil: it shows the server's
                // message. Statuses of 500 or more get that class's own toast instead.
                @Override
                public void mistakeReminder() {
                    Toasts.showShort(msg);
                }
            }.execute(mContext, code, isRemindSuccess);
            // Set only after execute returns. A NumberFormatException from a status like "abc"
            // still leads to onFailure, while an exception from the callbacks below is not
            // followed by a second onFailure.
            read = true;
            // isSuccess is static and shared by all instances, so it is read immediately after
            // execute. Example: "404" toasts msg and calls onFailure, "200" calls onUIThread, and
            // the default "1" shows nothing and calls onFailure.
            if (!FriendlyReminderUtil.isSuccess) {
                this.onFailure();
            } else {
                this.onUIThread(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any error before read was set ends in onFailure.
            if (!read) this.onFailure();
        }
    }


    /**
     * 合并获取参数
     *
     * @param reqBody 形如 key1=value1&key2=value2 的参数串
     * @param map
     * @return
     */
    public static FormBody addParamToBuilder(String reqBody, Map<String, Object> map) {
        FormBody.Builder mBuilder = new FormBody.Builder();
        // Example: "?a=1&&b=x=y&c" loses its "?" and splits into "a=1", "", "b=x=y" and "c". The
        // empty piece is skipped, and the limit of 2 yields a="1", b="x=y" and c="".
        if(!StringUtils.isEmpty(reqBody)){//对reqBody进行解析
            if(reqBody.startsWith("?"))
                reqBody=reqBody.substring(1);
            String []params=reqBody.split("&");//用&分割各个参数
            for(int i=0;i<params.length;i++){
                if(!params[i].equals("")){
                    String []kv=params[i].split("=", 2);
                    // Keys and values are passed as they appear in the string, with no decoding,
                    // and FormBody.Builder.add encodes them itself.
                    mBuilder.add(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
        }
        // Map entries are added after the string's pairs. A key present in both is sent twice,
        // because FormBody keeps repeated names.
        if(map!=null){

            Iterator<Map.Entry<String, Object>> ite = map.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry<String, Object> entry = ite.next();
                // A null map value throws NullPointerException here, and that exception reaches
                // the constructor that called okHttpPut or okHttpDelete.
                mBuilder.add(entry.getKey(), entry.getValue().toString());
            }
        }
        // An empty reqBody with a null map still yields a valid form body with no fields.
        return mBuilder.build();
    }

}
