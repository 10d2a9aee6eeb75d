/*
 * Lists timetable search results by name, each row with an add-subscription button. The button
 * shows only when adding is enabled and the result has no timetable options. The button's handler
 * either opens the timetable options fragment in the activity's container or asks the
 * SearchController, through a confirmation dialog, to add the subscription.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.UI.Dialogs;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.fragments.SearchController;
import com.velsazo.mijnstucommapp.controller.fragments.TimetableSearchWizardOptionsFragment;

import java.util.ArrayList;

public class SearchResultAdapter extends ArrayAdapter<SCFSearchResult> {

    /**
     * Despite its name, this holds the SearchController that the confirmation dialog receives.
     */
    private SearchController fragment;
    private boolean addSubscriptionEnabled;

    public SearchResultAdapter(Context context, ArrayList<SCFSearchResult> searchResults, SearchController searchController, boolean addSubscriptionEnabled) {
        super(context, 0, searchResults);

        this.addSubscriptionEnabled = addSubscriptionEnabled;
        this.fragment = searchController;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final SCFSearchResult searchResult = getItem(position);
        ViewHolder holder;

        // Only newly inflated rows create the holder and set the heading font. The holder keeps
        // the name view only.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_result_list_row, parent, false);

            Typeface headingFont = SCFFontCache.getFromResourceId(R.string.font_heading,getContext());

            holder = new ViewHolder();
            holder.longName = convertView.findViewById(R.id.search_result_list_row_description);
            holder.longName.setTypeface(headingFont);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.longName.setText(searchResult.getName());

        // The button is looked up on every call, and its listener is replaced each time, so a
        // recycled row acts on its current result rather than an earlier one.
        ImageButton button = (ImageButton) convertView.findViewById(R.id.add_subscription);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(searchResult.hasTimetableOptions()){
                    //Open new fragment with options
                    DefaultActivity ca = (DefaultActivity) getContext();
                    FragmentManager fm = ca.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    TimetableSearchWizardOptionsFragment fragment = new TimetableSearchWizardOptionsFragment();
                    fragment.setSearchResult(searchResult);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Replaces whatever is in the container. addToBackStack lets the back button
                    // return to the search list.
                    fragmentTransaction.replace(R.id.container, fragment, "searchWizardTimeTableOptionsFragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                else{
                    // Adding the subscription is left to the dialog and the SearchController.
                    Dialogs.showDialogConfirmAddSubscription(fragment, searchResult);
                }
            }
        });

        // Visibility is set on every call because a recycled row may still carry the previous
        // result's state.
        if (!addSubscriptionEnabled || searchResult.hasTimetableOptions()){
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView longName;
    }
}
