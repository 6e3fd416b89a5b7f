// Stand-in for the Baidu route search SDK: the answer to a transit route search (never sent).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
