// Stand-in for the Baidu suggestion search SDK: the city and keyword to suggest places for.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
	String city, keyword;

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}
}
