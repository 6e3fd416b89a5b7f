/*
 * Car-management flow for the demo user: it deletes the only car, then adds one through the add
 * screen's validation, province picker and brand chooser. Each step is checked against both the
 * screen and the server's MyCar rows.
 */
package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalreria.park.main.BrandChoose;
import com.dalreria.park.main.MyCarActivity;
import com.dalreria.park.main.MyCarSubmitActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CarTest extends AppTestBase {
	List<Map<String, Object>> cars() {
		// Numbers from the server may be doubles, so userId 1 can print as "1.0"; stripping ".0"
		// matches both forms.
		return server.rows("MyCar").stream().filter(r -> "1".equals(String.valueOf(r.get("userId")).replace(".0", ""))).toList();
	}

	@Test
	public void deleteLastCarThenAddOneWithProvinceAndBrand() {
		MyCarActivity cars = fromMenu(R.id.item_mycar, MyCarActivity.class);
		ListView l = list(cars, 1);
		assertEquals("鄂A12345", cell(l, 0, R.id.car_number));
		l.getAdapter().getView(0, null, l).findViewById(R.id.car_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast("删除成功！");
		await(() -> l.getAdapter().getCount() == 0 && app.getCarNum() == 0);
		assertTrue(cars().isEmpty());

		click(cars, R.id.add);
		MyCarSubmitActivity add = next(cars, MyCarSubmitActivity.class);
		click(add, R.id.iv_back);
		// With no cars left, back only shows a toast and the add screen stays open.
		assertEquals("请先添加车辆", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Submit checks the brand before the plate number.
		click(add, R.id.submit);
		assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());

		click(add, R.id.ll_car_number_first);
		GridView provinces = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid);
		// Picking grid item 16 should fill the province field with 鄂.
		provinces.performItemClick(null, 16, 16);
		assertEquals("鄂", text(add, R.id.car_number_first));

		click(add, R.id.pic);
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		BrandChoose brands = start(BrandChoose.class, pick);
		GridView grid = brands.findViewById(R.id.gridview);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		grid.performItemClick(null, 1, 1);
		assertTrue(brands.isFinishing());
		// The brand chooser was started by hand from the captured intent, so its result has to be
		// handed back to the add screen explicitly.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
		assertEquals("丰田", text(add, R.id.brand));

		click(add, R.id.submit);
		assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.car_number, "b7788a");
		EditText number = add.findViewById(R.id.car_number);
		// The field keeps the typed lowercase text but displays it upper-cased through its
		// transformation method.
		assertEquals("B7788A", number.getTransformationMethod().getTransformation(number.getText(), number).toString());
		click(add, R.id.submit);
		awaitToast("新增成功！");
		assertTrue(add.isFinishing());
		Map<String, Object> car = cars().get(0);
		// The saved plate joins the chosen province with the upper-cased number.
		assertEquals("鄂B7788A", car.get("carNumber"));
		assertEquals("丰田", car.get("brand"));
	}
}
