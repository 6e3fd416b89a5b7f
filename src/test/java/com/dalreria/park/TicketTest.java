package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.dalreria.park.main.GetTicketActivity;
import com.dalreria.park.main.GrabSpacesActivity;
import com.dalreria.park.main.MyTicketActivity;
import com.dalreria.park.main.MyTicketMapActivity;
import com.dalreria.park.main.SetSpacesActivity;

import org.junit.Test;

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
	public void getCouponsPageIssuesTheNewUserCouponOnce() throws Exception {
		GetTicketActivity g = fromMenu(R.id.item_ticket, GetTicketActivity.class);
		await(() -> "领取优惠券".equals(text(g, R.id.tv_title)));
		String url = shadowOf((WebView) g.findViewById(R.id.wv_url)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/pages/get-ticket.html?id=1&pwd=123456&lat=" + LAT + "&lng=" + LNG, url);
		assertTrue(page(url.replace("pwd=123456", "pwd=654321")).contains("用户验证失败"));
		assertTrue(page(url).contains("已发放免费停车券（CP0005），限江汉路临时停车场"));
		assertTrue(page(url).contains("您已领取过新用户优惠券"));
		ListView l = list(start(MyTicketActivity.class), 4);
		assertEquals("CP0005", cell(l, 2, R.id.code));
	}

	/** What the web view shows of the page. */
	static String page(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}
}
