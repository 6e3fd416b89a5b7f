// Stand-in for the QQ sign-in SDK: receives the result of a QQ call on the main thread.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
