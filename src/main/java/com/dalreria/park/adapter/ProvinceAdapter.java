/*
 * Fills a grid with the strings of Utils.CAR_NUMBER_FIRST, one TextView cell per array entry. The
 * array alone fixes the count, the order and the item at each position.
 */
package com.dalreria.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalreria.park.R;
import com.dalreria.park.utils.Utils;

/**
 * 车牌省份简称网格：第 position 格即 Utils.CAR_NUMBER_FIRST[position]。
 */
public class ProvinceAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	public ProvinceAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return Utils.CAR_NUMBER_FIRST.length;
	}

	public Object getItem(int position) { return Utils.CAR_NUMBER_FIRST[position]; }

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of province_grid_item must be a TextView, because the inflated view is cast to
		// one directly.
		TextView cell = (TextView) mInflater.inflate(R.layout.province_grid_item, parent, false);
		cell.setText(Utils.CAR_NUMBER_FIRST[position]);
		return cell;
	}
}
