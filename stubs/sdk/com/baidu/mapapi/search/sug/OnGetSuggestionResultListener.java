// Stand-in for the Baidu suggestion search SDK: receives suggestions on the main thread.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
