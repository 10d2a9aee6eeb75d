/*
 * Parses an HTML string into a styled Spanned, using the parsing call that matches the device's
 * API level.
 */
package com.velsazo.mijnstucommapp.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlCompat {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String htmlString) {
        // FROM_HTML_MODE_LEGACY needs API 24; older devices use the deprecated one-argument call.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlString);
        }
    }

}
