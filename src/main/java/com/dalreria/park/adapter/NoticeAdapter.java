/*
 * Supplies rows for a list of notices, each showing a title, info, a shortened time and, for one
 * notice type, a ticket icon. The backing list is filled through addItem or setListItems and read
 * by getCount, getItem and getView.
 */
package com.dalreria.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalreria.park.R;
import com.dalreria.park.model.Notice;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Notice> iItems = new ArrayList<Notice>();
	/**
	 * Kept so getView can look up drawables from resources.
	 */
	private Context context;

	public NoticeAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

	}

	public void addItem(Notice it) { iItems.add(it); }

	public void removeItems() {
		iItems.clear();
	}

	public void setListItems(List<Notice> linotice) {
		iItems = linotice;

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
		// Each call inflates a new row, so the holder is always created fresh here.
		View row = mInflater.inflate(R.layout.notice_list_item, parent, false);
		ViewHolder holder = (ViewHolder) row.getTag();
		if (holder == null) {
			holder = new ViewHolder(row);
			row.setTag(holder);
		}
		holder.tv_title.setText(iItems.get(position).getTitle());
		holder.tv_info.setText(iItems.get(position).getInfo());
		// The time must be non-null, or length() throws NullPointerException.
		String t = iItems.get(position).getTime();
		// Times longer than 15 characters are cut to their first 16, so a 19-character time loses
		// its last 3 characters. Shorter strings are shown whole.
		if (t.length()>15){
			holder.tv_time.setText(t.substring(0, 16));
		}else{
			holder.tv_time.setText(t);
		}

		// Only type id 2 changes the icon. Other types keep the image set in the layout, since the
		// row is newly inflated.
		if (iItems.get(position).getTypeId() == 2){
			holder.iv_pic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ticket_notice));
		}
		return row;
	}

	class ViewHolder {
		ImageView iv_pic;
		TextView tv_info;
		TextView tv_time;
		TextView tv_title;

		public ViewHolder(View convertView) {
			tv_title = (TextView) convertView.findViewById(R.id.title);
			tv_time = (TextView) convertView.findViewById(R.id.time);
			tv_info = (TextView) convertView.findViewById(R.id.info);

			iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		}
	}

}
