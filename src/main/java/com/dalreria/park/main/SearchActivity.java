/*
 * Lets the user type a place keyword and pick from suggestions. Each text change that leaves at
 * least one character sends a suggestion request limited to the city passed in. Each reply
 * rebuilds both the items list and the shown rows, so a tapped position maps to the same
 * suggestion. The chosen key and its coordinates go back to the caller as strings.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.dalreria.park.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关键字搜索：输入时列出建议地点，点击返回关键字及其经纬度
 *
 */
public class SearchActivity extends BaseActivity implements OnGetSuggestionResultListener {
	private SuggestionSearch mSuggestionSearch;
	private ListView listIncidents;
	/**
	 * Parallel to the rows in the list adapter, in the same order and of the same length, so a tap
	 * position indexes straight into it.
	 */
	private final List<SuggestionResult.SuggestionInfo> items = new ArrayList<SuggestionResult.SuggestionInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baidu_search);
		final String city = getIntent().getStringExtra("city");
		if (getIntent().getBooleanExtra("isVoice", false))
			Toast.makeText(this, "语音输入暂不可用，请输入关键字", Toast.LENGTH_SHORT).show();
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		listIncidents = (ListView) findViewById(R.id.view_incidents);
		listIncidents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SuggestionResult.SuggestionInfo info = items.get(position);
				setResult(RESULT_OK, new Intent().putExtra("keyWord", info.key).putExtra("keyLng", "" + info.pt.longitude)
						.putExtra("keyLat", "" + info.pt.latitude));
				finish();
			}
		});
		((EditText) findViewById(R.id.searchkey)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field sends no request and leaves the last suggestions on screen.
				if (s.length() > 0)
					mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().city(city).keyword(s.toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		items.clear();
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// Suggestions without a key or a point are dropped from both lists. This keeps the lists
		// aligned and lets the click handler read pt.
		for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
			if (info.key == null || info.pt == null)
				continue;
			items.add(info);
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("key", info.key);
			// The second line is the city followed by the district, with no separator.
			row.put("address", info.city + info.district);
			rows.add(row);
		}
		// Each reply replaces the old adapter with a new one.
		listIncidents.setAdapter(new SimpleAdapter(this, rows, R.layout.baidu_search_item, new String[] { "key", "address" },
				new int[] { R.id.name, R.id.address }));
	}

	@Override
	protected void onDestroy() {
		// Releases the search object before the activity goes away.
		mSuggestionSearch.destroy();
		super.onDestroy();
	}
}
