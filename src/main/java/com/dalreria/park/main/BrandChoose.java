/*
 * Shows car brands in a grid and hands the tapped brand back to the calling activity as its
 * result. onCreate builds the lists and the click handler first and then requests the brand list.
 * The response fills three parallel lists (name, image path, image id), and the click handler
 * reads all three at the tapped grid position. The query asks the CarType handler for rows with
 * pid = 1, sorted by the sort field in ascending order. A server error or a parse failure shows a
 * toast and leaves the grid without an adapter.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.adapter.BrandAdapter;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.SortInfo;
import com.dalreria.park.net.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandChoose extends BaseActivity {
	/**
	 * data_list, pic_list and img_list are parallel: index i in each belongs to the brand in grid
	 * cell i, so they must grow together and in the same order.
	 */
	private List<String> data_list;
	private List<String> pic_list;
	private List<Integer> img_list;
	GridView gridview;
	ArrayList<HashMap<String, Object>> listImageItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_gridview);
		// initButton must run before getBrands, because the response callback appends to the lists
		// that initButton creates.
		initButton();
		getBrands();
	}

	/**
	 * 初始化按钮及事件处理
	 */
	public void initButton() {
		data_list= new ArrayList<String>();
		pic_list= new ArrayList<String>();
		img_list = new ArrayList<Integer>();
		gridview = (GridView) findViewById(R.id.gridview);
		listImageItem= new ArrayList<HashMap<String,Object>>();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent=new Intent();
				// The caller receives the name, the image path and the image id; RESULT_OK marks
				// that a brand was chosen, and finish delivers the result.
				intent.putExtra("brand", data_list.get(position));
				intent.putExtra("imgPath", ""+pic_list.get(position));
				intent.putExtra("imgId", img_list.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 *  查询车辆品牌
	 */
	public void getBrands() {
		// Filter pid = 1 and sort by sort ASC are wrapped in MyJson and sent as JSON in the _json
		// parameter.
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("pid");
		filter.setLogic("=");
		filter.setValue("1");
		filterList.add(filter);

		ArrayList<SortInfo> sortList = new ArrayList<SortInfo>();
		SortInfo sortInfo = new SortInfo();
		sortInfo.setField("sort");
		sortInfo.setSort("ASC");
		sortList.add(sortInfo);

		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		mj.setSortInfo(sortList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "CarType");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(1, httpMap,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							// getString throws JSONException when success is missing, which lands
							// in the catch and shows the network toast.
							if (jo.getString("success").equals("true")) {
								JSONArray data = jo.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject joPark = data.getJSONObject(i);
									data_list.add(joPark.optString("name"));
									// The dotted keys are looked up literally as flat names in
									// each row; optString gives "" when the key is absent.
									pic_list.add(joPark.optString("img_attachment.attachmentPath"));
									// getInt throws when the id is missing or not numeric, which
									// ends the loop and jumps to the catch before any adapter is
									// set.
									img_list.add(joPark.getInt("img_attachment.id"));
								}
								// The adapter only receives names and paths; the image ids are
								// kept only for the click result.
								BrandAdapter adapter = new BrandAdapter(data_list,pic_list,BrandChoose.this);
								gridview.setAdapter(adapter);
							} else {
								Toast.makeText(BrandChoose.this,
										jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BrandChoose.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(BrandChoose.this, "当前网络异常,请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
