// Stand-in for the Baidu suggestion search's OnGetSuggestionResultListener: receives each answer.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

    void onGetSuggestionResult(SuggestionResult result);
}
