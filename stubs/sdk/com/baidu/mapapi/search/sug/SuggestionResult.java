// Stand-in for the Baidu suggestion search SDK: the suggested places.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
	public static class SuggestionInfo {
		public String key, city, district;
		public LatLng pt;
	}

	final List<SuggestionInfo> list = new ArrayList<SuggestionInfo>();

	public List<SuggestionInfo> getAllSuggestions() {
		return list;
	}
}
