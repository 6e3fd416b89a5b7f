// Stand-in for the Baidu suggestion search SDK: suggests the places of a small local list (Wuhan, bd09)
// whose names contain the keyword, on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionSearch {
	// 名称, 区, 纬度, 经度
	private static final String[][] PLACES = { { "江汉路", "江汉区", "30.5850", "114.2900" },
			{ "江汉关", "江汉区", "30.5790", "114.2930" }, { "中山公园", "江汉区", "30.5890", "114.2770" },
			{ "武汉广场", "江汉区", "30.5830", "114.2760" }, { "汉口火车站", "江汉区", "30.6190", "114.2560" } };
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Matches only the five built-in Wuhan places by name and ignores the city, unlike the Baidu
	 * SDK, which asks its online suggestion service.
	 */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		SuggestionResult r = new SuggestionResult();
		for (String[] p : PLACES) {
			if (option.keyword == null || !p[0].contains(option.keyword)) continue;
			SuggestionResult.SuggestionInfo i = new SuggestionResult.SuggestionInfo();
			i.key = p[0];
			i.city = "武汉市";
			i.district = p[1];
			i.pt = new LatLng(Double.parseDouble(p[2]), Double.parseDouble(p[3]));
			r.list.add(i);
		}
		if (r.list.isEmpty()) r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onGetSuggestionResult(r);
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
