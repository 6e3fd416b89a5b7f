// Stand-in for the Weibo SDK: a sign-in error (the stand-in never raises one).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
