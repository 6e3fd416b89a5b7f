/*
 * Loads parking lots from the ParkingLot endpoint in two ways and shows progress or results in the
 * single tv1 text view. getAllParks uses xUtils' HttpUtils, whose callbacks write tv1 directly.
 * getJsons posts from a plain thread, stores the parsed reply in the shared Jsons field and then
 * posts message 1, so that MessageHandler reads Jsons on the looper's thread. onCreate creates
 * messageHandler before any request starts, because both paths depend on it existing first. The
 * base URL comes from the API_URL preference, with a built-in default when it is unset.
 */
package com.dalreria.park.main;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalreria.park.R;
import com.dalreria.park.model.ParkingLot;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test extends BaseActivity
{
	TextView tv1;
	/**
	 * Written by the getJsons worker thread and read by MessageHandler; it stays null until a 200
	 * reply parses, which is why the handler checks for null first.
	 */
	JSONObject Jsons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.park_list);
		messageHandler = new MessageHandler(looper);
		tv1=(TextView)findViewById(R.id.name);
		getAllParks();
	}
	
	/**
	 * Returns list at once; the record is only added later inside onSuccess, so a caller holding
	 * the return value sees it empty at first.
	 */
	public List<ParkingLot> getAllParks() {
		final List<ParkingLot> list = new ArrayList<ParkingLot>();		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,sp.getString("API_URL", "http://api.example/api")+"?opt=load&hdr=ParkingLot",new RequestCallBack<String>() {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Shows bytes read against the total, for example 512/2048.
				tv1.setText(current+"/"+total);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jo;
				try {
					jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) 
					{
						JSONArray dataArray = jo.getJSONArray("data");
						// only the first parking lot is read
						int i = 0;
						// Because i is fixed at 0, this only checks for an empty array; an empty
						// data array adds nothing and leaves tv1 at its previous text.
						if (i < dataArray.length()) 
						{
							ParkingLot pLot = new ParkingLot();
							JSONObject joPark = dataArray.getJSONObject(i);
							// getInt, getString and getDouble throw on a missing key, so one
							// absent field drops the whole record and puts the error message in
							// tv1.
							pLot.setId(joPark.getInt("id"));
							pLot.setName(joPark.getString("name"));
							pLot.setAddress(joPark.getString("address"));
							pLot.setCity(joPark.getString("city"));
							pLot.setArea(joPark.getString("area"));
							pLot.setLng(joPark.getDouble("lng"));
							pLot.setLat(joPark.getDouble("lat"));
							list.add(pLot);
							// Only the first record's latitude is displayed, as a decimal string.
							tv1.setText(""+list.get(0).getLat());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					tv1.setText("查询失败"+e.getMessage());
				}
			}
			
			@Override
			public void onStart() {
				tv1.setText("开始查询");
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				tv1.setText("查询失败"+msg);
			}
		});
		
		return list;
	}

	/**
	 * Starts a background thread and returns Jsons as it stands at that moment, which is the
	 * previous result or null, since the thread has not finished yet.
	 */
	public JSONObject getJsons(String url) {
		
		new Thread() {
			
			@Override
			public void run() {
				
				try {
					HttpPost request = new HttpPost(sp.getString("API_URL", "http://api.example/api")+"?opt=load&hdr=ParkingLot");
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(request);
					Log.e("park", "response="+response.getStatusLine().getStatusCode());
					// Only a 200 reply is parsed; any other status leaves Jsons as it was.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
					{
						String result = EntityUtils.toString(response.getEntity(), "utf-8");
						Log.e("park", "result="+result);
						Jsons = new JSONObject(result);
						Log.e("park", "Jsons="+Jsons);
					}
					if (client != null) {
						// Shutting down the connection manager releases the client's connections;
						// this step is skipped when execute or parsing throws.
						client.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
					System.out.println("<-------Exception------->");
					e.printStackTrace();
				}
				// Posted after the try/catch, so the handler always runs whether the request
				// succeeded or failed, and it decides from Jsons.
				messageHandler.PosMessage(1, "");
			}

		}.start();
		return Jsons;

	}
	
	class MessageHandler extends BaseHandler {

		public MessageHandler(Looper mainLooper) 
		{
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 1:
					if (Jsons == null) {
						tv1.setText("查询失败");
						break;
					}
					// length() counts top-level keys, so a reply with success and data gives 2.
					int length=Jsons.length();
					String success="";
					// A missing success key leaves success empty, and the text then reads, for
					// example, length=2success=.
					try {
						success=Jsons.getString("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					tv1.setText("length="+length+"success="+success);
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}

}
