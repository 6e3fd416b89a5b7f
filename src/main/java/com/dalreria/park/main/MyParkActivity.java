/*
 * Shows the logged-in user's parking spaces in a pull-to-refresh list and lets them raise or lower
 * a space's lock. Loading is a chain of three requests. getMyBinds builds a comma-separated id
 * list of the user plus linked users. getMyParkings then appends the user's own status-1 entries
 * to the shared items list. getPassedParkings then appends spaces owned by any listed id, binds
 * the adapter and wires the income panel. Row taps open a details or no-pass screen depending on
 * each entry's status, and row buttons reach onClick through ListItemClickHelp, which asks for
 * confirmation before openGate or closeGate.
 */
package com.dalreria.park.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.adapter.SpaceAdapter;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.Spaces;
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

public class MyParkActivity extends BaseActivity implements ListItemClickHelp {
	/**
	 * Created in initButton but only given its adapter once getPassedParkings succeeds.
	 */
	private ListView listIncidents = null;
	private SpaceAdapter adapter;
	/**
	 * Rows in display order: entries from getMyParkings first, then spaces from getPassedParkings.
	 * Click handlers index it by list position.
	 */
	private List<Spaces> items = new ArrayList<Spaces>(); 
	private TextView empty;
	/**
	 * Number of rows in the last successful getPassedParkings response. It is passed to the income
	 * screen, and getMyParkIncome uses it to choose between "=" and "in".
	 */
	private int parkSum;
	private LinearLayout ll_income;
	/**
	 * Comma-joined ids of the spaces from getPassedParkings, e.g. ids 5 and 8 give "5,8".
	 */
	private String spaceId = "";
	/**
	 * Empty until getMyBinds succeeds. After that it holds the login id followed by linked ids,
	 * e.g. user 12 linked to 30 and 41 gives "12,30,41". Emptiness decides whether a reload must
	 * fetch the links first.
	 */
	private String bindUserId = "";
	RefreshableView refreshableView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_park);
		// Runs after setContentView because initButton looks up views in that layout.
		initButton();
	}
	
	protected void onResume() {
		super.onResume();
		// Only the first resume, or any resume after getMyBinds failed, fetches links. Later
		// resumes reuse bindUserId and go straight to the space requests.
		if (bindUserId.equals("")) {
			getMyBinds();
		} else {
			// Clears the adapter's rows before reloading so the list does not show stale rows
			// while the requests run.
			adapter.removeItems();
			adapter.notifyDataSetChanged();
			getMyParkings();
		}
	}
	/**
	 * Finds the views, creates the adapter without attaching it, and installs the refresh, back,
	 * add and row-click listeners.
	 */
	public void initButton() {
		empty = (TextView) findViewById(R.id.empty);
		listIncidents = (ListView) findViewById(R.id.view_incidents);
		listIncidents.setDivider(null);
		// The activity is passed both as context and as the ListItemClickHelp whose onClick
		// receives the row button taps.
		adapter = new SpaceAdapter(this,this);
		ll_income = (LinearLayout) findViewById(R.id.ll_income);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener(){
			@Override
			public void onRefresh() {
				if (bindUserId.equals("")) {
					getMyBinds();
				} else {
					getMyParkings();
				}
				// The requests are asynchronous callbacks, so the refresh indicator is closed as
				// soon as they are issued, not when their results arrive.
				refreshableView.finishRefreshing();
			}
		}, 0);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageView iv_add = (ImageView) findViewById(R.id.add);
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MyParkActivity.this, MyParkSubmitActivity.class);
				startActivity(intent);
			}
		});
		listIncidents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int positions,long id) {
				// Status 0 is set only by getPassedParkings. Those spaces open the details screen
				// with price and status name, and any other status opens the no-pass screen with
				// image paths.
				if (items.get(positions).getStatus() == 0) {
					Intent intent = new Intent();
					intent.setClass(MyParkActivity.this, MyParkDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", items.get(positions).getId());
					bundle.putInt("userId", items.get(positions).getUserId());
					bundle.putString("name", items.get(positions).getName());
					bundle.putString("code", items.get(positions).getCode());
					bundle.putString("codeText", ""+ items.get(positions).getCodeText());
					bundle.putString("address", "" + items.get(positions).getAddress());
					bundle.putString("idNum", "" + items.get(positions).getIdNum());
					bundle.putString("price", items.get(positions).getPrice());
					bundle.putString("parkStatusName",items.get(positions).getParkStatusName());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(MyParkActivity.this, MyParkNoPassActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", items.get(positions).getId());
					bundle.putString("name", items.get(positions).getName());
					bundle.putString("code", items.get(positions).getCode());
					bundle.putString("codeText", ""+ items.get(positions).getCodeText());
					bundle.putString("address", "" + items.get(positions).getAddress());
					bundle.putString("idNum", "" + items.get(positions).getIdNum());
					bundle.putString("idImg", "" + items.get(positions).getIdImg());
					bundle.putString("proveImg", "" + items.get(positions).getProveImg());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View item, View widget, final int position, int which) {
		switch (which) {
			case R.id.my_park_open:{
				final Spaces space = items.get(position);
				String ipCode;
				// Type 1 spaces use the ipsCode and all other types the iplCode, matching
				// getPassedParkings, which stores only the code for the space's type.
				if(space.getType() == 1){
					ipCode = space.getIpscode();
				} else {
					ipCode = space.getIplcode();
				}
				// Gives the anonymous dialog listener a single final value to capture.
				final String ipCodeFinal =  ipCode;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The gate call happens only from the positive button, so cancelling leaves the
				// lock untouched.
				builder.setMessage("确认降锁？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						openGate(space.getGateway(), ipCodeFinal);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			}
			case R.id.my_park_close:{
				// Same lookup as the open case. Only the confirmation text and the closeGate call
				// differ.
				final Spaces space = items.get(position);
				String ipCode;
				if(space.getType() == 1){
					ipCode = space.getIpscode();
				} else {
					ipCode = space.getIplcode();
				}
				final String ipCodeFinal =  ipCode;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认升锁？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						closeGate(space.getGateway(), ipCodeFinal);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			}
		}
	}
	/**
	 * Loads the user's own entries filtered by userId equal to the login id and status equal to 1.
	 * On success it appends them to items and chains getPassedParkings, and any error ends the
	 * chain there.
	 */
	public void getMyParkings() {
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		// Filter values are strings, so the numeric id is concatenated with "" to convert it.
		filter.setValue(application.getLoginUser().getId()+"");
		filterList.add(filter);
		FilterInfo filter2 = new FilterInfo();
		filter2.setField("status");
		filter2.setLogic("=");
		filter2.setValue("1");
		filterList.add(filter2);
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		Gson gson = new Gson();
		// Gson serializes the filter list into the _json request field.
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "MySpaces");
		httpMap.put("_json", json);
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
							if (jo.getString("success").equals("true")) {
								JSONArray data = jo.getJSONArray("data");
								// The adapter is emptied here, but the new rows are added to
								// items, which reaches the adapter later through setListItems in
								// getPassedParkings.
								adapter.removeItems();
								for (int i = 0; i < data.length(); i++) {
									JSONObject joPark = data.getJSONObject(i);
									Spaces spaces = new Spaces();
									spaces.setId(joPark.getInt("id"));
									// Keys such as "status.id" are looked up as literal flat keys,
									// not as nested paths. getInt and getString throw if the key
									// is missing, and optString returns "" instead.
									spaces.setStatus(joPark.getInt("status.id"));
									spaces.setName(joPark.optString("name"));
									spaces.setCode(joPark.getString("code"));
									spaces.setCodeText(joPark.optString("codeText"));
									spaces.setAddress(joPark.optString("address"));
									spaces.setIdNum(joPark.optString("idNum"));
									spaces.setIdImg(joPark.optString("idImg_attachment.attachmentPath"));
									spaces.setProveImg(joPark.optString("proveImg_attachment.attachmentPath"));
									items.add(spaces);
								}
								// Runs only after this response is parsed, so the passed spaces
								// always land after these entries in items.
								getPassedParkings();
							} else {
								Toast.makeText(MyParkActivity.this,
										jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed response or a missing required key falls through to the
							// same network-error toast as a transport failure.
							e.printStackTrace();
							Toast.makeText(MyParkActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onStart() {
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyParkActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Loads spaces whose owner id is in bindUserId, marks each with status 0, and records parkSum
	 * and spaceId. It then shows the list or the empty label and enables the income panel. A
	 * progress bar stays up from onStart until success, parse error or failure.
	 */
	public void getPassedParkings() {
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("in");
		// An "in" filter with a comma list such as "12,30,41", so spaces of linked users are
		// included.
		filter.setValue(bindUserId);
		filterList.add(filter);
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "Spaces");
		httpMap.put("_json", json);
		// Final so that the callbacks can hide the progress bar this client showed.
		final HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap,new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if (jo.getString("success").equals("true")) {
								JSONArray data = jo.getJSONArray("data");
								parkSum = data.length();
								// Reset before the loop so repeated loads rebuild the id list
								// instead of extending it.
								spaceId = "";
								for (int i = 0; i < data.length(); i++) {
									JSONObject joPark = data.getJSONObject(i);
									Spaces spaces = new Spaces();
									spaces.setId(joPark.getInt("id"));
									// Status 0 routes the row to the details screen. The server
									// status is kept separately in parkStatus for display.
									spaces.setStatus(0);
									spaces.setParkStatus(joPark.getInt("status.id"));
									spaces.setParkStatusName(joPark.optString("status.statusName"));
									spaces.setName(joPark.optString("lotId.name"));
									spaces.setCode(joPark.getString("code"));
									spaces.setCodeText(joPark.optString("codeText"));
									spaces.setAddress(joPark.optString("lotId.address"));
									spaces.setIdNum("1234567890");
									spaces.setPrice(joPark.optString("price"));
									spaces.setGateway(joPark.optString("gateway"));
									spaces.setType(joPark.getInt("type.id"));
									spaces.setUserId(joPark.optInt("userId.id"));
									// Only the code matching the type is stored, and onClick reads
									// it with the same type test.
									if(joPark.getInt("type.id") == 1){
										spaces.setIpscode(joPark.optString("ipsCode"));
									} else {
										spaces.setIplcode(joPark.optString("iplCode"));
									}
									items.add(spaces);
									// The first id is added without a comma, e.g. ids 5 then 8
									// give "5" then "5,8".
									if(i == 0){
										spaceId = spaceId + joPark.getInt("id");
									} else {
										spaceId = spaceId + "," + joPark.getInt("id");
									}
								}
								// Checks all of items, so entries from getMyParkings alone are
								// enough to hide the empty label.
								if (items.size() == 0) {
									empty.setVisibility(View.VISIBLE);
								} else {
									empty.setVisibility(View.GONE);
								}
								adapter.setListItems(items);
								listIncidents.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								// Installed only after a successful load, so the income screen
								// always receives a parkSum and spaceId computed from a response.
								ll_income.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent();
										intent.setClass(MyParkActivity.this, MyParkIncomeActivity.class);
										Bundle bundle = new Bundle();
										bundle.putInt("parkSum",parkSum);
										bundle.putString("spaceId",spaceId);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
							} else {
								Toast.makeText(MyParkActivity.this,
										jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}
							// Reached on both the success and the server-error branch. The catch
							// and onFailure paths hide the bar themselves.
							httpClient.cannelProgressBar();
						} catch (JSONException e) {
							e.printStackTrace();
							httpClient.cannelProgressBar();
							Toast.makeText(MyParkActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onStart() {
						httpClient.showProgressBar();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						httpClient.cannelProgressBar();
						Toast.makeText(MyParkActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Loads orders for the recorded spaces with settleSum greater than 0, sending the user id and
	 * the password stored under "PASSWORD". On success it only reads the first row, and an empty
	 * data array throws a JSONException that is printed.
	 */
	public void getMyParkIncome() {
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		User user = new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));
		FilterInfo filter = new FilterInfo();
		filter.setField("spacesId");
		// With one space spaceId is a single id like "5" and is compared with "=". Otherwise it is
		// a list like "5,8" used with "in".
		if (parkSum == 1) {
			filter.setLogic("=");
		} else {
			filter.setLogic("in");
		}
		filter.setValue(spaceId);
		filterList.add(filter);
		FilterInfo filter2 = new FilterInfo();
		filter2.setField("settleSum");
		filter2.setLogic(">");
		filter2.setValue("0");
		filterList.add(filter2);
		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setFilterInfo(filterList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "Orders");
		httpMap.put("_json", json);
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
							if (jo.getString("success").equals("true")) {
								JSONArray data = jo.getJSONArray("data");
								data.getJSONObject(0);
							} else {
								Toast.makeText(MyParkActivity.this,
										jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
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
						Toast.makeText(MyParkActivity.this,
								"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Loads the link rows for the login user, builds bindUserId from them, and then starts
	 * getMyParkings. A server error shows its exception text, and a parse error is only printed.
	 */
	public void getMyBinds() {
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		filter.setValue(application.getLoginUser().getId()+"");
		filterList.add(filter);
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "UsersLink");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap,new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if (jo.getString("success").equals("true")) {
								JSONArray data = jo.getJSONArray("data");
								// Starts with the user's own id so that the user's spaces are
								// included even with no links.
								bindUserId = application.getLoginUser().getId()+"";
								List<String> userIds = new ArrayList<String>();
								for (int i = 0; i < data.length(); i++) {
									JSONObject joPark = data.getJSONObject(i);
									bindUserId = bindUserId + "," +joPark.optString("linkUserId.id");
								}
								// Chained here so the space requests always run with a filled
								// bindUserId.
								getMyParkings();
							} else {
								Toast.makeText(MyParkActivity.this,
										jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// If parsing fails before bindUserId is assigned it stays empty, so
							// the next resume or refresh tries getMyBinds again.
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyParkActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
