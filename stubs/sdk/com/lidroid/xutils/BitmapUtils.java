// Small working replacement for xUtils 2: BitmapUtils.display loads an http(s) or file image off the UI thread,
// then sets it on the main thread (ImageView: image, other views: background).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	/**
	 * Starts a new thread per call and keeps no memory or disk cache, unlike xUtils' BitmapUtils,
	 * which caches loaded images.
	 */
	public void display(View view, String uri) {
		if (view == null || uri == null || uri.isEmpty()) return;
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			Bitmap b = null;
			try (InputStream in = uri.startsWith("http") ? new URL(uri).openStream()
					: new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri)) {
				b = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bitmap bitmap = b;
			if (bitmap != null) main.post(() -> {
				if (view instanceof ImageView) ((ImageView) view).setImageBitmap(bitmap);
				else view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
			});
		}).start();
	}
}
