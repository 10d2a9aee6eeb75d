/*
 * Loads news in pages of ten through the shared explorer API and forwards each page to the view
 * together with the index it started at. The view's refresh indicator is switched on at request
 * start and off at completion. Failures are only logged, so the view keeps whatever it last
 * showed. Opening an article is passed straight back to the view.
 */
package com.velsazo.mijnstucommapp.controller.presenters.news;

import android.util.Log;

import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.news.SCFNews;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsPresenter implements NewsContract.Presenter {

    private static final String TAG = "NewsPresenter";
    private NewsContract.View view;

    public NewsPresenter(NewsContract.View view) {
        this.view = view;
    }

    @Override
    public void retrieveNews(final int forceLoad, final int startIndex) {
        HashMap<String, String> getArgs;
        getArgs = new HashMap<>();
        // Query arguments go as strings: startIndex 20 sends index "20" and count "10", and that
        // page's cache name is the resource name followed by 20.
        getArgs.put("index", String.valueOf(startIndex));
        getArgs.put("count", String.valueOf(10));

        // Only the first page is stored, under the resource's name that a logout flushes. A later
        // page has a name of its own (e.g. "news10"), so it is never answered from the first page.
        SCFExplorerApi api = SCFExplorerApi.getInstance();
        String resource = api.getResources().getString(R.string.explorer_resource_news);
        api.request(resource, forceLoad, startIndex == 0, getArgs, null, null, 0, startIndex == 0 ? "" : resource + startIndex, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {
                view.setViewRefreshing(true);
            }

            @Override
            public void onFailure(String errorMessage, boolean errorVisible) {
                Log.e(TAG, errorMessage);
            }

            @Override
            public void onSuccess(Object... responseObject) {
                // A null first response object leaves the view untouched; the start index goes
                // along so the view can place the page.
                if (responseObject[0] != null) view.updateView((ArrayList<SCFNews>) responseObject[0], startIndex);
            }

            @Override
            public void onComplete() {
                view.setViewRefreshing(false);
            }
        });
    }

    @Override
    public void openNewsDetail(int newsId) {
        view.showNewsDetail(newsId);
    }
}
