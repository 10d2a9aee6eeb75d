/*
 * Binds a list of SCFEventCalendar events into RecyclerView cards, each with an image loaded by
 * Picasso, a title and a formatted start–end time span. The list can be swapped through
 * replaceList, which also triggers a full redraw, and read back through getList, which returns the
 * same list instance the adapter draws from. Binding hides the title or the date block when its
 * text is blank, so each element's visibility is set explicitly in both branches.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.eventcalendar.SCFEventCalendar;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

/**
 * The event calendar item adapter
 */
public class EventCalendarAdapter extends RecyclerView.Adapter<EventCalendarAdapter.EventCalendarViewHolder> {

    /*
     * Configuration
     */
    private Context context;

    /**
     * Wraps the constructor's context and serves as the context for Picasso loads.
     */
    private ContextWrapper cw;

    /*
     * Data
     */
    private ArrayList<SCFEventCalendar> eventCalendarItems;

    /**
     * Constructor
     */
    public EventCalendarAdapter(ArrayList<SCFEventCalendar> eventCalendarItems, Context context) {
        this.eventCalendarItems = eventCalendarItems;
        this.context = context;
        cw = new ContextWrapper(context);
    }

    @Override
    public EventCalendarViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_calendar_item, viewGroup, false);
        return new EventCalendarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EventCalendarViewHolder holder, int i) {

        SCFEventCalendar item = eventCalendarItems.get(i);
        // Marks the holder non-recyclable, so the RecyclerView does not hand this row's views to
        // another position.
        holder.setIsRecyclable(false);


        String url = eventCalendarItems.get(i).getImageUrl();

        // With no URL the drawable is cleared, so the image view shows nothing.
        if (url != null && !url.equals("")) {
            Picasso.with(cw).load(eventCalendarItems.get(i).getImageUrl()).into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }

        // getTitle must not return null, because trim() would throw. A title made only of spaces
        // counts as empty and hides the view.
        if (eventCalendarItems.get(i).getTitle().trim().isEmpty()) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(eventCalendarItems.get(i).getTitle());
            holder.title.setTypeface(SCFFontCache.getFromResourceId(R.string.font_heading, context));
        }

        // Start and end are combined into one string. When that string is blank, the whole date
        // row is hidden rather than just its text.
        String dateString = SCFDateTimePrinter.dateTimeToTimeSpanGeneralString(item.getEventStartDate(), item.getEventEndDate());
        if (dateString.trim().isEmpty()) {
            holder.llEventDate.setVisibility(View.GONE);
        } else {
            holder.llEventDate.setVisibility(View.VISIBLE);
            holder.eventTimeSpan.setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, context));
            holder.eventTimeSpan.setText(dateString);
        }

        holder.itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return eventCalendarItems.size();
    }

    /**
     * Method to replace the list with
     * @param eventCalendarItems The new list of events
     */
    public void replaceList(ArrayList<SCFEventCalendar> eventCalendarItems) {
        this.eventCalendarItems = eventCalendarItems;
        // notifyDataSetChanged rebinds all rows, since no per-item changes are worked out between
        // the old and new list.
        notifyDataSetChanged();
    }

    /**
     * Get the current list
     * @return The current list of events
     */
    public ArrayList<SCFEventCalendar> getList() {
        return this.eventCalendarItems;
    }

    /**
     * Class to handle the ViewHolder
     */
    static public class EventCalendarViewHolder extends RecyclerView.ViewHolder {

        /*
         * Widgets
         */
        public LinearLayout container;

        public TextView title;
        public TextView eventTimeSpan;

        public LinearLayout llEventDate;

        public ImageView image;

        public ProgressBar loadingSpinner;

        /**
         * Constructor
         *
         * @param itemView The view that holds the item
         */
        public EventCalendarViewHolder(View itemView) {
            super(itemView);
            // Every widget is looked up once when the holder is created. The ids come from the
            // event_calendar_item layout inflated in onCreateViewHolder.
            this.container = (LinearLayout) itemView.findViewById(R.id.card_view_container);

            this.title = (TextView) itemView.findViewById(R.id.news_title);
            this.eventTimeSpan = (TextView) itemView.findViewById(R.id.tv_third_item);

            this.image = (ImageView) itemView.findViewById(R.id.news_image);

            this.loadingSpinner = (ProgressBar) itemView.findViewById(R.id.loading_spinner);

            this.llEventDate = (LinearLayout) itemView.findViewById(R.id.ll_event_date);
        }
    }

}
