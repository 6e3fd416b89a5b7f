/*
 * Robolectric tests that walk the wallet and order screens, opening each from the menu and
 * following taps into the next activity. The wallet test checks the balance, the income and the
 * record list, then opens the balance and income record screens. The order test pages the order
 * list by scrolling to its end and switches tabs. It then opens an unpaid order, picks a coupon on
 * the ticket screen, hands that result back to the details screen by hand, and resumes the list to
 * see it reloaded.
 */
package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalreria.park.main.MyAccountsItemActivity;
import com.dalreria.park.main.MyOrderDetailsActivity;
import com.dalreria.park.main.MyOrderListActivity;
import com.dalreria.park.main.MyOrderTicketActivity;
import com.dalreria.park.main.MyWalletActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class WalletOrderTest extends AppTestBase {
	/** Scrolls the list to its end and lets it stop, as a user's fling does. */
	static void scrollToEnd(ListView l) {
		// AbsListView keeps the listener in a private field with no getter, so it is read by
		// reflection, and the app's own listener is called directly instead of through a real
		// fling.
		AbsListView.OnScrollListener s = ReflectionHelpers.getField(l, "mOnScrollListener");
		// The first visible row is 0 and the visible count equals the total (say 9 of 9), so first
		// plus visible reaches the end of the list.
		s.onScroll(l, 0, l.getCount(), l.getCount());
		// Sent after onScroll, in the order a real fling ends, so a listener that acts when
		// scrolling stops has already seen the end reached.
		s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void walletShowsBalanceIncomeAndRecordLists() {
		MyWalletActivity w = fromMenu(R.id.item_wallet, MyWalletActivity.class);
		await(() -> !text(w, R.id.balance).equals("0元")); // the layout shows 0元 until the account loads
		assertTrue(text(w, R.id.balance).startsWith("50"));
		assertTrue(text(w, R.id.income).startsWith("0"));
		ListView rows = list(w, 2);
		assertEquals("充值", cell(rows, 0, R.id.typeName));
		// The amount may be shown as -50.0; removing ".0" lets either form match -50.
		assertEquals("-50", cell(rows, 1, R.id.changeSum).replace(".0", ""));

		click(w, R.id.ll_balance);
		// The balance row and the income row open the same activity; the balance records hold two
		// rows.
		list(next(w, MyAccountsItemActivity.class), 2);
		click(w, R.id.ll_income);
		MyAccountsItemActivity income = next(w, MyAccountsItemActivity.class);
		assertEquals("收入记录", text(income, R.id.tv_title));
		// The income records are empty, in line with the income of 0 checked above.
		list(income, 0);
	}

	@Test
	public void ordersTabsPagingAndCouponForUnpaidOrder() {
		MyOrderListActivity o = fromMenu(R.id.item_history, MyOrderListActivity.class);
		ListView l = list(o, 9); // 8 orders and the footer
		assertFalse(l.getAdapter().isEnabled(8)); // a tap on the footer opens no order
		scrollToEnd(l);
		awaitToast("加载完毕");
		// The next page grows the list from 9 rows to 11.
		assertEquals(11, l.getCount());
		click(o, R.id.button3);
		// A tab switch replaces the list's contents, so the test polls the count instead of
		// reading it once.
		await(() -> l.getAdapter().getCount() == 8);
		assertTrue(cell(l, 0, R.id.timeFrom).endsWith("19时00分"));
		click(o, R.id.button2);
		await(() -> l.getAdapter().getCount() == 4);
		assertEquals("未支付", cell(l, 0, R.id.statusName));
		assertEquals("6.0元/小时", cell(l, 0, R.id.price));
		assertTrue(cell(l, 2, R.id.timeTo).endsWith("12时10分"));

		l.performItemClick(null, 0, 0);
		MyOrderDetailsActivity d = next(o, MyOrderDetailsActivity.class);
		assertEquals("武汉广场预定停车场", text(d, R.id.lotName));
		assertEquals("选择优惠券", text(d, R.id.couponName));
		click(d, R.id.ll_ticket);
		// The details screen starts the coupon picker for a result; the test takes that intent
		// from the shadow so it can start the picker itself and later route the answer back.
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		MyOrderTicketActivity t = start(MyOrderTicketActivity.class, pick);
		ListView tl = list(t, 0); // no free coupon for this lot
		// This tab lists the two coupons.
		click(t, R.id.button2);
		list(t, 2);
		// Row 1 is a used coupon: tapping it only toasts and leaves the picker open, while row 0
		// is usable and finishes the picker.
		tl.performItemClick(null, 1, 1);
		assertEquals("该券已使用", ShadowToast.getTextOfLatestToast());
		tl.performItemClick(null, 0, 0);
		assertTrue(t.isFinishing());
		// Robolectric does not carry the picker's result back to the details screen, so the test
		// delivers it.
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, shadowOf(t).getResultIntent());
		assertEquals("5元代金券（CP0002） -5.0元", text(d, R.id.couponName));
		// The old adapter is kept so that the wait can tell when a new one has been set; an
		// appended page would also push the count past 4.
		Object shown = l.getAdapter();
		new Instrumentation().callActivityOnResume(o); // back to the list: reloaded, not appended
		await(() -> l.getAdapter() != shown);
		assertEquals(4, l.getAdapter().getCount());
	}
}
