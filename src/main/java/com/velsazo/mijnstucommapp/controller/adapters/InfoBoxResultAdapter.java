package com.velsazo.mijnstucommapp.controller.adapters;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.views.infobox.data.InfoBoxAdapter;
import com.velsazo.mijnstucommapp.views.infobox.viewholders.InfoBoxItemViewHolder;

import java.text.ParseException;
import java.util.List;

/**
 * Recyclerview adapter for results
 */

public class InfoBoxResultAdapter extends InfoBoxAdapter<SCFResult> {
    /**
     * Selects both the row layout and whether the extra detail view exists. lastDetail is only
     * looked up when this is true, so every use of lastDetail must sit behind the same check.
     */
    private final boolean wantsNewResult;
    /**
     * When false, the mark is always grey, whatever badge type the result has.
     */
    private final boolean autoColor;

    /**
     * Instantiates a new Info box result adapter.
     *
     * @param items         the items to show
     * @param wantsNewResult whether new results should be used or old ones
     * @param wantsAutoColor whether the mark color should be automatically determined by a code
     *                       from the server
     */
    public InfoBoxResultAdapter(List<SCFResult> items, boolean wantsNewResult, boolean
            wantsAutoColor) {
        super(items);
        this.wantsNewResult = wantsNewResult;
        this.autoColor = wantsAutoColor;
    }

    @Override
    public void onBindViewHolder(InfoBoxItemViewHolder<SCFResult> holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public InfoBoxItemViewHolder<SCFResult> onCreateViewHolder(ViewGroup parent, int viewType) {
        //Return the appropriate view
        int layout = wantsNewResult ? R.layout.result_list_row_new : R.layout.result_list_row;
        View rowView = View.inflate(parent.getContext(), layout, null);
        return new InfoBoxResultViewHolder(rowView);
    }


    /**
     * The ViewHolder for a list result item.
     */
    public class InfoBoxResultViewHolder extends InfoBoxItemViewHolder<SCFResult> implements
            View.OnClickListener {
        private TextView rightDetail;
        private TextView lastDetail;
        private TextView title;
        private TextView firstDetail;
        private SCFResult result;


        /**
         * Default constructor
         *
         * @param itemView The view of this result item
         */
        public InfoBoxResultViewHolder(View itemView) {
            super(itemView);
            initializeView();
        }

        /**
         * Default view initializer
         */
        private void initializeView() {
            //Get the given font from the current context
            Typeface fontHeading = SCFFontCache.getFromResourceId(R.string.font_heading, itemView
                    .getContext());
            Typeface fontMain = SCFFontCache.getFromResourceId(R.string.font_main, itemView
                    .getContext());
            Typeface fontMainBold = SCFFontCache.getFromResourceId(R.string.font_main_bold,
                    itemView.getContext());

            //Find the views
            rightDetail = (TextView) itemView.findViewById(R.id.result_list_row_mark);
            rightDetail.setTypeface(fontMainBold);

            //If we include the new layout, we need to add one more view
            if (wantsNewResult) {
                // Only the new layout has this view. With the old layout lastDetail stays null.
                lastDetail = (TextView) itemView.findViewById(R.id.result_list_row_detail);
                lastDetail.setTypeface(fontMain);
            }

            //Set the fonts
            title = (TextView) itemView.findViewById(R.id.result_list_row_name);
            title.setTypeface(fontHeading);

            firstDetail = (TextView) itemView.findViewById(R.id.result_list_row_test);
            firstDetail.setTypeface(fontMain);

            //Add an onclick listener
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(SCFResult item, int position) {
            this.result = item;

            //Set the information about the new layout
            if (wantsNewResult) {
                //Set the type
                lastDetail.setText(result.getType());
                //Set the color based on the resultcode
                int markColor = getBackgroundColorBasedOnResult(result);
                // Mark colour is only applied in the new layout. The old layout keeps the colour
                // from its XML.
                rightDetail.setTextColor(markColor);
            }

            //Set the configured items that must be shown
            String[] visibility = itemView.getResources().getStringArray(R.array
                    .listview_result_visibility);
            // Two entries fill title and first detail, and the mark goes on the right. Three or
            // more fill all three slots, and entries past the third are ignored. Zero or one
            // entries use the fixed default fields.
            if (visibility.length == 2) {
                //Can only set 2 items, set the third to the mark
                title.setText(lookupItem(visibility[0], this.result));
                firstDetail.setText(lookupItem(visibility[1], this.result));

                rightDetail.setText(this.result.getMark());
            } else if (visibility.length >= 3) {
                //Set all 3 items
                title.setText(lookupItem(visibility[0], this.result));
                firstDetail.setText(lookupItem(visibility[1], this.result));
                rightDetail.setText(lookupItem(visibility[2], this.result));
            } else {
                //Fall back to a default
                title.setText(this.result.getLongName());
                firstDetail.setText(this.result.getCourseCode());
                rightDetail.setText(this.result.getMark());
            }
        }

        //Decide the value of the color
        private int getBackgroundColorBasedOnResult(SCFResult result) {
            if (!autoColor) return ContextCompat.getColor(itemView.getContext(), R
                    .color.result_grey_text_color);
            // Badge 0 is gold, 1 is green and 2 is grey. Every other value, including negatives,
            // uses the insufficient colour.
            switch (result.getBadgeType()) {
                case 0:
                    return ContextCompat.getColor(itemView.getContext(),
                            R.color.result_gold_text_color);
                case 1:
                    return ContextCompat.getColor(itemView.getContext(), R.color
                            .result_green_text_color);
                case 2:
                    return ContextCompat.getColor(itemView.getContext(), R
                            .color.result_grey_text_color);
                default:
                    return ContextCompat.getColor(itemView.getContext(),
                            R.color.result_insufficient_text_color);

            }
        }


        //Lookup a given item
        private String lookupItem(String item, SCFResult result) {
            // Keys are the strings from the visibility resource array. An unrecognised key shows
            // "-" instead of blank text.
            switch (item) {
                case "listview_show_long_name":
                    return result.getLongName();
                case "listview_show_course_code":
                    return result.getCourseCode();
                case "listview_show_test_type":
                    // A null or empty type is shown as "-" so the column never appears blank.
                    if (result.getType() == null || result.getType().equals("")) {
                        //No type found
                        return "-";
                    }
                    return result.getType();
                case "listview_show_test":
                    return result.getTest();
                case "listview_show_mark":
                    return result.getMark();
                case "listview_show_mutation_date":
                    try {
                        // Formats as day-month-year. A timestamp that can't be parsed leaves the
                        // field empty instead of failing the bind.
                        return SCFDateTimePrinter.timeStampConverter(result
                                .getMutationDate(), "dd-MM-yyyy");
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return "";
                    }
                default:
                    //Fallback to a dash
                    return "-";
            }
        }

        @Override
        public void onClick(View view) {
            //Send the user to the correct detail view
            if (onItemClickListener != null) {
                // Passes the result most recently bound to this holder. Holders are reused, so
                // this changes on every bind.
                onItemClickListener.onInfoBoxItemClick(this.result);
            }
        }
    }
}
