/*
 * Supplies rows for a list of parking income records. Each row shows the lot and space code, the
 * settled sum in yuan, the parking duration text and the start time in Chinese date form. Items
 * come in through addItem or setListItems and are read by getCount, getItem and getView, which
 * inflates a new row per call.
 */
package com.dalreria.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalreria.park.R;
import com.dalreria.park.model.ParkIncome;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParkIncomeAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<ParkIncome> iItems = new ArrayList<ParkIncome>();

	public ParkIncomeAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void addItem(ParkIncome parkIncome) { iItems.add(parkIncome); }

	public void removeItems() {
		iItems.clear();
	}

	/**
	 * Keeps a reference to the given list, so later addItem and removeItems calls change the
	 * caller's list.
	 */
	public void setListItems(List<ParkIncome> liParkIncome) {
		iItems = liParkIncome;
	}

	public int getCount() {
		return iItems.size();
	}

	public Object getItem(int position) { return iItems.get(position); }

	public boolean areAllItemsSelectable() { return false; }

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = mInflater.inflate(R.layout.my_park_income_list_item, parent, false);
		ViewHolder holder = (ViewHolder) row.getTag();
		if (holder == null) {
			holder = new ViewHolder(row);
			row.setTag(holder);
		}
		// Lot name and space code text are joined with " - " between them.
		holder.tv_spaces.setText(iItems.get(position).getLotName()+" - "+iItems.get(position).getSpacesCodeText());
		holder.tv_settleSum.setText(iItems.get(position).getSettleSum()+"元");
		// The duration comes as ready-made text from getTimeText and gets only a label prefix.
		holder.tv_timeText.setText("停车时长："+iItems.get(position).getTimeText());
		// The start time is parsed from "yyyy-MM-dd HH:mm:ss" and shown in Chinese form. If
		// parsing fails, the field keeps its layout text.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf_cn=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
		try {
			Date date = sdf.parse(iItems.get(position).getTimeFrom());
			holder.tv_timeFrom.setText("停车时间："+sdf_cn.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * Holds the four TextViews of one row, found by id once per inflated row.
	 */
	class ViewHolder {
		TextView tv_spaces;
		TextView tv_timeText;
		TextView tv_timeFrom;
		TextView tv_settleSum;
		public ViewHolder(View convertView) {
			tv_spaces = (TextView) convertView.findViewById(R.id.spaceName);
			tv_settleSum = (TextView) convertView.findViewById(R.id.settleSum);
			tv_timeFrom = (TextView) convertView.findViewById(R.id.timeFrom);
			tv_timeText = (TextView) convertView.findViewById(R.id.timeText);
		}
	}

}
