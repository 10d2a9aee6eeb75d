/*
 * Builds the text for sharing a news item by filling the share_news_item format string with four
 * parts. Each part is chosen by a key from the share_message_visibility array, and getItem turns
 * each key into a title, subtitle, app name or store link.
 */
package com.velsazo.mijnstucommapp.utils;

import android.content.res.Resources;

import com.velsazo.framework.news.SCFNews;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;

public class SCFShareUtils {

    public static String getShareText(Resources resources, SCFNews newsItem) {
        // The array needs at least four entries, since indices 0 to 3 are read, and their order
        // decides which part fills which placeholder.
        String[] items = resources.getStringArray(R.array.share_message_visibility);
        String shareText = "";
        // A null item yields an empty string instead of a formatted message.
        if (newsItem != null) {
            shareText += String.format(resources.getString(R.string.share_news_item),
                    getItem(items[0], newsItem, resources),
                    getItem(items[1], newsItem, resources),
                    getItem(items[2], newsItem, resources),
                    getItem(items[3], newsItem, resources));
        }
        return shareText;
    }

    private static String getItem(String item, SCFNews news, Resources res) {

        SCFConfigHandler config = SCFConfigHandler.getInstance();

        switch (item) {
            case "share_message_show_title":
                return news.getTitle();
            case "share_message_show_app_title":
                return res.getString(R.string.app_name);
            case "share_message_show_subtitle":
                return news.getSubTitle();
            case "share_message_show_android_link":
                return config.getSettings().getUrlStoreAndroid();
            case "share_message_show_ios_link":
                return config.getSettings().getUrlStoreIOs();
            // Any other key fills its placeholder with an empty string, so that slot is blank in
            // the message.
            default:
                return "";
        }
    }

}
