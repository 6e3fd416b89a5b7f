package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalreria.park.main.GrabSpacesActivity;
import com.dalreria.park.main.MainActivity;
import com.dalreria.park.main.MyCarSubmitActivity;
import com.dalreria.park.main.SetSpacesActivity;

import java.util.Map;

import org.junit.Test;

public class GrabSpacesTest extends AppTestBase {
	static View popupWindow() {
		PopupWindow w = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w == null || !w.isShowing() ? null : w.getContentView();
	}

	static Map<String, Object> space(AppTestBase t, int id) {
		return t.server.rows("Spaces").stream().filter(r -> ((Number) r.get("id")).intValue() == id).findFirst().get();
	}

	/** Logs in, opens lot 1's popup on the map and taps its "停车" half. */
	GrabSpacesActivity openLot1(String user) {
		login(user, "123456");
		MainActivity a = start(MainActivity.class);
		MapTest.popup(a, 1).findViewById(R.id.halfdown).performClick();
		return next(a, GrabSpacesActivity.class);
	}

	@Test
	public void grabASpaceThenWorkItsLocks() {
		GrabSpacesActivity g = openLot1("demo");
		await(() -> g.findViewById(R.id.next).getVisibility() == View.VISIBLE); // route drawn
		assertEquals(2, MapTest.map(g).getMarkers().size()); // start and end
		// locks before a space is held: no gateway yet
		click(g, R.id.unLock);
		popupWindow().findViewById(R.id.confirm).performClick();
		awaitToast("网关连接失败");
		popupWindow().findViewById(R.id.iv_close).performClick();
		click(g, R.id.btn_park);
		await(() -> popupWindow() != null);
		LinearLayout spaces = popupWindow().findViewById(R.id.ll_item), cars = popupWindow().findViewById(R.id.ll_item2);
		assertEquals(3, spaces.getChildCount());
		assertEquals(1, cars.getChildCount());
		spaces.getChildAt(1).performClick();
		popupWindow().findViewById(R.id.button3).performClick();
		awaitToast("停车成功！");
		assertEquals(2, ((Number) space(this, 2).get("status")).intValue());
		assertEquals("鄂A12345", space(this, 2).get("carNumber"));
		assertEquals("A-02", text(g, R.id.lotnumber));
		assertEquals("导航", text(g, R.id.btn_grab));
		MainActivity m = next(g, MainActivity.class);
		click(g, R.id.btn_grab);
		next(g, com.dalreria.park.main.BNDemoGuideActivity.class);
		await(() -> m.findViewById(R.id.ll_floating_layer).getVisibility() == View.VISIBLE);
		assertEquals("江汉路共享停车场", text(m, R.id.lot_name));
		assertEquals("A-02", text(m, R.id.lot_number));
		assertEquals("鄂A12345", text(m, R.id.carNumber));
		// the lock dialog sends to the held space's gateway; choose lock 130, close then open it
		click(g, R.id.unLock);
		View d = popupWindow();
		d.findViewById(R.id.item3).performClick();
		d.findViewById(R.id.close).performClick();
		awaitToast("关锁成功");
		assertEquals("closed", server.gateway().state("130"));
		d.findViewById(R.id.confirm).performClick();
		awaitToast("开锁成功");
		assertEquals("open", server.gateway().state("130"));
		click(g, R.id.openGate);
		popupWindow().findViewById(R.id.confirm).performClick();
		awaitToast("开锁成功");
	}

	@Test
	public void parkAfterTheCarsFailedToLoad() {
		login("demo", "123456");
		MainActivity a = start(MainActivity.class);
		MapTest.popup(a, 1).findViewById(R.id.halfdown).performClick();
		String api = sp.getString("API_URL", "");
		sp.edit().putString("API_URL", "http://127.0.0.1:1/api").commit(); // the network drops as the screen opens
		GrabSpacesActivity g = next(a, GrabSpacesActivity.class);
		awaitToast("当前网络异常,请检查网络设置");
		sp.edit().putString("API_URL", api).commit();
		click(g, R.id.btn_park);
		await(() -> popupWindow() != null);
		assertEquals(3, ((LinearLayout) popupWindow().findViewById(R.id.ll_item)).getChildCount());
	}

	@Test
	public void noCarToPark() {
		GrabSpacesActivity g = openLot1("owner");
		click(g, R.id.btn_park);
		await(() -> popupWindow() != null);
		assertEquals(View.INVISIBLE, popupWindow().findViewById(R.id.button3).getVisibility());
		LinearLayout bind = (LinearLayout) ((LinearLayout) popupWindow().findViewById(R.id.ll_item2)).getChildAt(0);
		bind.getChildAt(2).performClick();
		assertEquals(MyCarSubmitActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		MainActivity a = start(MainActivity.class);
		MapTest.popup(a, 3).findViewById(R.id.ll_grab).performClick();
		SetSpacesActivity s = next(a, SetSpacesActivity.class);
		click(s, R.id.btn_submit);
		awaitToast("请先绑定车牌");
		assertEquals(MyCarSubmitActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}
}
