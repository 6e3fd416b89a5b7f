/*
 * Supplies rows for a list of shared time slots. Each row shows the weekday of the slot's start
 * and a line built from the Chinese-form start date plus the start and end clock times. The delete
 * control forwards clicks to the ListItemClickHelp passed in, with the row position and the
 * control's id. getWeekOfDate maps a Date to a weekday label through Calendar and can also be
 * called on its own.
 */
package com.dalreria.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalreria.park.R;
import com.dalreria.park.main.BaiduMapApplication;
import com.dalreria.park.model.ShareTime;
import com.dalreria.park.view.ListItemClickHelp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * List adapter for shared time slots. Only slots whose spacesUserId matches the user from
 * getLoginUser() show a delete control.
 */
public class ShareTimeAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<ShareTime> iItems = new ArrayList<ShareTime>();
	/**
	 * Gives getView the logged-in user for the delete visibility check. The application context
	 * must be a BaiduMapApplication.
	 */
	BaiduMapApplication application;
	public ShareTimeAdapter(Context context,ListItemClickHelp callback) {
		application=(BaiduMapApplication) context.getApplicationContext();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.callback=callback;
	}

	public void addItem(ShareTime shareTime) { iItems.add(shareTime); }

	public void removeItems() {
		iItems.clear();
	}

	public void setListItems(List<ShareTime> lishareTime) {
		iItems = lishareTime;

	}

	public int getCount() {
		return iItems.size();
	}

	public Object getItem(int position) { return iItems.get(position); }

	public boolean areAllItemsSelectable() { return false; }

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View row = mInflater.inflate(R.layout.my_park_time_list_item, parent, false);
		ViewHolder holder = (ViewHolder) row.getTag();
		if (holder == null) {
			holder = new ViewHolder(row);
			row.setTag(holder);
		}
		String timeFrom = iItems.get(position).getTimeFrom(),timeTo = iItems.get(position).getTimeTo();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		SimpleDateFormat sdf_cn=new SimpleDateFormat("yyyy年MM月dd日 hh时mm分");
		// The week and Chinese date stay empty if timeFrom fails to parse.
		String week = "";
		String timeFromCn = "";
		try {
			Date date = sdf.parse(timeFrom);
			week = getWeekOfDate(date);
			timeFromCn = sdf_cn.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.tv_week.setText(week);
		// Assumes timeFromCn has at least 11 characters and both raw times at least 16. The first
		// 11 characters of the Chinese form are year, month and day with their markers
		// (4+1+2+1+2+1). Characters 11 to 15 of a raw time are hour and minute, as in "08:30"
		// taken from "... 08:30:00".
		holder.tv_day.setText(timeFromCn.substring(0, 11)+" "+timeFrom.substring(11, 16) +" - "+timeTo.substring(11, 16));

		final int tv_delete_id=holder.tv_delete.getId();
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// convertView is the one passed to getView and may be null. The id lets the
				// receiver tell the delete control apart.
				callback.onClick(convertView,parent,position,tv_delete_id);
			}
		});

		// The freshly inflated row shows the delete control by default. It is hidden here unless
		// the slot's spacesUserId equals the id from getLoginUser().
		if (iItems.get(position).getSpacesUserId()!=application.getLoginUser().getId()){
			holder.tv_delete.setVisibility(View.GONE);
		}

		return row;
	}
	private ListItemClickHelp callback;

	/**
	 * @param dt
	 * @return 当前日期是星期几
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays
		// directly. A value of 4 gives index 3, 周三.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;

		return weekDays[w];
	}

	class ViewHolder {
		TextView tv_week;
		TextView tv_day;
		TextView tv_delete;

		public ViewHolder(View convertView) {
			tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			tv_delete = (TextView) convertView.findViewById(R.id.park_time_delete);
		}
	}

}
