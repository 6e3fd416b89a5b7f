/*
 * Lets the user pick days in the coming week and an hour range for a parking space, then sends
 * them as an "add" request for handler "Schedule". initButton builds seven rows from day offsets 1
 * to 7 via getDateBeforeOrAfter, each with a weekday, a date and a checkbox. It fills the start
 * spinner with 00:00–22:00 and the end spinner with 02:00–24:00, and rebuilds the end list
 * whenever the start changes so that the end is at least two hours later. addTime reads the
 * checked dates and both spinner values, and a successful reply closes the screen.
 */
package com.dalreria.park.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyParkTimeActivity extends BaseActivity{
	
	/**
	 * Pattern passed to getFormatDate for each row's date; the formatted text is also what addTime
	 * sends.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Parallel arrays of length 7 indexed by row; addTime reads tvDate[i] for each checked
	 * cBox[i].
	 */
	private TextView[] tvWeek;
	private TextView[] tvDate;
	private CheckBox[] cBox;
	
	/**
	 * 23 entries for hours 0 to 22, so every start leaves room for an end two hours later.
	 */
	private String[] timeFrom = new String[23];
	/**
	 * Replaced by a new, shorter array on each start selection; its length is 23 minus the start
	 * index.
	 */
	private String[] timeTo;
	
	private Spinner sp_time_from;
	private ArrayAdapter<String> adapterFrom; 
	private Spinner sp_time_to;
	private ArrayAdapter<String> adapterTo;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_park_add_time);
		initButton();
	}
	
	public void initButton() {
		Bundle bundle = getIntent().getExtras();
		// Requires extras holding "id"; declared final so the submit listener can pass it to
		// addTime.
		final int spaceId = bundle.getInt("id");
		
		LinearLayout item1 = (LinearLayout)findViewById(R.id.item1);
		
		//checkbox
		cBox = new CheckBox[7];
		tvWeek = new TextView[7];
		tvDate = new TextView[7];
		for (int i = 0; i < cBox.length; i++) {
			Date datePark = getDateBeforeOrAfter(i + 1);
			tvWeek[i] = new TextView(this);
			tvWeek[i].setText(getWeekOfDate(datePark));
			tvWeek[i].setTextSize(20);
			tvWeek[i].setTextColor(getResources().getColor(R.color.black));
			
			tvDate[i] = new TextView(this);
			tvDate[i].setText(getFormatDate(datePark,DATE_FORMAT));
			tvDate[i].setTextSize(20);
			tvDate[i].setTextColor(getResources().getColor(R.color.black));
			LinearLayout.LayoutParams lpDate = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1);
			lpDate.setMargins(20, 0, 0, 0);
			
			cBox[i] = new CheckBox(this);
			// Checkbox ids are the row indexes 0 to 6.
			cBox[i].setId(i);
			LinearLayout.LayoutParams layoutParams = 
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(50, 0, 0, 0);
			cBox[i].setButtonDrawable(getResources().getDrawable(R.drawable.my_checkbox));  //设置样式
			cBox[i].setGravity(Gravity.RIGHT);
			
			LinearLayout lay = new LinearLayout(this);
			lay.setPadding(20, 20, 20, 20);
			lay.setGravity(Gravity.CENTER_VERTICAL);
			lay.addView(tvWeek[i]);
			lay.addView(tvDate[i], lpDate);
			lay.addView(cBox[i],layoutParams);
			item1.addView(lay);
		}
			
		//spinner
		//计算下拉列表：开始时间00:00-22:00，结束时间02:00-24:00
		for (int i = 0; i < timeFrom.length; i++) {
			// Hours below 10 get a leading zero so every entry is "HH:00" and substring(0, 2)
			// parses the hour.
			if(i < 10){
				timeFrom[i] = "0" + i + ":00";
			}else{
				timeFrom[i] = i + ":00";
			}
		}
		timeTo = new String[23];
		// i runs from 2 to 24 and is stored at i - 2, giving 02:00 at index 0 and 24:00 at index
		// 22.
		for (int i = 2; i < 25; i++) {
			if(i < 10){
				timeTo[i - 2] = "0" + i + ":00";
			}else{
				timeTo[i - 2] = i + ":00";
			}
		}
		//ArrayAdapter
		adapterFrom = new ArrayAdapter<String>(this, R.layout.myspinner, timeFrom);
		adapterTo = new ArrayAdapter<String>(this, R.layout.myspinner, timeTo);
		
		sp_time_from = (Spinner)findViewById(R.id.time_from);
		sp_time_from.setAdapter(adapterFrom);
		sp_time_from.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String str_tf = sp_time_from.getSelectedItem().toString();
				// Read before the adapter is swapped, so this is the end hour the user had chosen.
				String str_tt = sp_time_to.getSelectedItem().toString();
				int Int_tf = Integer.parseInt(str_tf.substring(0, 2));
				int Int_tt = Integer.parseInt(str_tt.substring(0, 2));
				int selectPosi = 0;
				//结束时间至少比开始时间晚2小时
				int k = 0;
				timeTo = new String[23 - position];
				// For start index p the list holds hours p+2 through 24. Example: start 05:00
				// (p=5) gives 07:00..24:00, 18 entries, and a previous end of 10:00 matches at
				// k=3.
				for (int i = position + 2; i < 25; i++) {
					if(i < 10){
						timeTo[i - position - 2] = "0" + i + ":00";
					}else{
						timeTo[i - position - 2] = i + ":00";
					}
					if(i == Int_tt) selectPosi = k;
					k++;
				}
				adapterTo = new ArrayAdapter<String>(MyParkTimeActivity.this, R.layout.myspinner, timeTo);
				sp_time_to.setAdapter(adapterTo);
				// The previous end is kept only if it is still two or more hours after the new
				// start. For example, start 12:00 with end 10:00 gives -2, so the end falls to the
				// new list's first entry, 14:00.
				if(Int_tt - Int_tf >= 2) sp_time_to.setSelection(selectPosi);				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_time_to = (Spinner)findViewById(R.id.time_to);
		// Holds the full 02:00–24:00 list until the start spinner's listener replaces it.
		sp_time_to.setAdapter(adapterTo);
		
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				MyParkTimeActivity.this.finish();
			}
		});
		Button btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				addTime(spaceId);
			}
		});	
	}
	
	public void addTime(int spaceId){
		//cycle拼接
		String cycle = "";
		// Dates of checked rows are joined by commas in row order, so checking rows 0 and 2 gives
		// "date0,date2"; with none checked an empty string is sent.
		for (int i = 0; i < cBox.length; i++) {
			if(cBox[i].isChecked()){
				if(cycle.equals("")){
					cycle = cycle + tvDate[i].getText();
				}else{
					cycle = cycle + "," + tvDate[i].getText();
				}
			}
		}
		//封装user信息
		User user = new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));		
		//封装请求_json数据
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId",application.getLoginUser().getId());
		map.put("spacesId",spaceId);
		// Spinner items are the "HH:00" strings, so both times go as text, and the end can be
		// "24:00".
		map.put("timeFrom",sp_time_from.getSelectedItem());
		map.put("timeTo",sp_time_to.getSelectedItem());
		map.put("cycle",cycle);
		//json传送对象
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(map);
		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setData(data);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		
		//封装请求内容httpmap
		HashMap<String, Object> httpMap = new HashMap<String, Object>();		
		httpMap.put("opt", "add");
		httpMap.put("hdr", "Schedule");
		httpMap.put("_json", json);
		//发送请求，回调处理
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if(jo.getString("success").equals("true")){
						//success
						Toast.makeText(MyParkTimeActivity.this, "新增成功！", Toast.LENGTH_SHORT).show();
						MyParkTimeActivity.this.finish();
						
					}else{
						Toast.makeText(MyParkTimeActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not JSON, or lacks "success", also shows the network
					// message.
					Toast.makeText(MyParkTimeActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyParkTimeActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
