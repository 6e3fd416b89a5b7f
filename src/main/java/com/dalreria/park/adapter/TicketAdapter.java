/*
 * Supplies parking-ticket rows to a list view: callers fill the ticket list through addItem,
 * removeItems or setListItems, and the view asks getCount, getItem and getView. getView inflates a
 * row, binds it through the inner ViewHolder and fills it from the ticket at that position.
 */
package com.dalreria.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalreria.park.R;
import com.dalreria.park.model.Ticket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TicketAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Ticket> iItems = new ArrayList<Ticket>();
	private Context context;

	public TicketAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		
	}

	public void addItem(Ticket ticket) {
		iItems.add(ticket);
	}
	
	public void removeItems(){
		iItems.clear();
	}
	
	public void setListItems(List<Ticket> liticket){
		// Keeps the caller's list itself, not a copy, so addItem and removeItems then change that
		// list.
		this.iItems = liticket;
	}
	

	public int getCount() {
		return iItems.size();
	}

	public Object getItem(int position) {
		return iItems.get(position);
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	public long getItemId(int position) {
		return position;
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View row = null;
		// A new row is inflated on every call and convertView is unused, so the tag below is
		// always empty and a new holder is built.
		row = mInflater.inflate(R.layout.my_ticket_list_item2, parent, false);
		ViewHolder holder = (ViewHolder) row.getTag();
		if (holder == null) {
			holder = new ViewHolder(row);
			row.setTag(holder);
		}
		holder.tv_name.setText(iItems.get(position).getName());
		// The time string is parsed with the first pattern and rewritten as year, month and day
		// with Chinese unit markers; if parsing fails the time view keeps the layout's text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		SimpleDateFormat sdf_cn = new SimpleDateFormat("yyyy年MM月dd日 ");
		String timeTo = iItems.get(position).getTimeTo();
		Date d;
		try {
			d = sdf.parse(timeTo);
			holder.tv_time.setText(sdf_cn.format(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.tv_couponName.setText(iItems.get(position).getCouponName());
		holder.tv_code.setText(iItems.get(position).getCode());
		holder.tv_statusName.setText(iItems.get(position).getStatusName());
		// Only status 3 replaces the background; other statuses keep the layout's.
		if(iItems.get(position).getStatus() == 3){
			holder.ll_all.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pic_ticker_free_used));
		}
		return row;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_couponName;
		TextView tv_code; // 券号
		TextView tv_time;// 有效期限
		TextView tv_statusName; // 状态名称
		LinearLayout ll_all;

		ViewHolder(View convertView) {
			tv_name = (TextView) convertView.findViewById(R.id.name);
			tv_couponName = (TextView) convertView
					.findViewById(R.id.couponName);
			tv_code = (TextView) convertView.findViewById(R.id.code);
			tv_time = (TextView) convertView.findViewById(R.id.time);
			tv_statusName = (TextView) convertView
					.findViewById(R.id.statusName);
			ll_all = (LinearLayout) convertView.findViewById(R.id.all);
		}
	}
}
