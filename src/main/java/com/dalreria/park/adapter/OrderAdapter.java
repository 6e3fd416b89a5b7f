/*
 * Supplies rows for a list of orders. Each row fills seven text fields from one Orders item: code,
 * status, lot name, hourly price, total sum, and the start and end times reformatted for display.
 * The backing list is set through addItem or setListItems and read by getCount, getItem and
 * getView. A new row is inflated on every getView call.
 */
package com.dalreria.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalreria.park.R;
import com.dalreria.park.model.Orders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Orders> iItems = new ArrayList<Orders>();

	public OrderAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void addItem(Orders it) { iItems.add(it); }

	public void removeItems() {
		iItems.clear();
	}

	/**
	 * Stores the caller's list itself, so changes to that list show up here and addItem or
	 * removeItems act on it.
	 */
	public void setListItems(List<Orders> liorders) {
		iItems = liorders;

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
		View row = mInflater.inflate(R.layout.my_order_list_item, parent, false);
		ViewHolder holder = (ViewHolder) row.getTag();
		if (holder == null) {
			holder = new ViewHolder(row);
			row.setTag(holder);
		}
		holder.tv_codeText.setText(iItems.get(position).getCodeText());
		holder.tv_statusName.setText(iItems.get(position).getStatusName());
		holder.tv_lotName.setText(iItems.get(position).getLotName());
		// The price is followed by the yuan-per-hour unit text.
		holder.tv_price.setText(iItems.get(position).getPrice()+"元/小时");
		holder.tv_totalSum.setText(String.valueOf(iItems.get(position).getTotalSum()));
		// Both times must start with the pattern "yyyy-MM-dd HH:mm:ss". They are shown again in
		// the Chinese form "yyyy年MM月dd日 HH时mm分".
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf_cn=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
		
		// Both dates are parsed before either field is set. If either parse throws ParseException,
		// both time fields keep their layout text and the error is only printed.
		try {
			Date dateFrom = sdf.parse(iItems.get(position).getTimeFrom());
			Date dateTo = sdf.parse(iItems.get(position).getTimeTo());
			holder.tv_timeFrom.setText("起始时间："+sdf_cn.format(dateFrom));
			holder.tv_timeTo.setText("结束时间："+sdf_cn.format(dateTo));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * Caches the seven TextViews looked up from the inflated row.
	 */
	class ViewHolder {
		TextView tv_codeText;
		TextView tv_statusName;
		TextView tv_lotName;
		TextView tv_price;
		TextView tv_timeFrom;
		TextView tv_timeTo;
		TextView tv_totalSum;
		public ViewHolder(View convertView) {
			tv_codeText = (TextView) convertView.findViewById(R.id.codeText);
			tv_statusName = (TextView) convertView.findViewById(R.id.statusName);
			tv_lotName = (TextView) convertView.findViewById(R.id.lotName);
			tv_price = (TextView) convertView.findViewById(R.id.price);
			tv_timeFrom = (TextView) convertView.findViewById(R.id.timeFrom);
			tv_timeTo = (TextView) convertView.findViewById(R.id.timeTo);
			tv_totalSum = (TextView) convertView.findViewById(R.id.totalSum);
		}
	}

}
