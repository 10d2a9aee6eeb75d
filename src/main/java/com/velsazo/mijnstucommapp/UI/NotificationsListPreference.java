/*
 * Presents the timetable notification interval setting as a list dialog, with a tinted check mark
 * beside the chosen entry instead of radio buttons. Tapping a row moves the check mark, stores the
 * entry's value under the interval preference key and shows the entry as the summary. It then
 * schedules an immediate timetable sync broadcast and closes the dialog. The adapter's rows and
 * the click handler share mArrayListChecked, which holds the check mark images created so far, so
 * a tap can hide them all before showing its own.
 */
package com.velsazo.mijnstucommapp.UI;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.receivers.TimetableSyncReceiver;

import java.util.ArrayList;
import java.util.Date;

public class NotificationsListPreference extends ListPreference {

    /**
     * Filled by TimeItemHolder. A holder is built on every getView call, so recycled rows add
     * their image again.
     */
    private ArrayList<ImageView> mArrayListChecked;

    public NotificationsListPreference(Context context) {
        super(context);

        mArrayListChecked = new ArrayList<>();

        // The entries and entry values must have matching lengths, because rows are counted from
        // the entries while setValueIndex picks from the values by the same position.
        setKey(getContext().getString(R.string.preference_key_notifications_timetable_interval));
        setEntryValues(getContext().getResources().getStringArray(R.array.notifications_timetable_values));
        setEntries(getContext().getResources().getStringArray(R.array.notifications_timetable_strings));
        setTitle(getContext().getString(R.string.settings_notifications_timetable_interval_title));
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Row clicks are handled by each row's own listener set in getView. Clearing both buttons
        // leaves tapping a row as the way to choose.
        builder.setAdapter(new PreferenceListAdapter(), this);
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View titleView = inflater.inflate(R.layout.dialog_notification_list_preference_title, null, false);
        builder.setCustomTitle(titleView);
    }

    private class PreferenceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getEntries().length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.dialog_notification_list_preference_item, parent, false);
            }

            final TimeItemHolder timeItemHolder = new TimeItemHolder(view, position);

            // findIndexOfValue returns -1 when nothing is stored yet or when the stored value is
            // not among the entry values, so in that case no row shows a check mark.
            if(position == findIndexOfValue(getValue())) {
                timeItemHolder.mIvChecked.setVisibility(View.VISIBLE);
            }
            else{
                timeItemHolder.mIvChecked.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the check mark on every row built so far before showing this row's
                    // mark, which gives visible feedback before the dialog closes.
                    for (ImageView imageView : mArrayListChecked)
                        imageView.setVisibility(View.GONE);

                    timeItemHolder.mIvChecked.setVisibility(View.VISIBLE);
                    handleOnClick(position);
                }
            });


            return view;
        }

    }

    private void handleOnClick(int position)
    {
        // setValueIndex stores entryValues[position] and persists it under the key set in the
        // constructor.
        setSummary(getEntries()[position]);
        setValueIndex(position);

        // schedule an immediate timetable sync
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), TimetableSyncReceiver.class);
        // The fixed request code 6 with FLAG_UPDATE_CURRENT reuses one pending broadcast, so
        // repeated taps replace the alarm instead of stacking syncs. It differs from the 12-hour
        // sync's request code 5, which stays set.
        PendingIntent operation = PendingIntent.getBroadcast(getContext(), 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A trigger time of now makes the alarm due at once. RTC does not wake a sleeping device,
        // so in that case delivery waits until the device wakes.
        alarmManager.set(AlarmManager.RTC, new Date().getTime(), operation);

        getDialog().dismiss();
    }

    private class TimeItemHolder {
        ImageView mIvChecked;
        TextView mTvTitle;

        /**
         * Built afresh for every bound row. It sets the row's title and wraps the check icon with
         * DrawableCompat so that the config's primary color tint also applies on older platform
         * versions. It then registers the image in mArrayListChecked.
         */
        private TimeItemHolder(View view, int position) {
            mTvTitle = (TextView) view.findViewById(R.id.tv_notification_list_preference_item_title);
            mIvChecked = (ImageView) view.findViewById(R.id.iv_notification_list_preference_item_checked);
            mTvTitle.setText(getEntries()[position]);

            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_checked);
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, SCFConfigHandler.getInstance().getPrimaryColor());
            mIvChecked.setImageDrawable(drawable);

            mArrayListChecked.add(mIvChecked);
        }
    }
}
