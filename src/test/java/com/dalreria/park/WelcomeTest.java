/*
 * Robolectric tests of the app's start: the welcome screen, the first-run guide, the advert
 * picture kept on the sd card, and auto-login. welcome() starts the welcome activity and runs the
 * main looper past its animation. The first test starts with no kept advert and follows the
 * guide's pages to the main screen. It then starts again and expects the welcome screen to wait
 * for a tap, with the kept picture as its background. Another test races repeated downloads of the
 * picture against decoding of the kept file.
 */
package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.dalreria.park.guide.GuidePageActivity;
import com.dalreria.park.guide.WelcomeActivity;
import com.dalreria.park.main.MainActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeTest extends AppTestBase {
	/**
	 * The app keeps the downloaded advert here, and the tests delete and decode this file
	 * directly.
	 */
	static final File AD = new File("/sdcard/HappyParking/welcome.png");

	/** Lets the 2 s welcome animation run to its end. */
	static WelcomeActivity welcome() {
		WelcomeActivity w = start(WelcomeActivity.class);
		// Idling for 3 s instead of 2 leaves a margin, so the callback at the animation's end has
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return w;
	}

	@Test
	public void firstRunGuidesThenLaterRunWaitsForTapWithKeptAdvert() {
		// Starting with no kept file lets the await below see the download create it.
		AD.delete();
		GuidePageActivity g = next(welcome(), GuidePageActivity.class);
		await(AD::exists); // the advert (Advert type 1) is downloaded and kept
		assertEquals("附近停车场一目了然\n地图上查看周边空闲车位", text(g, R.id.content));
		// Two taps reach the last guide page, whose button then reads 立即体验; the third tap leaves
		// the guide.
		click(g, R.id.next);
		click(g, R.id.next);
		assertEquals("立即体验", text(g, R.id.next));
		click(g, R.id.next);
		assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertTrue(g.isFinishing());

		WelcomeActivity w = welcome();
		// On this second start nothing is opened by itself; the screen waits for a tap on the
		// advert.
		assertNull(shadowOf(w).peekNextStartedActivity());
		assertTrue(w.findViewById(R.id.welcome_image_view).getBackground() instanceof BitmapDrawable);
		click(w, R.id.welcome_image_view);
		next(w, MainActivity.class);
	}

	@Test
	public void keptAdvertIsNeverReadHalfWritten() {
		// The activity is only created, not started, so getUrlImage runs without the activity's
		// own start-up.
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).get();
		String url = server.baseUrl() + "/files/2/welcome.png"; // the advert's picture
		// The first download runs on the test thread, so a whole picture is kept before the reads
		// begin.
		w.getUrlImage(url);
		// later starts download it again while a start decodes the kept one
		Thread downloads = new Thread(() -> {
			for (int i = 0; i < 20; i++) w.getUrlImage(url);
		});
		// While the thread rewrites the file, every decode must still give a bitmap; decodeFile
		// returns null for a file it cannot decode.
		downloads.start();
		while (downloads.isAlive()) assertNotNull(BitmapFactory.decodeFile(AD.getPath()));
	}

	@Test
	public void autoLoginLoadsParkStatus() {
		login("parker", "123456");
		// Clearing the login flag and park status while the saved login stays imitates a fresh
		// start; the welcome screen must then log in again and fetch park status 2 with its space
		// and lot.
		app.setLogin(false); // a new start of the app
		app.setParkStatus(0);
		welcome();
		await(() -> app.isLogin() && app.getParkStatus() == 2);
		assertEquals("B-02", app.getSpaceId());
		assertEquals("江汉路共享停车场", app.getParkingLot().getName());
	}
}
