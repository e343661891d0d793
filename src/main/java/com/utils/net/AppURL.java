/*
 * Collects the server endpoints as strings built from one base address, chosen when the class is
 * first loaded. Field initializers and the static block run in text order. isDebug is therefore
 * read from SharePreferenceMy before the block picks the test or production base, and the endpoint
 * constants are built only after the base is settled. Each constant copies ServerURL at that
 * moment, so later writes to isDebug or ServerURL leave it unchanged. Entries ending in "/" or "="
 * are completed by appending a value to the string.
 */
package com.utils.net;

import com.utils.app.BaseApp;
import com.utils.tools.SharePreferenceMy;

/**
 * 搜集常用url，便于测试和使用
 * 测试版本与正式版的url由isDebug切换
 */
public class AppURL {
    /**
     * Read once from the stored environment setting, using the app context. BaseApp must be able
     * to return a context before any code touches this class.
     */
    public static boolean isDebug = SharePreferenceMy.getEnvironment(BaseApp.getContext());//是否为debug版本，true是测试，false是正式

    /**
     * Not final, though only the static block assigns it. If it is reassigned later, it no longer
     * matches the base the endpoint constants were built from.
     */
    public static String ServerURL;//服务器
    static {
    // The choice rests only on the stored flag. The system property read after this branch, when
    // present, replaces whichever base was picked here.
    if (!isDebug){
        // The "/api" path prefix belongs to the base, so each endpoint below adds its own segment
        // starting with "/".
        ServerURL = "https://api.app-server.example/api";//服务器地址,正式版
    } else {
        ServerURL = "https://test.app-server.example/api";//服务器地址,测试版
    }
    // Runs and tests point the app at the local server (stubs/server) with this property.
    ServerURL = System.getProperty("server.url", ServerURL);
    }

    //游戏列表
    public static final String gamesList = ServerURL + "/game?retrieve=true&status=0&page=0&size=20&sort=priority,desc";
    //设备列表
    public static final String deviceList = ServerURL + "/device?page=0&size=20&sort=createTime,asc";
    //游戏提交
    public static final String submitGame = ServerURL + "/gametime";
    //商品列表,page-页码,size-每页大小
    public static final String productsList = ServerURL + "/goods?page=0&size=20&sort=createTime,asc";
    //获取别人或是自己信息
    public static final String myInfo = ServerURL + "/user/";
    //达人说列表
    public static final String daren =  ServerURL + "/article?channelId=0&size=10&sort=createTime,desc";
    //达人说轮播
    public static final String darenBanner =  ServerURL + "/article?channelId=3&size=10&sort=createTime,desc";
    //说明文章列表
    public static final String instructon =  ServerURL + "/article?channelId=4&size=10&sort=createTime,desc";
    //登录
    public static final String login = ServerURL + "/userLogin";
    //获取验证码
    public static final String getCode = ServerURL + "/sms";
    //注册
    public static final String register = ServerURL + "/user";
    //上传图片
    public static final String uploadPic = ServerURL + "/imageRes";
    //文章内容
    public static final String articleContent = ServerURL + "/article/";
    //提交建议/反馈
    public static final String feedback = ServerURL + "/feedback";
    //获取关注和粉丝
    public static final String getFollow = ServerURL + "/userFollow/following";
    /**
     * Shares the "/userFollow" prefix with getFollow and setFollow and differs only in the
     * trailing segment.
     */
    public static final String getFollowers = ServerURL + "/userFollow/follower";
    //文章评论
    public static final String comment = ServerURL + "/comments";
    //排名
    public static final String getRanks = ServerURL + "/user";
    //获取自己排名
    public static final String getSelfRanks = ServerURL + "/user/fieldRank?uid=";
    //用户关注
    public static final String setFollow = ServerURL + "/userFollow";
    //点赞
    public static final String setAssist = ServerURL + "/likes";
    //是否关注
    public static final String isFollow = ServerURL + "/user/";
    //重置密码
    public static final String forgetpsd = ServerURL + "/user/passwordReset";
    //版本更新
    public static final String GET_LASTEST_VERSION = ServerURL
            + "/appVersion?query=true&os=android&status=1&page=0&size=2&sort=createTime,desc";

    //卡路里接口
    public static final String calorie = ServerURL + "/user/calorie?uid=";
    //使用帮助
    public static final String help = ServerURL + "/article?channelId=1&page=0&size=5&sort=createTime,asc";
    //通过设备id获取设备服务信息
    public static final String deviceInfo = ServerURL + "/deviceService?deviceId=";
    //搜索用户
    public static final String searchUser = ServerURL + "/user?size=10";
    //在线好友
    public static final String userOnline = ServerURL + "/user?visitorId=1&online=true&page=0&size=20&sort=lastLoginTime,desc";
    //离线好友
    public static final String userOffline = ServerURL + "/user?visitorId=1&online=false&page=0&size=20&sort=lastLoginTime,desc";

}
