/*
 * Provides a form that adds a car for the logged-in user. The plate prefix is picked from a grid
 * dialog, and the brand and its image come back from BrandChoose. The user types the rest of the
 * plate. carSubmit checks that a brand and a plate are present, then sends an add request with the
 * user's credentials and closes the screen on success. While the application's car count is zero,
 * both the back key and the back icon refuse to leave.
 */
package com.dalreria.park.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.adapter.ProvinceAdapter;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.utils.InputLowerToUpper;
import com.dalreria.park.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarSubmitActivity extends BaseActivity
{
	private ImageView iv_pic;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_car_submit);
		initButton();
	}
	/**
	 * Not calling super for the back key keeps the activity from closing when the user has no cars
	 * yet.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK && application.getCarNum() == 0)
		{
			Toast.makeText(this, "请先添加车辆", Toast.LENGTH_SHORT).show();
			return false;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	private BitmapUtils bitmapUtils;
	AlertDialog.Builder builder;
	private TextView tv_car_number_first;
	/**
	 * Created from builder on the first tap of the prefix row and reused after that.
	 */
	private AlertDialog dialog;
	private TextView tv_brand;
	private EditText et_car_number;
	public void initButton()
	{
		bitmapUtils = new BitmapUtils(this);
		tv_brand = (TextView)findViewById(R.id.brand);
		et_car_number = (EditText)findViewById(R.id.car_number);
		iv_pic = (ImageView)findViewById(R.id.pic);
		tv_car_number_first = (TextView)findViewById(R.id.car_number_first);
		LinearLayout ll_car_number_first = (LinearLayout)findViewById(R.id.ll_car_number_first);
		LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.province_grid, null);
		GridView gridView = (GridView)layout.findViewById(R.id.grid);
		ProvinceAdapter adapter = new ProvinceAdapter(this);
		gridView.setAdapter(adapter);
		builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		ll_car_number_first.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// builder.show() both creates and shows the dialog; later taps only re-show the
				// same instance.
				if(dialog == null)
					dialog = builder.show();
				dialog.show();
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// The grid position indexes straight into CAR_NUMBER_FIRST, so ProvinceAdapter
				// must list its entries in the same order.
				String[] provinces = Utils.CAR_NUMBER_FIRST;
				tv_car_number_first.setText(provinces[position]);
				// The dialog is non-null here because the grid can only be tapped once the dialog
				// has been shown.
				dialog.dismiss();
			}
		});
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(application.getCarNum() == 0)
					Toast.makeText(MyCarSubmitActivity.this, "请先添加车辆", Toast.LENGTH_SHORT).show();
				else
					finish();
			}
		});
		Button btn_submit = (Button)findViewById(R.id.submit);
		btn_submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				carSubmit();
			}
		});
		iv_pic.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(MyCarSubmitActivity.this, BrandChoose.class);
				// Request code 1 is the value onActivityResult checks to recognise the brand
				// choice.
				startActivityForResult(intent, 1);
			}
		});
		// A transformation method only changes how the text is displayed, not the stored text,
		// which is why carSubmit uppercases the input again.
		et_car_number.setTransformationMethod(new InputLowerToUpper());
	}
	/**
	 * An empty mbrand means no brand has been chosen; carSubmit refuses to submit in that state.
	 * mimgId stays 0 until a brand is returned.
	 */
	private String mbrand = "";
	private int mimgId;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or unrelated result leaves the previous brand and image unchanged.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK)
	    {
			mbrand = data.getStringExtra("brand");
			// Falls back to 0 if BrandChoose sends no imgId extra.
			mimgId = data.getIntExtra("imgId",0);
			String imgPath = data.getStringExtra("imgPath");
			bitmapUtils.display(iv_pic, imgPath);
			tv_brand.setText(mbrand);
	    }
	}
	public void carSubmit()
	{
		if(mbrand.equals(""))
			Toast.makeText(MyCarSubmitActivity.this,"请选择品牌", Toast.LENGTH_SHORT).show();
		else if(et_car_number.getText() == null || et_car_number.getText().toString().equals(""))
			Toast.makeText(MyCarSubmitActivity.this,"车牌号不能为空", Toast.LENGTH_SHORT).show();
		else
		{
			User user = new User();
			user.setId(application.getLoginUser().getId());
			user.setPwd(sp.getString("PASSWORD", ""));
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("brand", mbrand);
			map.put("model", "");
			// The plate is the displayed prefix followed by the uppercased input, e.g. prefix P
			// and typed "ab123" give "PAB123"; if no prefix was picked, the view's initial text is
			// used.
			map.put("carNumber",tv_car_number_first.getText().toString() + et_car_number.getText().toString().toUpperCase());
			// Sends the image id returned by BrandChoose, or 0 if it gave none.
			map.put("img",mimgId);
			ArrayList<Object> data = new ArrayList<Object>();
			data.add(map);
			MyJson mj = new MyJson();
			mj.setUser(user);
			mj.setData(data);
			Gson gson = new Gson();
			String json = gson.toJson(mj);
			HashMap<String, Object> httpMap = new HashMap<String, Object>();
			httpMap.put("opt", "add");
			httpMap.put("hdr", "MyCar");
			httpMap.put("_json", json);
			HttpClient httpClient = new HttpClient(this);
			httpClient.sendRequest(1, httpMap, new RequestCallBack<String>()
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
							Toast.makeText(MyCarSubmitActivity.this,"新增成功！", Toast.LENGTH_SHORT).show();
							// The application's car count is not changed here; it is refreshed
							// only when MyCarActivity reloads.
							finish();
						}
						else
						{
							// A rejected add shows the server's exception text and leaves the form
							// open for another try.
							Toast.makeText(MyCarSubmitActivity.this,jo.getString("exception"), Toast.LENGTH_SHORT).show();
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
					Toast.makeText(MyCarSubmitActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
