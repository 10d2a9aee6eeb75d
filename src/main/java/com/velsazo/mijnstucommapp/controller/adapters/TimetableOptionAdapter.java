package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.timetable.SCFTimetableOption;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.UI.Dialogs;
import com.velsazo.mijnstucommapp.controller.fragments.SubscriptionsDetailFragment;

import java.util.ArrayList;

/**
 * Lists timetable options, each with a checkbox. The check state is kept per position in
 * checkedPositions, apart from the recycled row views.
 */
public class TimetableOptionAdapter extends ArrayAdapter<SCFTimetableOption> {
    private SubscriptionsDetailFragment parentFragment;
    //holds the checked state of the checkbox at each position
    private ArrayList<Boolean> checkedPositions = new ArrayList<>();

    private boolean editSubscriptions = false;
    private ArrayList<SCFTimetableOption> initOptions;
    private ArrayList<SCFTimetableOption> options;

    /**
     * Every position starts unchecked. checkedPositions must stay as long as the list, because
     * getView reads it by position.
     */
    public TimetableOptionAdapter(Context context, ArrayList<SCFTimetableOption> subscriptions) {
        super(context, 0, subscriptions);

        //init first Arraylist with all unchecked options
        for (int i = 0; i < subscriptions.size(); i++) {
            checkedPositions.add(i, false);

        }
    }

    /**
     * Only this constructor sets initOptions and options, and notifyCheckedPositions reads both
     * when edit is true.
     */
    public TimetableOptionAdapter(Context context, ArrayList<SCFTimetableOption> subscriptions, boolean edit, ArrayList<SCFTimetableOption> selectedSubscriptions) {
      this(context, subscriptions);
        this.editSubscriptions = edit;
        this.initOptions = selectedSubscriptions;
        this.options = subscriptions;

    }

    public void setParentFragment(SubscriptionsDetailFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SCFTimetableOption event = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            // Create a holder
            viewHolder = new ViewHolder();

            // Get the font from the cache
            Typeface heading = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.timetable_option_list_row, parent, false);

            // Lookup view for populating data
            viewHolder.title = (TextView) convertView.findViewById(R.id.timetable_option_name);
            viewHolder.title.setTypeface(heading);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.timetable_option_checkbox);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind before setChecked, so a recycled checkbox writes
        // to this position and not to the one it showed before.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkedPositions.set(position, b);
                // When no box is left checked, the removal dialog is shown, but only if a parent
                // fragment was set.
                if (getAllFalse()) {
                    if (parentFragment != null) {
                        Dialogs.showDialogConfirmRemoveSubscription(parentFragment, parentFragment.getSubscription().getName());
                    }
                }

            }
        });
        viewHolder.checkBox.setChecked(checkedPositions.get(position));

        // Populate the data into the template view using the data object
        viewHolder.title.setText(event.getName());

        // Cache the viewHolder object inside the view
        convertView.setTag(viewHolder);

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Returns true when no position is checked, and also when the list is empty.
     */
    public boolean getAllFalse() {
        for (boolean tempBool: checkedPositions) {
            if (tempBool) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds checkedPositions to the current item count with every position unchecked. In edit
     * mode it then checks the preselected options.
     */
    public void notifyCheckedPositions() {
        int prevCount = getCount();
        // rebuild the list from scratch with all options unchecked
        checkedPositions.clear();
        for (int i = 0; i < prevCount; i++) {
            checkedPositions.add(i, false);

        }

        if (editSubscriptions){
            for (int i = 0; i < prevCount; i++){
                // An empty selection checks every option; for example, 3 options with none
                // selected give [true, true, true].
                if (!initOptions.isEmpty()){
                    for (int j = 0 ; j < initOptions.size(); j++){
                        // Options are matched by id, and the first match ends the search.
                        if (options.get(i).getId().equals(initOptions.get(j).getId())){
                            checkedPositions.set(i,true);
                            break;
                        }
                    }
                }
                else
                    checkedPositions.set(i,true);
            }
        }

    }

    /**
     * Returns the adapter's own list, so changes made through it affect what the rows show.
     */
    public ArrayList<Boolean> getCheckedPositions() {
        return checkedPositions;
    }

    private static class ViewHolder {
        public TextView title;
        public CheckBox checkBox;
    }
}
