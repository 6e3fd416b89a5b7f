/*
 * Creates a video thumbnail on a background thread from the path given as the first execute
 * argument, then shows it in the ImageView passed to the constructor.
 */
package com.dalreria.park.adapter;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

class LoadImageAsyctask extends AsyncTask<String, Void, Bitmap> {
	
	ImageView view;
	public LoadImageAsyctask(ImageView view)
	{
		 this.view=view;


		
	}

  @Override
  protected Bitmap doInBackground(String... params) {
   // A null result, returned when no thumbnail can be made, leaves the ImageView empty in
   // onPostExecute.
   Bitmap videoIcon = ThumbnailUtils.createVideoThumbnail(params[0],
	        MediaStore.Images.Thumbnails.MINI_KIND);

        return videoIcon;
  }

  @Override
  protected void onPreExecute() {
       super.onPreExecute(); 
  }

  @Override
  protected void onPostExecute(Bitmap result) {
       view.setImageBitmap(result);
       super.onPostExecute(result);
  }

  
}
