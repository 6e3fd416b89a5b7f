/*
 * Holds one image view and one title text view as public fields.
 */
package com.dalreria.park.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	public  ImageView image;
	public  TextView title;
}
