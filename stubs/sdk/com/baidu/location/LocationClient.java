// Stand-in for the Baidu location SDK: reports the position a run or test sets with setTestLocation
// (default: 江汉路, Wuhan) to its listeners on the main thread, on start() and requestLocation().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static volatile BDLocation current = new BDLocation(30.5850, 114.2900, "武汉市", "湖北省武汉市江汉区江汉路");
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public static void setTestLocation(double lat, double lng, String city, String addr) {
		current = new BDLocation(lat, lng, city, addr);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is kept but unused: unlike the real client, nothing repeats every scanSpan; only
	 * start and requestLocation report.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		BDLocation l = current;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (started)
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(l);
		});
	}
}
