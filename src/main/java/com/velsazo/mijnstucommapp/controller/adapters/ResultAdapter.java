/*
 * Fills ListView rows with results using one of two row layouts, chosen by wantsNewResult. Views
 * and fonts are set up once for each newly inflated row and kept in a ViewHolder stored as the
 * row's tag. Each getView call then only sets text and colour. The string array resource
 * listview_result_visibility decides what each column shows, with lookupItem turning each key into
 * a field value. The newer layout also colours the mark by the result's badge type when autoColor
 * is on.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.mijnstucommapp.R;

import java.text.ParseException;
import java.util.ArrayList;

public class ResultAdapter extends ArrayAdapter<SCFResult> {

    /**
     * Fixed at construction. Every recycled row then shares one layout, so a reused view's holder
     * always has the fields this mode expects.
     */
    private boolean wantsNewResult;
    private boolean autoColor;

    /**
     * Uses the older row layout, and autoColor keeps its default of false.
     */
    public ResultAdapter(Context context, ArrayList<SCFResult> SCFResults) {
        super(context, 0, SCFResults);
        this.wantsNewResult = false;
    }

    public ResultAdapter(Context context, ArrayList<SCFResult> SCFResults, boolean wantsNewResult, boolean autoColor) {
        super(context, 0, SCFResults);
        this.wantsNewResult = wantsNewResult;
        this.autoColor = autoColor;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        final SCFResult SCFResult = getItem(position);

        // Only freshly inflated rows look up views and set fonts. Reused rows get their holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            // Set fonts
            Typeface headingFont = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
            Typeface mainFont = SCFFontCache.getFromResourceId(R.string.font_main, getContext());
            Typeface mainBoldFont = SCFFontCache.getFromResourceId(R.string.font_main_bold, getContext());

            // Inflate layout
            if (wantsNewResult) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.result_list_row_new, parent, false);
                holder.rightDetail = convertView.findViewById(R.id.result_list_row_mark);
                // lastDetail exists only in the newer layout and stays null otherwise. That is why
                // it is touched only when wantsNewResult is true.
                holder.lastDetail = convertView.findViewById(R.id.result_list_row_detail);
                holder.lastDetail.setTypeface(mainFont);
                holder.rightDetail.setTypeface(mainBoldFont);


            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.result_list_row, parent, false);
                holder.rightDetail = convertView.findViewById(R.id.result_list_row_mark);
                holder.rightDetail.setTypeface(mainFont);
            }

            // Init views
            holder.title = convertView.findViewById(R.id.result_list_row_name);
            holder.title.setTypeface(headingFont);

            holder.firstDetail = convertView.findViewById(R.id.result_list_row_test);
            holder.firstDetail.setTypeface(mainFont);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the newer layout shows the result type and colours the mark.
        if (wantsNewResult) {

            holder.lastDetail.setText(SCFResult.getType());

            Resources resources = getContext().getResources();
            int colorToSet = getBackgroundColorBasedOnResult(SCFResult);

            holder.rightDetail.setTextColor(colorToSet);
        }

        // The configuration is read again on every getView call.
        String[] configuredList = getContext().getResources().getStringArray(R.array.listview_result_visibility);

        // With two keys, the right column always shows the mark. With three or more, only the
        // first three keys are used. With fewer than two, the row shows long name, course code and
        // mark. For example, {"listview_show_test", "listview_show_mark"} shows the test as the
        // title and the mark in both detail columns.
        if (configuredList.length == 2) {
            holder.title.setText(lookupItem(configuredList[0], SCFResult));
            holder.firstDetail.setText(lookupItem(configuredList[1], SCFResult));
            holder.rightDetail.setText(SCFResult.getMark());

        } else if (configuredList.length >= 3) {
            holder.title.setText(lookupItem(configuredList[0], SCFResult));
            holder.firstDetail.setText(lookupItem(configuredList[1], SCFResult));
            holder.rightDetail.setText(lookupItem(configuredList[2], SCFResult));
        } else {
            holder.title.setText(SCFResult.getLongName());
            holder.firstDetail.setText(SCFResult.getCourseCode());
            holder.rightDetail.setText(SCFResult.getMark());

        }

        return convertView;
    }

    /**
     * Returns grey whenever autoColor is off. Otherwise badge 1 gives green, 2 gives grey and 0
     * gives gold, and any other value, such as 5, gives the insufficient colour. The result is
     * used as the mark's text colour.
     */
    private int getBackgroundColorBasedOnResult(SCFResult SCFResult) {
        if (!autoColor) {
            return ContextCompat.getColor(getContext(), R.color.result_grey_text_color);
        }

        int colorToSet;

        switch (SCFResult.getBadgeType()) {
            case 1:
                colorToSet = ContextCompat.getColor(getContext(), R.color.result_green_text_color);
                break;
            case 2:
                colorToSet = ContextCompat.getColor(getContext(), R.color.result_grey_text_color);
                break;
            case 0:
                colorToSet = ContextCompat.getColor(getContext(), R.color.result_gold_text_color);
                break;
            default:
                colorToSet = ContextCompat.getColor(getContext(), R.color.result_insufficient_text_color);
                break;
        }

        return colorToSet;

    }

    /**
     * Turns a configuration key into the matching result field. An unknown key gives "-". A null
     * or empty test type also gives "-". A mutation date is reformatted as dd-MM-yyyy, and "" is
     * returned if it cannot be parsed.
     */
    private String lookupItem(String item, SCFResult SCFResult) {
        switch (item) {
            case "listview_show_long_name":
                return SCFResult.getLongName();
            case "listview_show_course_code":
                return SCFResult.getCourseCode();
            case "listview_show_test_type":
                return (SCFResult.getType() != null && !SCFResult.getType().equals("")) ? SCFResult.getType() : "-";
            case "listview_show_test":
                return SCFResult.getTest();
            case "listview_show_mark":
                return SCFResult.getMark();
            case "listview_show_mutation_date":
                try {
                    return SCFDateTimePrinter.timeStampConverter(SCFResult.getMutationDate(), "dd-MM-yyyy");
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    return "";
                }
            default:
                return "-";
        }
    }

    /**
     * Holds the row's views so a reused row skips the findViewById lookups.
     */
    private static class ViewHolder {
        public TextView title;
        public TextView firstDetail;
        public TextView rightDetail;
        public TextView lastDetail;
    }
}
