/*
 * Shows a list of SCFSurvey objects as RecyclerView rows and passes clicks back by position. Each
 * row's title and description come from the popup or welcome texts, depending on the survey type.
 * Completed surveys get a grey, unclickable row; other rows keep their layout background and
 * report clicks to the one listener set through addOnSurveyClickListener. The holder finds its
 * views and applies fonts once, and onBindViewHolder refills them on each reuse.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.survey.SCFSurvey;
import com.velsazo.framework.survey.SCFSurveyConstants;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

/**
 * The RecyclerView Adapter for surveys
 */

public class SurveyChooserAdapter extends RecyclerView.Adapter<SurveyChooserAdapter.SurveyViewHolder> {

    /**
     * Null until addOnSurveyClickListener is called; a later call replaces the earlier listener,
     * and clicks with no listener do nothing.
     */
    private OnSurveyClickListener mListener;
    /**
     * The constructor stores the caller's list itself, so getItemCount and binding read whatever
     * that list holds at the time.
     */
    private ArrayList<SCFSurvey> mSurveys;

    public SurveyChooserAdapter(ArrayList<SCFSurvey> mSurveys) {
        this.mSurveys = mSurveys;
    }

    public interface OnSurveyClickListener {
        void OnSurveyClick(int position);
    }

    public void addOnSurveyClickListener(OnSurveyClickListener listener){
        mListener = listener;
    }

    @Override
    public SurveyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creates new views
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_survey_chooser_list_item, parent, false);
        return new SurveyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SurveyViewHolder holder, final int position) {
        // - get data from your items at 'position'
        // - replace the contents of the views with that items data
        SCFSurvey survey = mSurveys.get(position);

        // Only these two type ids set text; for any other type a recycled holder keeps the text
        // from its previous binding.
        switch (survey.getSurveyTypeId()) {
            case SCFSurveyConstants.SURVEY_FEEDBACK:
                holder.tvSurveyTitle.setText(survey.getPopupTitle());
                holder.tvSurveyDescription.setText(survey.getPopupDescription());
                break;
            case SCFSurveyConstants.SURVEY_SURVEY:
                holder.tvSurveyTitle.setText(survey.getWelcomeTitle());
                holder.tvSurveyDescription.setText(survey.getWelcomeDescription());
                break;
        }

        // Both branches set the background and the click listener, because a reused holder may
        // still carry the grey background or a listener from an earlier survey.
        if (survey.getState() != SCFSurvey.State.COMPLETED) {
            ViewCompat.setBackground(holder.llListItem, holder.mDefaultBackground);
            holder.llListItem.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(mListener != null)
                    {
                        // The position is fixed when the row is bound, not read again at click
                        // time.
                        mListener.OnSurveyClick(position);
                    }
                }
            });
        } else {
            holder.llListItem.setOnClickListener(null);
            ViewCompat.setBackground(holder.llListItem, new ColorDrawable(ContextCompat.getColor(holder.itemView.getContext(), (R.color.light_grey))));
        }
    }

    @Override
    public int getItemCount() {
        return mSurveys.size();
    }

    public class SurveyViewHolder extends RecyclerView.ViewHolder {

        TextView tvSurveyTitle;
        TextView tvSurveyDescription;
        LinearLayout llListItem;
        Drawable mDefaultBackground;

        public SurveyViewHolder(View v) {
            super(v);
            tvSurveyTitle = (TextView) v.findViewById(R.id.tv_survey_title);
            tvSurveyDescription = (TextView) v.findViewById(R.id.tv_survey_date);
            llListItem = (LinearLayout) v.findViewById(R.id.ll_survey_chooser_list_item);
            // Read here, before any binding changes it, so it is the layout's own background,
            // which later restores rows of surveys that are not completed.
            mDefaultBackground = llListItem.getBackground();

            tvSurveyDescription.setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, v.getContext()));
            tvSurveyTitle.setTypeface(SCFFontCache.getFromResourceId(R.string.font_heading, v.getContext()));
        }
    }
}
