// Stand-in for the QQ sign-in SDK: an error of a QQ call (the stand-in never reports one).
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage, errorDetail;
}
