package com.velsazo.mijnstucommapp.controller.adapters;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.utils.SCFListOrderingUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.views.infobox.data.InfoBoxAdapter;
import com.velsazo.mijnstucommapp.views.infobox.viewholders.InfoBoxItemViewHolder;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.Interval;

/**
 * Timetable adapter that displays timetable items, with a day header above the first item of
 * each day
 */

public class InfoBoxTimetableAdapter extends InfoBoxAdapter<SCFEvent> {
    /**
     * Translate the code to a string-value for the dayOfWeek
     */
    private int[] weekDays = new int[]{R.string.weekday_monday, R.string.weekday_tuesday, R.string
            .weekday_wednesday, R.string.weekday_thursday, R.string.weekday_friday, R.string
            .weekday_saturday, R.string.weekday_sunday};


    //Default constructor, passes to the super
    public InfoBoxTimetableAdapter(List<SCFEvent> items) {
        super(items);
    }

    //Default view holder, just inflate a row
    @Override
    public InfoBoxItemViewHolder<SCFEvent> onCreateViewHolder(ViewGroup parent, int viewType) {
        //And add the views
        View rowView = View.inflate(parent.getContext(), R.layout.timetable_list_row, null);

        //Return a new view holder
        return new InfoBoxTimetableViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(InfoBoxItemViewHolder<SCFEvent> holder, int position) {
        holder.bind(getItem(position), position);
    }

    /**
     * The ViewHolder for a event.
     */
    public class InfoBoxTimetableViewHolder extends InfoBoxItemViewHolder<SCFEvent> implements
            View.OnClickListener {
        private SCFEvent event;
        private View addedHeaderView;
        private View marginView;
        private RelativeLayout rlItemRow;
        private LinearLayout llRowContainer, llHighlighted;
        public TextView longName, date, location;


        public InfoBoxTimetableViewHolder(View itemView) {
            super(itemView);
            initializeView();
        }

        private void initializeView() {
            //Get the font
            Typeface fontMain = SCFFontCache.getFromResourceId(R.string.font_main, itemView
                    .getContext());
            //Store views
            rlItemRow = (RelativeLayout) itemView.findViewById(R.id.timetable_list_row);
            llRowContainer = (LinearLayout) itemView.findViewById(R.id.timetable_row_container);
            longName = (TextView) itemView.findViewById(R.id.timetable_list_row_name);
            date = (TextView) itemView.findViewById(R.id.timetable_list_row_time);
            date.setTypeface(fontMain);
            location = (TextView) itemView.findViewById(R.id.timetable_list_row_room);
            location.setTypeface(fontMain);
            //Highlight and margin views
            llHighlighted = (LinearLayout) itemView.findViewById(R.id.ll_timetable_hightlight);
            marginView = itemView.findViewById(R.id.timetable_margin_view);
        }

        @Override
        public void bind(SCFEvent item, int position) {
            // The header goes on the first row of a given weekday in the data set, and only once per
            // weekday per data set. Events a week apart on the same weekday share one header.
            this.event = item;

            //Retrieve the associated day of week
            int dayOfWeek = event.getStartDate().getDayOfWeek();

            //Set the configured items that must be shown
            String[] visibility = itemView.getContext()
                    .getResources()
                    .getStringArray(R.array.listview_event_visibility);
            // Needs exactly three entries. Any other count, or a null array, falls back to the
            // default fields.
            if (visibility != null && visibility.length == 3) {
                //Can only set 3 items
                longName.setText(SCFListOrderingUtils.lookupEventItem(visibility[0], this.event));
                // When the resource flag is set, Sunday events show the consultation text instead
                // of a time. The header makes the same check.
                if (dayOfWeek == DateTimeConstants.SUNDAY && itemView.getContext().getResources()
                        .getBoolean(R.bool.wants_in_consultation)) {
                    date.setText(itemView.getContext().getString(R.string.time_in_consultation));
                } else {
                    date.setText(SCFListOrderingUtils.lookupEventItem(visibility[1], this
                            .event));
                }
                location.setText(SCFListOrderingUtils.lookupEventItem(visibility[2], this.event));
            } else {
                //Fall back to a default
                longName.setText(event.getNameLong());

                String time;
                if (dayOfWeek == DateTimeConstants.SUNDAY && itemView.getContext().getResources()
                        .getBoolean(R.bool.wants_in_consultation)) {
                    time = itemView.getContext().getString(R.string.time_in_consultation);
                } else {
                    // For example, start 09:00 and end 10:30 gives "09:00 - 10:30".
                    time = this.event.getStartTime() + " - " + this.event.getEndTime();
                }
                date.setText(time);

                location.setText(this.event.getLocations());
            }

            //Show the highlight bar for highlighted events, otherwise the margin
            llHighlighted.setVisibility(event.isHighlighted() ? View.VISIBLE : View.GONE);
            // Exactly one of the highlight bar and the margin is visible.
            marginView.setVisibility(!event.isHighlighted() ? View.VISIBLE : View.GONE);

            if (addedHeaderView != null) {
                llRowContainer.removeView(addedHeaderView);
                addedHeaderView = null;
            }

            //If this is the first event of its day, add a header
            if (isFirstOfDay(position, dayOfWeek)) {
                // Inserted at index 0 so the header sits above the row's own content.
                addHeaderView(createHeaderView(dayOfWeek, event));
            }

            //Add an onclick listener
            rlItemRow.setOnClickListener(this);
        }

        /**
         * Add a view as a header to this item
         * @param headerView    The header to add
         */
        private void addHeaderView(View headerView) {
            //Add the header to the layout
            llRowContainer.addView(headerView, 0);
            addedHeaderView = headerView;
        }

        private boolean isFirstOfDay(int position, int dayOfWeek) {
            for (int i = 0; i < position; i++) {
                if (getItem(i).getStartDate().getDayOfWeek() == dayOfWeek) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Inflate and populate a header
         * @param dayOfWeek The day number of the header
         * @param event     The event that's on that day
         * @return          The inflated header
         */
        private View createHeaderView(int dayOfWeek, SCFEvent event) {
            Typeface fontMain = SCFFontCache.getFromResourceId(R.string.font_main, itemView
                    .getContext());
            View headerView = View.inflate(itemView.getContext(), R.layout.list_group, null);
            TextView day = (TextView) headerView.findViewById(R.id.headerWeekDay);
            TextView date = (TextView) headerView.findViewById(R.id.headerWeekDate);

            //Get the day from the event
            String dateString = event.getDate();

            //Check if the date is today or tomorrow
            Interval today = new Interval(DateTime.now().withTimeAtStartOfDay(), Days.ONE);
            // Joda intervals are half-open: an event starting exactly at midnight belongs to the
            // day it starts. Today is checked before tomorrow.
            Interval tomorrow = new Interval(DateTime.now().plusDays(1).withTimeAtStartOfDay(),
                    Days.ONE);

            String weekDay;
            // The consultation case takes priority over today and tomorrow, and it blanks the date
            // text.
            if (dayOfWeek == DateTimeConstants.SUNDAY && itemView.getContext().getResources()
                    .getBoolean(R.bool.wants_in_consultation)) {
                weekDay = itemView.getContext().getResources().getString(R.string.in_consultation);
                dateString = "";
            } else if (today.contains(event.getStartDate())) {
                //Fetch the value from the string
                weekDay = itemView.getContext().getResources().getString(R.string.today);
            } else if (tomorrow.contains(event.getStartDate())) {
                //Fetch the value from the string
                weekDay = itemView.getContext().getResources().getString(R.string.tomorrow);
            } else {
                // Joda numbers days 1 (Monday) to 7 (Sunday), while weekDays is indexed 0 to 6.
                // For example, Wednesday (3) reads weekDays[2].
                int row = dayOfWeek - 1;
                weekDay = itemView.getContext().getString(weekDays[row]);
            }

            //Set the fonts
            day.setTypeface(fontMain);
            date.setTypeface(fontMain);

            //Fill the views
            day.setText(weekDay);
            date.setText(dateString);

            //Return the columnHeader
            return headerView;
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                // Passes the event most recently bound to this holder.
                onItemClickListener.onInfoBoxItemClick(this.event);
            }
        }
    }
}
