// The start command's host (stands in for a phone): starts the replacement server, points the
// app's API_URL setting at it, and runs the app in Robolectric from its launcher WelcomeActivity
// on to MainActivity, printing what each screen shows. Run by the README's start command.
package stub.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.dalreria.park.R;
import com.dalreria.park.guide.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void run() throws Exception {
		ApiServer server = ApiServer.start(0);
		System.out.println("API server: " + server.baseUrl() + "/api");
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
				.putString("API_URL", server.baseUrl() + "/api").commit();
		LocationClient.setTestLocation(30.5855, 114.2905, "武汉市", "湖北省武汉市江汉区江汉路");
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		while (true) {
			for (int i = 0; i < 40 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			show(screen);
			if (screen.getClass().getSimpleName().equals("MainActivity")) {
				break;
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) { // the welcome screen waits for a tap, the guide for its button
				View tap = screen.findViewById(R.id.next);
				(tap != null ? tap : screen.findViewById(R.id.welcome_image_view)).performClick();
				continue;
			}
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("map markers: " + ((MapView) screen.findViewById(R.id.bmapView)).getMap().getMarkers().size());
		server.stop();
	}

	private static String last = "";

	/** Prints the screen's name and the texts it shows, once per change. */
	static void show(Activity a) {
		StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + ":");
		texts(a.getWindow().getDecorView(), sb);
		if (!sb.toString().equals(last)) {
			System.out.println(last = sb.toString());
		}
	}

	static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText().toString().replace('\n', ' ')).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
