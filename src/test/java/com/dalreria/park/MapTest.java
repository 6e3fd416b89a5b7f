/*
 * Tests for the map screen: which lots load around the position and after moves, filters and
 * refreshes, what a lot's popup shows and opens, search, and one-tap parking. Lots are read off
 * the map's markers, each of which carries its ParkingLot under the extra-info key pLot. The other
 * test classes also use these helpers to find a lot's marker and open its popup.
 */
package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dalreria.park.main.GrabSpacesActivity;
import com.dalreria.park.main.LoginActivity;
import com.dalreria.park.main.MainActivity;
import com.dalreria.park.main.SearchActivity;
import com.dalreria.park.main.SetSpacesActivity;
import com.dalreria.park.model.ParkingLot;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTestBase {
	static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/** Ids of the lots shown as markers (the own-position marker has no extra info). */
	static Set<Integer> lots(Activity a) {
		Set<Integer> s = new TreeSet<>();
		for (Marker m : map(a).getMarkers())
			if (m.getExtraInfo() != null) s.add(((ParkingLot) m.getExtraInfo().get("pLot")).getId());
		return s;
	}

	static Marker marker(Activity a, int lotId) {
		for (Marker m : map(a).getMarkers())
			if (m.getExtraInfo() != null && ((ParkingLot) m.getExtraInfo().get("pLot")).getId() == lotId) return m;
		// Returns null while the lots have not loaded, which is what popup's await polls for.
		return null;
	}

	/** Starts the map, waits for the lots and taps the lot's marker; gives the popup's view. */
	static View popup(MainActivity a, int lotId) {
		await(() -> marker(a, lotId) != null);
		map(a).performMarkerClick(marker(a, lotId));
		MapView mv = a.findViewById(R.id.bmapView);
		// The marker tap adds the popup as the map view's newest child, so the last child is its
		// view.
		return mv.getChildAt(mv.getChildCount() - 1);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Set<Integer> set(Integer... ids) {
		return new TreeSet<>(java.util.Arrays.asList(ids));
	}

	@Test
	public void mapLoadsNearbyLotsByKindAndReloads() {
		MainActivity a = start(MainActivity.class);
		// Lot 4 is out of range of the starting position.
		await(() -> lots(a).equals(set(1, 2, 3, 5)));
		assertEquals(R.drawable.ic_marker_orange, marker(a, 1).getIcon().resId);
		// Marker icons follow the lot's kind: orange for lot 1, pink for lot 3 and blue for lot 4
		// below.
		assertEquals(R.drawable.ic_marker_pink, marker(a, 3).getIcon().resId);
		assertEquals(new LatLng(LAT, LNG).latitude, map(a).getMapStatus().target.latitude, 1e-9);
		click(a, R.id.btn_grab_park);
		// The filters keep only lots with ground-lock spaces (1, 2, 5) or lane spaces (1, 3), so
		// lot 1 has both kinds.
		await(() -> lots(a).equals(set(1, 2, 5)));
		click(a, R.id.btn_set_park);
		await(() -> lots(a).equals(set(1, 3)));
		click(a, R.id.btn_all_park);
		await(() -> lots(a).size() == 4);
		float zoom = map(a).getMapStatus().zoom;
		click(a, R.id.map_jia);
		// Each zoom button changes the zoom level by exactly one.
		assertEquals(zoom + 1, map(a).getMapStatus().zoom, 0);
		click(a, R.id.map_jian);
		assertEquals(zoom, map(a).getMapStatus().zoom, 0);
		// moving under 2 km keeps the lots; over 2 km (to the station) reloads them there
		map(a).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.59, 114.28)));
		// No reload is expected here, so one idle is enough instead of await.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(4, lots(a).size());
		map(a).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.6190, 114.2560)));
		await(() -> lots(a).equals(set(4)));
		assertEquals(R.drawable.ic_marker_blue, marker(a, 4).getIcon().resId);
		// refresh reloads at the centre: a lot removed on the server goes
		server.rows("ParkingLot").removeIf(r -> ((Number) r.get("id")).intValue() == 4);
		click(a, R.id.map_refresh);
		// Refresh queries again at the current centre, where lot 4 no longer exists.
		await(() -> lots(a).isEmpty());
		click(a, R.id.map_loc);
		await(() -> lots(a).size() == 4);
		// The locate button recentres on the own position and loads its four lots again.
		assertEquals(LNG, map(a).getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void lotPopupShowsCountsAndOpensScreens() {
		MainActivity a = start(MainActivity.class);
		View w = popup(a, 1);
		assertEquals("江汉路共享停车场", text(w, R.id.name));
		assertEquals("73m", text(w, R.id.distance));
		assertEquals("3/3", text(w, R.id.sum_grab)); // free / all ground-lock spaces
		assertEquals("1/2", text(w, R.id.sum_set)); // lane spaces, B-02 is held
		assertEquals("停车", text(w, R.id.btn_grab));
		w.findViewById(R.id.halfdown).performClick();
		// Opening a lot's screen while logged out goes to login instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login("demo", "123456");
		// Once logged in, the upper half opens the lane-space screen and the lower half the
		// ground-lock one.
		popup(a, 1).findViewById(R.id.halfup).performClick();
		next(a, SetSpacesActivity.class);
		popup(a, 1).findViewById(R.id.halfdown).performClick();
		GrabSpacesActivity grab = next(a, GrabSpacesActivity.class);
		assertEquals("江汉路共享停车场", text(grab, R.id.name));
		w = popup(a, 3);
		// Lot 3 has no ground-lock spaces, so its button reads 预定 and the whole row opens the
		// lane-space screen.
		assertEquals("预定", text(w, R.id.btn_grab));
		w.findViewById(R.id.ll_grab).performClick();
		assertEquals(SetSpacesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		map(a).performMapClick(new LatLng(LAT, LNG));
		// A map tap away from a marker removes the popup, leaving 3 children.
		assertEquals(3, ((MapView) a.findViewById(R.id.bmapView)).getChildCount());
	}

	@Test
	public void searchMovesTheMapAndReloads() {
		MainActivity a = start(MainActivity.class);
		await(() -> lots(a).size() == 4);
		click(a, R.id.searchkey);
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		SearchActivity s = start(SearchActivity.class, req);
		type(s, R.id.searchkey, "火车站");
		ListView list = s.findViewById(R.id.view_incidents);
		// The list follows the typed text, and this query yields one place.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertTrue(s.isFinishing());
		// The search screen was started by hand from the request, so its result is delivered back
		// explicitly, and the map then reloads around the chosen place.
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		await(() -> lots(a).equals(set(4)));
		assertEquals("汉口火车站", text(a, R.id.searchkey));
	}

	@Test
	public void oneTapParkingOpensNearestFreeLot() {
		MainActivity a = start(MainActivity.class);
		// Logged out, one-tap parking opens login; logged in, it picks lot 1, the nearest lot with
		// a free ground-lock space.
		click(a, R.id.akey);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login("demo", "123456");
		click(a, R.id.akey);
		GrabSpacesActivity g = next(a, GrabSpacesActivity.class); // lot 1 has free ground-lock spaces
		assertEquals("江汉路共享停车场", text(g, R.id.name));
		// beside the lot with free lane spaces only
		LocationClient.setTestLocation(30.5830, 114.2760, "武汉市", "武汉广场");
		MainActivity b = start(MainActivity.class);
		await(() -> lots(b).size() == 4);
		click(b, R.id.akey);
		// Here one-tap parking falls back to that lot's lane-space screen.
		SetSpacesActivity s = next(b, SetSpacesActivity.class);
		assertEquals("武汉广场预定停车场", text(s, R.id.name));
	}

	@Test
	public void oneTapParkingWithoutPositionOrNearbyLot() {
		login("demo", "123456");
		LocationClient.setTestLocation(30.70, 114.40, "武汉市", "远处");
		// created and resumed, but the first position has not come in yet
		MainActivity a = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
		a.findViewById(R.id.akey).performClick();
		assertEquals("未获取到当前坐标，请刷新再试", ShadowToast.getTextOfLatestToast());
		// Once the position arrives only the own-position marker is shown, because no lot is in
		// range.
		await(() -> lots(a).isEmpty() && map(a).getMarkers().size() == 1);
		click(a, R.id.akey);
		// With a position but no lot in range, one-tap parking reports that none is nearby.
		awaitToast("附近暂无车位");
	}
}
