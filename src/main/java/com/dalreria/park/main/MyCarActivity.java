/*
 * Shows the logged-in user's cars from the server, lets the user delete one after a confirmation
 * dialog, and opens the add-car screen. getMyCars sends a load request filtered on the user's id
 * and rebuilds the list from the returned JSON array. It also sets the empty-view visibility and
 * the application's car count. It runs in onCreate, in onResume, on pull-to-refresh and after each
 * successful delete. The items list is shared between the load callback and the delete dialog,
 * which maps a row position back to a car id.
 */
package com.dalreria.park.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.adapter.CarAdapter;
import com.dalreria.park.model.Car;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.view.ListItemClickHelp;
import com.dalreria.park.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ListItemClickHelp so that CarAdapter rows can report widget clicks back through
 * onClick.
 */
public class MyCarActivity extends BaseActivity implements ListItemClickHelp
{
	// 可以刷新的view
	RefreshableView refreshableView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_car);
		// initButton must run before getMyCars, because the load callback writes to empty,
		// listIncidents and adapter, which are only set there.
		initButton();
		getMyCars();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading here makes a car added in MyCarSubmitActivity show up on return; on first
		// start, onCreate and onResume each send a load request.
		getMyCars();
	}
	public void initButton()
	{
		empty = (TextView)findViewById(R.id.empty);
		refreshableView = (RefreshableView)findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				getMyCars();
				refreshableView.finishRefreshing();
			}
		}, 0);
		listIncidents = (ListView)findViewById(R.id.view_incidents);
		listIncidents.setDivider(null);
		// The divider drawable is removed, and rows are then spaced by a height of 10.
		listIncidents.setDividerHeight(10);
		// The second argument is this activity as the click listener, so delete taps arrive in
		// onClick below.
		adapter = new CarAdapter(this, this);
		
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		ImageView iv_add = (ImageView)findViewById(R.id.add);
		iv_add.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent();
				intent.setClass(MyCarActivity.this,MyCarSubmitActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 查询我的车辆
	 */
	public void getMyCars()
	{
		// Builds a single filter that restricts the load to the current user, e.g. user id 7 gives
		// field userId, logic "=", value "7".
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		filter.setValue(application.getLoginUser().getId() + "");
		filterList.add(filter);
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		// opt names the operation, hdr names the handler and _json carries the serialized MyJson;
		// deleteCar and the add screen use the same shape.
		httpMap.put("opt", "load");
		httpMap.put("hdr", "MyCar");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>()
		{
			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				try
				{
					JSONObject jo = new JSONObject(responseInfo.result);
					// org.json getString turns a boolean true into "true", so a boolean or string
					// flag both pass; a missing key throws and lands in the catch below.
					if(jo.getString("success").equals("true"))
					{
						JSONArray data = jo.getJSONArray("data");
						if(data.length() == 0)
							empty.setVisibility(View.VISIBLE);
						else
							empty.setVisibility(View.GONE);
						// The stored count is what MyCarSubmitActivity checks to stop the user
						// leaving while the user has no cars.
						application.setCarNum(data.length());
						adapter.removeItems();
						for(int i=0;i<data.length();i++)
						{
							JSONObject joPark = data.getJSONObject(i);
							Car car = new Car();
							// id uses getInt, which throws if the field is absent, whereas the
							// optString fields below fall back to an empty string.
							car.setId(joPark.getInt("id"));
							car.setBrand(joPark.optString("brand"));
							car.setModel(joPark.optString("model"));
							car.setCarNumber(joPark.optString("carNumber"));
							// org.json treats the dotted name as one literal key, not as a path
							// into a nested object.
							car.setAttachmentPath(joPark.optString("img_attachment.attachmentPath"));
							items.add(car);
						}
						adapter.setListItems(items);
						// The adapter is attached on every successful load, so it is bound even if
						// the first load failed.
						listIncidents.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					else
					{
						// On a server-side failure the server's own exception text is shown.
						Toast.makeText(MyCarActivity.this,jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					// A parse error is only logged; if it happens inside the loop, the adapter has
					// already been emptied by removeItems and is not refilled.
					e.printStackTrace();
				}
			}
			@Override
			public void onStart()
			{
			}
			@Override
			public void onFailure(HttpException error, String msg)
			{
				Toast.makeText(MyCarActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private ListView listIncidents = null;
	private CarAdapter adapter;
	/**
	 * Holds the cars in row order; the position in onClick indexes into it.
	 */
	private List<Car> items = new ArrayList<Car>();
	/**
	 * Called by the adapter with the clicked row position and the id of the clicked widget in
	 * which; only the delete widget is handled.
	 */
	@Override
	public void onClick(View item, View widget, final int position, int which)
	{
		switch (which)
		{
		case R.id.car_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认删除？")
			.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which){
	            	// The car id is read from items when the user confirms, not when the dialog
	            	// opens.
	            	deleteCar(items.get(position).getId());
	            	dialog.dismiss();
	            }
	        });
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which){
	                dialog.dismiss();
	            }
	        });
			builder.create().show();
			break;
		default:
			break;
		}
	}
	private TextView empty;
	/**
	 * 删除车辆
	 */
	public void deleteCar(int id)
	{
		// Deletion sends credentials: the user id plus the password stored in preferences under
		// PASSWORD, or an empty string if none is stored.
		User user = new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The payload is a one-element data list holding a map with only the car id.
		map.put("id", id);
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(map);
		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setData(data);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "del");
		httpMap.put("hdr", "MyCar");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>()
		{
			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				try
				{
					JSONObject jo = new JSONObject(responseInfo.result);
					if(jo.getString("success").equals("true"))
					{
						// After a delete the list is reloaded rather than edited locally, which
						// also updates the empty view and the car count.
						getMyCars();
						Toast.makeText(MyCarActivity.this,"删除成功！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(MyCarActivity.this,jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onStart()
			{
			}
			@Override
			public void onFailure(HttpException error, String msg)
			{
				Toast.makeText(MyCarActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
