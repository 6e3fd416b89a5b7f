/*
 * Drives a grid of vehicle brands from two parallel lists. names sets the count and each cell's
 * label, and imageUrls at the same index gives the picture that BitmapUtils loads into that cell.
 * Both lists are kept by reference, and imageUrls must be at least as long as names, since getView
 * reads both at every position.
 */
package com.dalreria.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dalreria.park.R;

import java.util.List;

/**
 * 车辆品牌网格：每格为品牌图片和名称，两个列表按位置对应。
 */
public class BrandAdapter extends BaseAdapter {
	private List<String> names;
	private List<String> imageUrls;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;

	public BrandAdapter(List<String> names, List<String> imageUrls, Context context) {
		this.names = names;
		this.imageUrls = imageUrls;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One BitmapUtils per adapter, reused for every cell's image load.
		bitmapUtils = new BitmapUtils(context);
	}

	public int getCount() {
		return names.size();
	}

	public Object getItem(int position) { return names.get(position); }

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = mInflater.inflate(R.layout.brand_image_item, parent, false);
		bitmapUtils.display((ImageView) cell.findViewById(R.id.img), imageUrls.get(position));
		((TextView) cell.findViewById(R.id.name)).setText(names.get(position));
		return cell;
	}
}
