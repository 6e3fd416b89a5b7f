/*
 * Tests the coupon screens: the coupon list with its two tabs, paging and the retry of a failed
 * page. It also covers the coupon lot's map, with its two reservation buttons and its need for a
 * position fix, and the get-coupons web page. For that page, posted swaps the web view's provider
 * for a recording proxy to capture the address and form body. page then replays them over HTTP to
 * read the server's answer.
 */
package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.dalreria.park.main.GetTicketActivity;
import com.dalreria.park.main.GrabSpacesActivity;
import com.dalreria.park.main.MyTicketActivity;
import com.dalreria.park.main.MyTicketMapActivity;
import com.dalreria.park.main.SetSpacesActivity;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class TicketTest extends AppTestBase {
	@Test
	public void couponTabsAndLotMapOpensSpaces() {
		MyTicketActivity t = fromMenu(R.id.item_coupons, MyTicketActivity.class);
		ListView l = list(t, 3); // free-parking coupons and the footer
		assertFalse(l.getAdapter().isEnabled(2)); // a tap on the footer opens nothing
		assertEquals("CP0001", cell(l, 0, R.id.code));
		l.performItemClick(null, 1, 1); // expired: no map
		assertNull(shadowOf(t).peekNextStartedActivity());
		click(t, R.id.button2);
		// The second tab also has three rows, so its first code is what tells the tabs apart.
		await(() -> l.getAdapter().getCount() == 3 && "CP0002".equals(cell(l, 0, R.id.code)));
		click(t, R.id.button1);
		await(() -> "CP0001".equals(cell(l, 0, R.id.code)));

		l.performItemClick(null, 0, 0);
		MyTicketMapActivity m = next(t, MyTicketMapActivity.class);
		await(() -> ((MapView) m.findViewById(R.id.bmapView)).getMap().getMarkers().size() == 1);
		assertEquals("江汉路共享停车场", text(m, R.id.name));
		click(m, R.id.halfup);
		next(m, SetSpacesActivity.class);
		click(m, R.id.halfdown);
		next(m, GrabSpacesActivity.class);
	}

	@Test
	public void couponLotMapWaitsForThePosition() {
		login("demo", "123456");
		// Only create runs at first, so the location client can be stopped before start and no fix
		// arrives.
		ActivityController<MyTicketMapActivity> c = Robolectric.buildActivity(MyTicketMapActivity.class,
				new Intent(app, MyTicketMapActivity.class).putExtra("lotId", 1)).create();
		((LocationClient) ReflectionHelpers.getField(c.get(), "mLocClient")).stop(); // no position fix yet
		MyTicketMapActivity m = c.start().postCreate(null).resume().visible().get();
		await(() -> m.findViewById(R.id.halfup) != null);
		click(m, R.id.halfup);
		// With no position the button shows a toast and starts nothing.
		assertEquals("未获取到当前坐标，请刷新再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void couponPagingLoadsAFailedPageAgain() {
		// Eight copies of the first coupon, with new ids, join the seeded ones so the list fills
		// more than one page.
		for (int i = 0; i < 8; i++) {
			java.util.Map<String, Object> c = new java.util.HashMap<>(server.rows("CouponsItem").get(0));
			c.put("id", 100 + i);
			server.rows("CouponsItem").add(c);
		}
		ListView l = list(fromMenu(R.id.item_coupons, MyTicketActivity.class), 9); // 10 free-parking coupons, 8 a page
		sp.edit().putString("API_URL", "http://127.0.0.1:1/api").commit(); // the network drops
		WalletOrderTest.scrollToEnd(l);
		awaitToast("当前网络异常,请检查网络设置");
		sp.edit().putString("API_URL", server.baseUrl() + "/api").commit();
		WalletOrderTest.scrollToEnd(l); // the page that failed, not the one after it
		awaitToast("加载完毕");
		// Ten coupons plus the footer.
		assertEquals(11, l.getCount());
	}

	@Test
	public void getCouponsPagePostsTheUserAndIssuesTheNewUserCouponOnce() throws Exception {
		Intent restored = new Intent(app, GetTicketActivity.class).putExtra("my_latitude", LAT).putExtra("my_longitude", LNG);
		GetTicketActivity none = start(GetTicketActivity.class, restored); // brought back with no user in memory
		await(() -> "领取优惠券".equals(text(none, R.id.tv_title)));
		String[] post = posted(none);
		// Without a user the page asks to log in first.
		assertTrue(page(post[0], post[1]).contains("请先登录"));

		GetTicketActivity g = fromMenu(R.id.item_ticket, GetTicketActivity.class);
		await(() -> "领取优惠券".equals(text(g, R.id.tv_title)));
		post = posted(g);
		assertEquals(server.baseUrl() + "/pages/get-ticket.html", post[0]); // no password in the address
		assertEquals("id=1&pwd=123456&lat=" + LAT + "&lng=" + LNG, post[1]);
		// A wrong password in the body is rejected by the server.
		assertTrue(page(post[0], post[1].replace("pwd=123456", "pwd=654321")).contains("用户验证失败"));
		assertTrue(page(post[0], post[1]).contains("已发放免费停车券（CP0005），限江汉路临时停车场"));
		// Posting the same body again finds the coupon already issued.
		assertTrue(page(post[0], post[1]).contains("您已领取过新用户优惠券"));
		// The issued coupon now shows in the coupon list, at position 2.
		ListView l = list(start(MyTicketActivity.class), 4);
		assertEquals("CP0005", cell(l, 2, R.id.code));
	}

	/** The address and form body that the page's web view posts when the page is shown. */
	static String[] posted(GetTicketActivity g) {
		String[] post = new String[2];
		WebView w = g.findViewById(R.id.wv_url);
		// mProvider is WebView's internal delegate; the proxy implements its interfaces, records
		// the arguments of postUrl and forwards every call unchanged to the real provider.
		Object provider = ReflectionHelpers.getField(w, "mProvider");
		ReflectionHelpers.setField(WebView.class, w, "mProvider", Proxy.newProxyInstance(WebView.class.getClassLoader(),
				provider.getClass().getInterfaces(), (p, m, a) -> {
					if (m.getName().equals("postUrl")) {
						post[0] = (String) a[0];
						post[1] = new String((byte[]) a[1], StandardCharsets.UTF_8);
					}
					return m.invoke(provider, a);
				}));
		// setViews runs again after the swap so the page's post goes through the proxy; an entry
		// stays null if no post is made.
		g.setViews();
		return post;
	}

	/** What the web view shows of the page it posts to. */
	static String page(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes HttpURLConnection send the body as a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
