/*
 * Supplies rows for a list of parking spaces. Every row shows the name, a code and a masked id
 * number. Rows whose status is 0 also show a price, divider lines and open and close buttons,
 * replace the code with its code text, and show a status label that depends on whether the
 * logged-in user owns the space. Open and close clicks go to the ListItemClickHelp given at
 * construction, with the row position and the clicked view's id.
 */
package com.dalreria.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalreria.park.R;
import com.dalreria.park.main.BaiduMapApplication;
import com.dalreria.park.model.Spaces;
import com.dalreria.park.view.ListItemClickHelp;

import java.util.ArrayList;
import java.util.List;

public class SpaceAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Spaces> iItems = new ArrayList<Spaces>();
	/**
	 * Supplies the logged-in user for the ownership check. The application context must be a
	 * BaiduMapApplication.
	 */
	BaiduMapApplication application;
	public SpaceAdapter(Context context,ListItemClickHelp callback) {
		application=(BaiduMapApplication) context.getApplicationContext();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.callback=callback;
	}

	public void addItem(Spaces it) { iItems.add(it); }

	public void removeItems() {
		iItems.clear();
	}

	public void setListItems(List<Spaces> lispaces) {
		iItems = lispaces;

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
		View row = mInflater.inflate(R.layout.my_park_list_item, parent, false);
		ViewHolder holder = (ViewHolder) row.getTag();
		if (holder == null) {
			holder = new ViewHolder(row);
			row.setTag(holder);
		}
		holder.tv_name.setText(iItems.get(position).getName());
		// Concatenating with "" turns getCode into text. For status 0 this is overwritten below
		// with getCodeText.
		holder.tv_code.setText(""+iItems.get(position).getCode());
		// The id number must be non-null, or length() throws NullPointerException.
		String idNum = iItems.get(position).getIdNum();
		// For ids of 15 or more characters, the 8 characters at index 6 to 13 are masked, so an
		// 18-character id keeps its first 6 and last 4 characters. String.replace swaps every
		// occurrence of that 8-character text, not only the one at index 6.
		if (idNum.length()>=15){
			String str = idNum.substring(6,14);
			holder.tv_idnum.setText(idNum.replace(str,"xxxxxxxx"));
		}else{
			holder.tv_idnum.setText(idNum);
		}
		int status = iItems.get(position).getStatus();
		
		// Rows with any other status keep the layout's default visibility for these parts and get
		// no open or close listeners.
		if (status == 0 ){
			holder.ll_idNum.setVisibility(View.GONE);
			holder.ll_price.setVisibility(View.VISIBLE);
			holder.iv_line.setVisibility(View.VISIBLE);
			holder.iv_line_end.setVisibility(View.VISIBLE);
			holder.ll_button.setVisibility(View.VISIBLE);
			holder.tv_price.setText(iItems.get(position).getPrice()+"元/小时");
			holder.tv_status.setBackgroundResource(R.drawable.bg_status_passed);
			// Spaces whose userId matches the id from getLoginUser() read 已审核. All others read 关联车位.
			if (iItems.get(position).getUserId()==application.getLoginUser().getId()){
				holder.tv_status.setText("已审核");
			}else{
				holder.tv_status.setText("关联车位");
			}
		
			holder.tv_parkStatus.setText("状态："+iItems.get(position).getParkStatusName());
			holder.tv_code.setText(iItems.get(position).getCodeText());
			// Each listener passes its own view's id, so one callback can tell open from close.
			// convertView is the one handed to getView and may be null.
			final int tv_open_id=holder.tv_open.getId();
			holder.tv_open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					callback.onClick(convertView,parent,position,tv_open_id);
				}
			});
			final int tv_close_id=holder.tv_close.getId();
			holder.tv_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					callback.onClick(convertView,parent,position,tv_close_id);
				}
			});
		}

		return row;
	}
	private ListItemClickHelp callback;

	class ViewHolder {
		TextView tv_name;
		TextView tv_status;
		TextView tv_parkStatus;
		TextView tv_code;
		TextView tv_idnum;
		LinearLayout ll_price;
		ImageView iv_line;
		ImageView iv_line_end;
		LinearLayout ll_button;
		LinearLayout ll_idNum;
		TextView tv_price;
		TextView tv_open;
		TextView tv_close;

		public ViewHolder(View convertView) {
			tv_name = (TextView) convertView.findViewById(R.id.name);
			tv_status = (TextView) convertView.findViewById(R.id.status);
			tv_parkStatus = (TextView) convertView.findViewById(R.id.parkStatus);
			tv_code = (TextView) convertView.findViewById(R.id.code);
			tv_idnum = (TextView) convertView.findViewById(R.id.idnum);
			ll_price = (LinearLayout) convertView.findViewById(R.id.ll_price);
			iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
			iv_line_end = (ImageView) convertView.findViewById(R.id.iv_line_end);
			ll_button = (LinearLayout) convertView.findViewById(R.id.ll_button);
			ll_idNum = (LinearLayout) convertView.findViewById(R.id.ll_idNum);
			tv_price = (TextView) convertView.findViewById(R.id.price);
			tv_open = (TextView) convertView.findViewById(R.id.my_park_open);
			tv_close = (TextView) convertView.findViewById(R.id.my_park_close);
		}
	}

}
