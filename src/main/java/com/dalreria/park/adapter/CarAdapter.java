/*
 * Supplies rows for a list of cars. Each row shows the car's image, loaded from its attachment
 * path through BitmapUtils, and its car number, plus a delete control. Callers fill the backing
 * list with addItem or setListItems and clear it with removeItems. Delete clicks go to the
 * ListItemClickHelp given at construction, with the row position and the delete view's id.
 */
package com.dalreria.park.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dalreria.park.R;
import com.dalreria.park.main.BaiduMapApplication;
import com.dalreria.park.model.Car;
import com.dalreria.park.view.ListItemClickHelp;

import java.util.ArrayList;
import java.util.List;

public class CarAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Backing list read by getCount, getItem and getView. setListItems swaps in the caller's own
	 * list, so later addItem or removeItems calls change that list.
	 */
	private List<Car> iItems = new ArrayList<Car>();

	BaiduMapApplication application;
	SharedPreferences Preferences;
	private BitmapUtils bitmapUtils;
	/**
	 * The context's application context must be a BaiduMapApplication, or the cast below throws
	 * ClassCastException.
	 */
	public CarAdapter(Context context,ListItemClickHelp callback) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		application=(BaiduMapApplication) context.getApplicationContext();
		Preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
		bitmapUtils = new BitmapUtils(context);
		this.callback=callback;
	}

	public void addItem(Car it) { iItems.add(it); }

	public void removeItems() {
		iItems.clear();
	}

	public void setListItems(List<Car> licar) {
		iItems = licar;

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
		// A fresh row is inflated on every call, so the tag read next is always null and a new
		// ViewHolder is built each time.
		View row = mInflater.inflate(R.layout.my_car_list_item, parent, false);
		ViewHolder holder = (ViewHolder) row.getTag();
		if (holder == null) {
			holder = new ViewHolder(row);
			row.setTag(holder);
		}
		bitmapUtils.display(holder.iv_pic, iItems.get(position).getAttachmentPath());
		holder.tv_car_number.setText(iItems.get(position).getCarNumber());
		final int tv_delete_id=holder.tv_delete.getId();
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The delete view's id lets the receiver tell which control was clicked.
				// convertView is the one handed to getView and may be null.
				callback.onClick(convertView,parent,position,tv_delete_id);
			}
		});
		

		
		return row;
	}
	private ListItemClickHelp callback;

	class ViewHolder {
	
		TextView tv_brand;
		TextView tv_car_number;
		ImageView iv_pic;
		TextView tv_delete;
		public ViewHolder(View convertView) {
			iv_pic = (ImageView) convertView.findViewById(R.id.pic);
			tv_car_number = (TextView) convertView.findViewById(R.id.car_number);
			tv_delete = (TextView) convertView.findViewById(R.id.car_delete);
		}
	}

}
