/*
 * Shows one parking space's details, taken from the intent extras, and the list of time slots
 * shared for it, loaded from the server's Schedule handler. initButton reads the extras into
 * spaceId, name and spacesUserId and fills the header. Android then calls onResume, which runs
 * getMyTimes, so the list loads on first show and again each time the user returns to this screen.
 * Delete taps on a row arrive through the ListItemClickHelp callback and are confirmed in a
 * dialog; deleteTime then sends a del request, and a successful reply runs getMyTimes again.
 * Owner-only actions compare spacesUserId with the logged-in user's id, both when the screen is
 * built and again when an action is tapped.
 */
package com.dalreria.park.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.adapter.ShareTimeAdapter;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.ShareTime;
import com.dalreria.park.model.SortInfo;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.view.ListItemClickHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的车位详情
 */
public class MyParkDetailsActivity extends BaseActivity implements ListItemClickHelp{
	/** 分享时间列表 **/
	private ListView listIncidents = null;

	/**
	 * Created once in initButton with this activity as both context and row-click callback, then
	 * assigned to the list again after every load.
	 */
	private ShareTimeAdapter adapter;

	private TextView empty;
	/**
	 * Backing list handed to the adapter; the position passed to onClick is used as an index into
	 * it to find the slot to delete.
	 */
	private List<ShareTime> items = new ArrayList<ShareTime>();
	private String name = "";
	/**
	 * spaceId comes from the "id" extra and is sent as the spacesId filter. spacesUserId comes
	 * from the "userId" extra and is compared with the logged-in user's id to grant owner-only
	 * actions.
	 */
	private int spaceId, spacesUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android rejects feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_park_passed);
		// Must finish before onResume, because getMyTimes there reads spaceId and spacesUserId,
		// which this call sets from the extras.
		initButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means slots added in MyParkTimeActivity appear as
		// soon as the user comes back.
		getMyTimes(spaceId);
	}

	public void initButton() {

		listIncidents = (ListView) findViewById(R.id.view_incidents);
		listIncidents.setDivider(null);
		listIncidents.setDividerHeight(10);

		adapter = new ShareTimeAdapter(this, this);

		// The launching intent must carry extras. Bundle.getInt returns 0 for a missing "id" or
		// "userId", so a missing owner id would never match a real login id.
		Bundle bundle = this.getIntent().getExtras();
		spaceId = bundle.getInt("id");
		name = bundle.getString("name");
		String price = bundle.getString("price");
		String parkStatusName = bundle.getString("parkStatusName");
		String codeText = bundle.getString("codeText");
		String code = bundle.getString("code");
		spacesUserId = bundle.getInt("userId");

		empty = (TextView) findViewById(R.id.empty);

		// Hides the item5 row and the iv_line4 and iv_line5 dividers in this layout.
		LinearLayout item5 = (LinearLayout) findViewById(R.id.item5);
		item5.setVisibility(View.GONE);
		ImageView iv_line4 = (ImageView) findViewById(R.id.iv_line4);
		iv_line4.setVisibility(View.GONE);
		ImageView iv_line5 = (ImageView) findViewById(R.id.iv_line5);
		iv_line5.setVisibility(View.GONE);

		TextView tv_lotName = (TextView) findViewById(R.id.lotname);
		tv_lotName.setText(name);

		TextView tv_status_name = (TextView) findViewById(R.id.status_name);
		tv_status_name.setText(parkStatusName);

		TextView tv_code = (TextView) findViewById(R.id.code);
		tv_code.setText(codeText);

		TextView tv_price = (TextView) findViewById(R.id.price);
		// The price extra is shown as a per-hour rate, so "10" is displayed as "10元/小时".
		tv_price.setText(price + "元/小时");

		ImageView iv_add = (ImageView) findViewById(R.id.add);
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ownership is checked again at tap time, so only the owner can open
				// MyParkTimeActivity, which receives this space's id.
				if(spacesUserId != application.getLoginUser().getId()){
					Toast.makeText(MyParkDetailsActivity.this,"抱歉，只有车位主能执行该操作",Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(MyParkDetailsActivity.this, MyParkTimeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id",spaceId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		ImageView iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showShare();
			}
		});

		findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The address is read from the intent at click time and passed on together with
				// the space id.
				startActivity(new Intent(MyParkDetailsActivity.this, MyParkSettingActivity.class).putExtra("id", spaceId).putExtra("address", getIntent().getExtras().getString("address")));
			}
		});
		// For non-owners the setting and add buttons are removed from the layout, and the share
		// button becomes invisible but keeps its space. The title changes to mark the space as
		// linked rather than owned.
		if(spacesUserId != application.getLoginUser().getId()){
			findViewById(R.id.btn_setting).setVisibility(View.GONE);
			iv_add.setVisibility(View.GONE);
			iv_share.setVisibility(View.INVISIBLE);
			TextView tv_title = (TextView)findViewById(R.id.tv_title);
			tv_title.setText("关联车位");
		}

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void showShare() {
		// ShareSDK is initialised on every share tap, before the OnekeyShare panel is built.
		ShareSDK.initSDK(this);
		// Only the share text varies: it includes the space name read in initButton. Every other
		// share field is fixed.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// title标题
		oks.setTitle("停车爽");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://download.app-site.example");
		// text是分享文本
		oks.setText("我在" + name + "出租停车位，快来预定吧！");
		// imagePath是图片的本地路径
		oks.setImagePath("/sdcard/test.png");
		// url是分享的链接
		oks.setUrl("http://download.app-site.example");
		// comment是对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Row-widget callback from ShareTimeAdapter; which holds the id of the tapped view, and only
	 * the delete view is handled. position is final because the dialog's confirm listener reads it
	 * later.
	 */
	@Override
	public void onClick(View item, View widget, final int position, int which) {
		switch (which) {
			case  R.id.park_time_delete:
				// The same owner check as the add button, so a non-owner who somehow reaches a
				// delete control still cannot delete.
				if(spacesUserId != application.getLoginUser().getId()){
					Toast.makeText(MyParkDetailsActivity.this,"抱歉，只有车位主能执行该操作",Toast.LENGTH_SHORT).show();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("确认删除？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes by the slot's server id taken from items, not by its
									// list position.
									deleteTime(items.get(position).getId());
									dialog.dismiss();

								}
							});
					builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				break;
			default:
				break;

		}
	}

	/**
	 * 删除分享时间
	 */
	public void deleteTime(int Id) {

		// Builds a del request for the Schedule handler. The user part holds the caller's id and
		// the saved password, and data is a one-element list holding the slot id, for example
		// [{"id": 42}].
		User user = new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));

		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("id",Id);

		ArrayList<Object> data = new ArrayList<Object>();
		data.add(map);

		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setData(data);

		Gson gson = new Gson();
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt","del");
		httpMap.put("hdr","Schedule");
		httpMap.put("_json",json);

		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							// "success" is read as a string: a missing key throws JSONException,
							// which is caught below, and any value other than "true" shows the
							// server's exception text.
							if(jo.getString("success").equals("true")){
								Toast.makeText(MyParkDetailsActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
								// Reloads the list so the deleted slot disappears from it.
								getMyTimes(spaceId);
							}else{
								Toast.makeText(MyParkDetailsActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Every transport failure shows the same network message; the request is
						// not retried.
						Toast.makeText(MyParkDetailsActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * 获取所有分享的时间
	 */
	public void getMyTimes(int spaceId){

		//查询条件
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();

		// Two equality filters limit the load to this owner's slots on this space. Ids are sent as
		// strings, for example userId = "5" and spacesId = "12".
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		filter.setValue(""+ spacesUserId);
		filterList.add(filter);

		FilterInfo filter1 = new FilterInfo();
		filter1.setField("spacesId");
		filter1.setLogic("=");
		filter1.setValue("" + spaceId);
		filterList.add(filter1);

		//排序
		ArrayList<SortInfo> sortList = new ArrayList<SortInfo>();
		SortInfo sortInfo = new SortInfo();
		// Sorted ascending by timeFrom, so the earliest slot is listed first.
		sortInfo.setField("timeFrom");
		sortInfo.setSort("ASC");
		sortList.add(sortInfo);

		// Unlike deleteTime, the load request carries only filters and sorting, with no user part.
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		mj.setSortInfo(sortList);

		Gson gson = new Gson();
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt","load");
		httpMap.put("hdr","Schedule");
		httpMap.put("_json",json);

		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if(jo.getString("success").equals("true")){
								JSONArray data = jo.getJSONArray("data");
								adapter.removeItems();
								// The empty label is shown only when the server returns zero
								// slots, and is hidden otherwise.
								if(data.length() == 0){
									empty.setVisibility(View.VISIBLE);
								}else{
									empty.setVisibility(View.GONE);
								}
								for (int i = 0; i < data.length(); i++) {
									JSONObject joPark = data.getJSONObject(i);
									ShareTime shareTime = new ShareTime();
									// A row without "id" throws and ends the whole parse. Missing
									// timeFrom or timeTo values fall back to "" through optString.
									shareTime.setId(joPark.getInt("id"));
									shareTime.setTimeFrom(joPark.optString("timeFrom"));
									shareTime.setTimeTo(joPark.optString("timeTo"));
									// Each row gets the space owner's id from the extras, not a
									// value from the response.
									shareTime.setSpacesUserId(spacesUserId);
									items.add(shareTime);
								}
								adapter.setListItems(items);
								listIncidents.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(MyParkDetailsActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyParkDetailsActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});

	}

}
