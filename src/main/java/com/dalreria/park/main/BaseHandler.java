/*
 * A Handler tied to the given looper that adds PosMessage, which wraps what and obj in one pooled
 * message and sends it.
 */
package com.dalreria.park.main;

import android.os.Handler;
import android.os.Looper;

/**
 * 消息处理基类：各页面的 MessageHandler 继承它并重写 handleMessage。
 */
public class BaseHandler extends Handler {

	public BaseHandler(Looper looper) {
		super(looper);
	}

	// 任意线程可调用：把 what、obj 作为一条消息发到本 Handler 的线程
	public void PosMessage(int what, Object obj) {
		sendMessage(obtainMessage(what, obj));
	}
}
