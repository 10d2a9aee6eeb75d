/*
 * Binds attendance entries to list rows that show a capitalized description, an optional date line
 * and a status icon tinted by type. Which parts of the date line appear depends on four flags read
 * once in the constructor from the attendance module configuration, so a configuration change
 * takes effect only for a new adapter. The list is held by reference, and replaceData swaps it and
 * refreshes the view.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.framework.attendance.SCFAttendanceInfo;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;

import java.util.List;

import org.joda.time.DateTime;

/**
 * List of Attendance Items
 */
public class AttendanceItemAdapter extends RecyclerView.Adapter<AttendanceItemAdapter.ViewHolder> {

    private List<SCFAttendanceInfo> attendanceItems;
    private Context context;
    private boolean enableStartDate, enableStartTime, enableEndDate, enableEndTime;

    /**
     * @param context         to recreate the views
     * @param attendanceItems list of Attendance Items to display
     */
    public AttendanceItemAdapter(Context context, List<SCFAttendanceInfo> attendanceItems) {
        setList(attendanceItems);
        this.context = context;
        // Each flag comes from the module_attendance settings through a visibility-aware boolean
        // lookup, and formatDateText reads them for every row.
        SCFModule module = SCFConfigHandler.getInstance().getModule("module_attendance");
        enableStartDate = SCFAttributeUtils.getBooleanWithVisibilityCheck(module, "enable_start_date");
        enableStartTime = SCFAttributeUtils.getBooleanWithVisibilityCheck(module, "enable_start_time");
        enableEndDate = SCFAttributeUtils.getBooleanWithVisibilityCheck(module, "enable_end_date");
        enableEndTime = SCFAttributeUtils.getBooleanWithVisibilityCheck(module, "enable_end_time");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SCFAttendanceInfo item = getItem(position);
        String itemDescription = item.getDescription();
        // Upper-cases only the first character, so "late" becomes "Late"; a null or empty
        // description becomes an empty title.
        if (itemDescription != null && !itemDescription.isEmpty() && itemDescription.length() >= 1) {
            itemDescription = itemDescription.substring(0, 1).toUpperCase() + itemDescription.substring(1);
        }
        else {
            itemDescription = "";
        }
        String datesDescription = formatDateText(item.getStartDate(), item.getEndDate());

        // When start dates are disabled, formatDateText yields nothing, and the date line is then
        // removed from the layout rather than left blank.
        if(datesDescription.isEmpty()) {
            holder.tvAttendanceItemDate.setVisibility(View.GONE);
        }
        else {
            holder.tvAttendanceItemDate.setVisibility(View.VISIBLE);
            holder.tvAttendanceItemDate.setText(datesDescription);
        }

        holder.tvAttendanceItemTitle.setText(itemDescription);
        Drawable statusDrawable = ContextCompat.getDrawable(context, R.drawable.attendance_item_status);
        // Types up to 1 get the authorized color and every type above 1 gets the unauthorized one;
        // SRC_IN tinting keeps the drawable's shape and replaces its color.
        int color = item.getType() > 1 ? ContextCompat.getColor(context, R.color.attendance_unauthorized) : ContextCompat.getColor(context, R.color.attendance_authorized);
        statusDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        holder.ivAttendanceItemStatus.setImageDrawable(statusDrawable);
    }

    private String formatDateText(DateTime startDate, DateTime endDate) {
        // The branches are tried in order: start date off gives no text; start time off gives the
        // date only; end date or end time off gives the date and start time; the same calendar day
        // gives the date, start time and end time; otherwise the text shows the start and end
        // dates. endDate is read only in the last two cases, so with all flags on, 9:00 to 10:30
        // on one day uses the at-from-to string.
        if(enableStartDate) {
            if(!enableStartTime) {
                return String.format(context.getString(R.string.attendance_time_at), SCFDateTimePrinter.dateTimeToDateString(startDate));
            }
            if(!enableEndDate || !enableEndTime) {
                return String.format(context.getString(R.string.attendance_time_at_from), SCFDateTimePrinter.dateTimeToDateString(startDate), SCFDateTimePrinter.dateTimeToTimeString(startDate));
            }
            // Only calendar dates are compared through toLocalDate, so two times on the same day
            // never reach the date-range branch.
            if(startDate.toLocalDate().equals(endDate.toLocalDate())) {
                return String.format(context.getString(R.string.attendance_time_at_from_to), SCFDateTimePrinter.dateTimeToDateString(startDate), SCFDateTimePrinter.dateTimeToTimeString(startDate), SCFDateTimePrinter.dateTimeToTimeString(endDate));
            }
            return String.format(context.getString(R.string.attendance_time_from_to), SCFDateTimePrinter.dateTimeToDateString(startDate), SCFDateTimePrinter.dateTimeToDateString(endDate));
        }

        return "";
    }

    /**
     * Add a list of Attendance Items to the AttendanceItemAdapter
     *
     * @param items list of Attendance Items
     */
    public void setList(List<SCFAttendanceInfo> items) {
        // Keeps the caller's list itself, so later changes to that list show up at the next bind;
        // this method alone does not notify the RecyclerView.
        attendanceItems = items;
    }

    @Override
    public int getItemCount() {
        return attendanceItems.size();
    }

    /**
     * Get the Attendance Item on given position in attendanceItems list
     *
     * @param position to search for a AttendanceItem in the list
     * @return the Attendance Item at the given position
     */
    public SCFAttendanceInfo getItem(int position) {
        return attendanceItems.get(position);
    }

    /**
     * Replaces the displayed attendance items and refreshes the list.
     *
     * @param attendanceInfo new list of Attendance Items
     */
    public void replaceData(List<SCFAttendanceInfo> attendanceInfo) {
        setList(attendanceInfo);
        // Needed after setList so that the RecyclerView rebinds every row against the new list.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivAttendanceItemStatus;
        private TextView tvAttendanceItemTitle;
        private TextView tvAttendanceItemDate;

        /**
         * Looks up the three views once per inflated row, so binding only has to set their
         * content.
         */
        public ViewHolder(View view) {
            super(view);
            ivAttendanceItemStatus = (ImageView) view.findViewById(R.id.ivAttendanceItemStatus);
            tvAttendanceItemTitle = (TextView) view.findViewById(R.id.tvAttendanceItemTitle);
            tvAttendanceItemDate = (TextView) view.findViewById(R.id.tvAttendanceItemDate);
        }
    }
}
