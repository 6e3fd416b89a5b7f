/*
 * Backs a list of account entries: each row shows the type name, change amount and time of the
 * Accounts entry at that position. Count, item and id all come straight from that one list, which
 * the owner supplies through setListItems.
 */
package com.dalreria.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalreria.park.R;
import com.dalreria.park.model.Accounts;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户明细列表：每行显示类型、金额和时间。
 */
public class AccountAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 until setListItems is called. After that call this is the
	 * caller's own list, so removeItems also clears the caller's list.
	 */
	private List<Accounts> iItems = new ArrayList<Accounts>();

	public AccountAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void removeItems() {
		iItems.clear();
	}

	// 直接保存调用方的列表（不复制）
	public void setListItems(List<Accounts> liaccounts) {
		iItems = liaccounts;
	}

	public int getCount() {
		return iItems.size();
	}

	public Object getItem(int position) { return iItems.get(position); }

	/**
	 * The id is just the position, so a given entry's id changes whenever the list above it
	 * changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = mInflater.inflate(R.layout.my_account_list_item, parent, false);
		((TextView) row.findViewById(R.id.typeName)).setText(iItems.get(position).getTypeName());
		((TextView) row.findViewById(R.id.changeSum)).setText(iItems.get(position).getChangeSum());
		((TextView) row.findViewById(R.id.time)).setText(iItems.get(position).getTime());
		return row;
	}
}
