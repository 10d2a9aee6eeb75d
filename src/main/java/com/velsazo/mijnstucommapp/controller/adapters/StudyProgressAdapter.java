/*
 * Fills a ListView with study progress entries, each row showing a name, a points text and a study
 * programme. A new row is inflated only when no recycled view is offered. Fonts and view lookups
 * are applied then and stored in a ViewHolder tag, so later binds just set the text.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.studyprogress.SCFStudyProgress;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

public class StudyProgressAdapter extends ArrayAdapter<SCFStudyProgress> {

	/**
	 * Caches the row's three TextViews, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView longName;
		public TextView date;
		public TextView academy;
	}

    public StudyProgressAdapter(Context context, ArrayList<SCFStudyProgress> study_program) {
       // Resource id 0 is passed because getView always inflates its own row layout.
       super(context, 0, study_program);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       // Get the data item for this position
       SCFStudyProgress studyProgress = getItem(position);
       // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder holder;
       // A null convertView means no row to recycle. Typefaces set here stay on the view for every
       // later reuse.
       if (convertView == null) {
		   convertView = LayoutInflater.from(getContext()).inflate(R.layout.study_progress_list_row, parent, false);

		   Typeface fontNameHeading = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
		   Typeface fontMain = SCFFontCache.getFromResourceId(R.string.font_main, getContext());

		   holder = new ViewHolder();
		   holder.longName = (TextView) convertView.findViewById(R.id.study_progress_list_row_name);
		   holder.longName.setTypeface(fontNameHeading);
		   holder.date = (TextView) convertView.findViewById(R.id.study_progress_list_row_dates);
		   holder.date.setTypeface(fontMain);
		   holder.academy = (TextView) convertView.findViewById(R.id.study_progress_list_row_academy);
		   holder.academy.setTypeface(fontMain);

		   convertView.setTag(holder);
	   }
	   else
	   {
		   // The tag was set when this row was first inflated.
		   holder = (ViewHolder) convertView.getTag();
	   }


		holder.longName.setText(studyProgress.getName());
		// The date view receives the entry's points text.
		holder.date.setText(studyProgress.getPoints());
		holder.academy.setText(studyProgress.getStudyProgram());
		// Return the completed view to render on screen
		return convertView;
   }
}
