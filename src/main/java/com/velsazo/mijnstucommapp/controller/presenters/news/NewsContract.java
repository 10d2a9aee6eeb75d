/*
 * Pairs a news list screen with its presenter. The presenter loads pages of articles by start
 * index, and the view shows them, a refresh indicator and article details.
 */
package com.velsazo.mijnstucommapp.controller.presenters.news;

import com.velsazo.framework.news.SCFNews;

import java.util.ArrayList;

public interface NewsContract {

    interface View {
        void updateView(ArrayList<SCFNews> newsArticles, int startIndex);
        void setViewRefreshing(boolean state);
        void showNewsDetail(int newsId);
    }

    interface Presenter {
        void retrieveNews(final int forceLoad, final int startIndex);
        void openNewsDetail(int newsId);
    }
}
