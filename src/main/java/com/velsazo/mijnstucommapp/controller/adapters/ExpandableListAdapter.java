/*
 * Adapts a list of days (groups) and their events (children) to an ExpandableListView timetable.
 * When public transport is enabled, every non-empty day gets an extra first child with its own row
 * layout, and the event children shift down by one. Event row text comes either from fixed event
 * fields or from three keys in a string-array resource. Group 6 can be shown as an "in
 * consultation" bucket, controlled by a boolean resource. Each group view expands its own group as
 * it is built, and days without events render an empty layout instead of a header.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.timetable.SCFDay;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.utils.SCFListOrderingUtils;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    // Values
    public static final int VIEW_TYPE_NORMAL = 0;
    /**
     * getChildTypeCount returns 2 to match these two child view types.
     */
    public static final int VIEW_TYPE_PUBLIC_TRANSPORT = 1;


    // Private objects
    private Context context;
    /**
     * Held by reference: add appends to the caller's list, and addAll swaps in a new one.
     */
    private ArrayList<SCFDay> dayList;
    private boolean isPublicTransportEnabled;
    /**
     * On the dashboard, headers say today or tomorrow instead of the weekday name.
     */
    private boolean onDashboard;

    public ExpandableListAdapter(Context context, ArrayList<SCFDay> dayList, boolean onDashboard, boolean isPublicTransportEnabled) {
        this.context = context;
        this.dayList = dayList;
        this.onDashboard = onDashboard;
        this.isPublicTransportEnabled = isPublicTransportEnabled;
    }

    public ExpandableListAdapter(Context context, ArrayList<SCFDay> dayList) {
       this(context, dayList, false, false);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With transport enabled, child 0 is the transport row and has no event here. Events start
        // at child 1, so for example childPosition 3 reads event index 2.
        if (isPublicTransportEnabled) {
            return dayList.get(groupPosition).getDayEventList().get(childPosition - 1);
        } else {
            return dayList.get(groupPosition).getDayEventList().get(childPosition);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Only the first child of a day is the transport row, and only when transport is enabled.
        return (isPublicTransportEnabled && childPosition == 0) ? VIEW_TYPE_PUBLIC_TRANSPORT : VIEW_TYPE_NORMAL;
    }

    /**
     * A new row is inflated to match the child type. A recycled row is routed by its holder tag,
     * and each setup method re-inflates when the recycled kind does not match the type this
     * position needs. A tag of neither kind yields null.
     */
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (getChildType(groupPosition, childPosition) != VIEW_TYPE_PUBLIC_TRANSPORT) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timetable_list_row, null);
                convertView.setTag(new ViewHolder(convertView));
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timetable_public_transport_row, null);
                convertView.setTag(new PublicTransportViewHolder());
            }
        }

        if (convertView.getTag() instanceof PublicTransportViewHolder) {
            return setupPublicTransportChildView(convertView, childPosition, groupPosition);
        } else if (convertView.getTag() instanceof ViewHolder) {
            return setupNormalChildView(convertView, childPosition, groupPosition);
        }

        return null;
    }

    /**
     * The transport row binds no data and is returned unchanged. If this position needs a normal
     * row, a fresh one is inflated and handed to setupNormalChildView.
     */
    private View setupPublicTransportChildView(View convertView, int childPosition, int groupPosition) {
        if (getChildType(groupPosition, childPosition) != ExpandableListAdapter.VIEW_TYPE_PUBLIC_TRANSPORT) {
            convertView = LayoutInflater.from(convertView.getContext()).inflate(R.layout.timetable_list_row, null);
            convertView.setTag(new ViewHolder(convertView));
            return setupNormalChildView(convertView, childPosition, groupPosition);
        }

        return convertView;
    }

    /**
     * The two setup methods can hand off to each other at most once, because the freshly inflated
     * view always matches the required type.
     */
    private View setupNormalChildView(View convertView, int childPosition, int groupPosition) {
        if (getChildType(groupPosition, childPosition) != VIEW_TYPE_NORMAL) {
            convertView = LayoutInflater.from(convertView.getContext()).inflate(R.layout.timetable_public_transport_row, null);
            convertView.setTag(new PublicTransportViewHolder());
            return setupPublicTransportChildView(convertView, childPosition, groupPosition);
        }

        SCFEvent event = (SCFEvent) getChild(groupPosition, childPosition);

        ViewHolder viewHolder = ((ViewHolder) convertView.getTag());

        // The array must hold exactly three lookup keys, for name, time and location in that
        // order. Any other length falls back to the fixed fields.
        String[] lookup = context.getResources().getStringArray(R.array.listview_event_visibility);
        if (lookup == null || lookup.length != 3) { // Default if no array is found
            viewHolder.longName.setText(event.getNameLong());

            String text = "";
            // The seventh group, at index 6, shows a fixed consultation label instead of a time
            // range when wants_in_consultation is true.
            if (groupPosition == 6 && context.getResources().getBoolean(R.bool.wants_in_consultation)) {
                text = context.getString(R.string.time_in_consultation);
            } else {
                text = event.getStartTime() + " - " + event.getEndTime();
            }

            viewHolder.date.setText(text);
            viewHolder.location.setText(event.getLocations());
        } else {
            viewHolder.longName.setText(SCFListOrderingUtils.lookupEventItem(lookup[0], event));

            if (groupPosition == 6 && context.getResources().getBoolean(R.bool.wants_in_consultation)) {
                viewHolder.date.setText(context.getString(R.string.time_in_consultation));
            } else {
                viewHolder.date.setText(SCFListOrderingUtils.lookupEventItem(lookup[1], event));
            }

            viewHolder.location.setText(SCFListOrderingUtils.lookupEventItem(lookup[2], event));
        }

        // The highlight bar and the margin view exclude each other, so highlighted and normal rows
        // keep the same width.
        viewHolder.llHighlighted.setVisibility(event.isHighlighted() ? View.VISIBLE : View.GONE);
        viewHolder.marginView.setVisibility(event.isHighlighted() ? View.GONE : View.VISIBLE);
        convertView.setTag(viewHolder);

        return convertView;
    }

    /**
     * Returns null for positions past the end of the list.
     */
    public Object getGroup(int groupPosition) {
        if (groupPosition >= dayList.size()) {
            return null;
        }
        return dayList.get(groupPosition);
    }

    /**
     * Returns the day's first event. It does not add the transport offset.
     */
    public SCFEvent getPublictransportInfo(int groupPosition) {
        return (SCFEvent) dayList.get(groupPosition).getDayEventList().get(0);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null or empty event list counts as zero children even with transport on, so empty days
        // never get a transport row. For example, 4 events with transport enabled gives 5
        // children.
        if (dayList.get(groupPosition).getDayEventList() == null) {
            return 0;
        } else if (dayList.get(groupPosition).getDayEventList().size() == 0) {
            return 0;
        } else if (isPublicTransportEnabled) {
            return dayList.get(groupPosition).getDayEventList().size() + 1;
        }
        return dayList.get(groupPosition).getDayEventList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The second condition holds for every non-empty group, so its header is always newly
     * inflated. After binding, the group is expanded on the parent ExpandableListView, which means
     * parent must be one.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View groupView, ViewGroup parent) {
        SCFDay dayObj = (SCFDay) getGroup(groupPosition);
        String date = dayObj.getStringDate();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (getChildrenCount(groupPosition) == 0) {
            groupView = inflater.inflate(R.layout.empty_layout, null);
        } else if (groupView == null || getChildrenCount(groupPosition) > 0) {
            groupView = inflater.inflate(R.layout.list_group, null);

            TextView dateTxt = (TextView) groupView.findViewById(R.id.headerWeekDay);
            TextView dateTxt2 = (TextView) groupView.findViewById(R.id.headerWeekDate);

            String txt;
            Typeface typeface;

            // The label is chosen in priority order: the consultation group (with the date
            // cleared), then today in bold, then tomorrow only on the dashboard, then the weekday
            // name.
            if (groupPosition == 6 && context.getResources().getBoolean(R.bool.wants_in_consultation)) {
                txt = context.getResources().getString(R.string.in_consultation);
                typeface = SCFFontCache.getFromResourceId(R.string.font_main_bold, context);
                date = "";
            } else if (DateUtils.isToday(dayObj.getDate().getTime())) {
                typeface = SCFFontCache.getFromResourceId(R.string.font_main_bold, context);
                txt = onDashboard ? context.getResources().getString(R.string.today) : dayObj.getDay();
            } else if (DateUtils.isToday(dayObj.getDate().getTime() - DateUtils.DAY_IN_MILLIS) && onDashboard) {
                typeface = SCFFontCache.getFromResourceId(R.string.font_main, context);
                txt = context.getResources().getString(R.string.tomorrow);
            } else {
                typeface = SCFFontCache.getFromResourceId(R.string.font_main, context);
                txt = dayObj.getDay();
            }

            dateTxt.setTypeface(typeface);
            dateTxt2.setTypeface(typeface);
            dateTxt.setText(txt);
            dateTxt2.setText(date);
        }
        ((ExpandableListView) parent).expandGroup(groupPosition);


        return groupView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * The context is used for resources, fonts and the group inflater, so replacing it affects
     * every later bind.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Replaces both the context and the day list. No change notification is sent here.
     */
    public void addAll(Context activity, ArrayList<SCFDay> dayList) {
        this.context = activity;
        this.dayList = dayList;
    }

    public void add(SCFDay dayObj) {
        dayList.add(dayObj);
    }

    /**
     * Counts the flat rows above group position: each non-empty group adds one header row plus its
     * children, and empty groups add nothing. Positions outside 0 to 5 become 0. For example, if
     * groups 0 and 1 have 2 and 0 children, position 2 gives (1+2)+0 = 3.
     */
    public int getChildPosition(int position) {
        if (position <= -1 || position >= 6) {
            position = 0;
        }

        int extra = 0;

        for (int i = 0; i < position; i++) {
            if (getChildrenCount(i) > 0) {
                extra += 1;
            }

            extra += getChildrenCount(i);
        }
        return extra;
    }

    @Override
    public int getGroupCount() {
        // A null day list yields no groups.
        return dayList == null ? 0 : dayList.size();
    }

    /**
     * Marker tag only: it tells getChildView that a recycled row is the transport layout.
     */
    private static class PublicTransportViewHolder {
    }

    /**
     * The fonts are applied once when the holder is created, so recycled rows keep them without
     * setting them again.
     */
    private static class ViewHolder {

        public TextView longName;
        public TextView date;
        public TextView location;

        private LinearLayout llHighlighted;
        private View marginView;

        private ViewHolder(View view){
            Typeface boldTypeface = SCFFontCache.getFromResourceId(R.string.font_heading, view.getContext());
            Typeface normalTypeFace = SCFFontCache.getFromResourceId(R.string.font_main, view.getContext());

            this.longName = (TextView) view.findViewById(R.id.timetable_list_row_name);
            this.longName.setTypeface(boldTypeface);
            this.date = (TextView) view.findViewById(R.id.timetable_list_row_time);
            this.date.setTypeface(normalTypeFace);
            this.location = (TextView) view.findViewById(R.id.timetable_list_row_room);
            this.location.setTypeface(normalTypeFace);

            this.llHighlighted = (LinearLayout) view.findViewById(R.id.ll_timetable_hightlight);
            this.marginView = view.findViewById(R.id.timetable_margin_view);
        }
    }
}
