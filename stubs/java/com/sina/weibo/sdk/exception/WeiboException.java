// Plain stand-in for the Weibo SDK's error (the Weibo SDK, a sign-in service, is served by no registry).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
