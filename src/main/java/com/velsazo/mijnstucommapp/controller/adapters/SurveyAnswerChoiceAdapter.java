package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

/**
 * The arrayadapter for the available survey answer choices.
 */

public class SurveyAnswerChoiceAdapter extends ArrayAdapter<String> {

    /**
     * Each string in the list becomes one row showing that answer text.
     */
    public SurveyAnswerChoiceAdapter(Context context, ArrayList<String> answerChoices) {
        // 0 is passed as the resource because getView inflates survey_answer_choice_list_row
        // itself.
        super(context, 0, answerChoices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String answerChoice = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Only a freshly inflated row gets a new holder and the heading font. Recycled rows get
        // both back from their tag, so the font is never set twice.
        if (convertView == null) {
            // Create a holder
            viewHolder = new ViewHolder();

            // Get the font from the cache
            Typeface heading = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_answer_choice_list_row, parent, false);

            // Lookup view for populating data
            viewHolder.title = (TextView) convertView.findViewById(R.id.choice_text);
            viewHolder.title.setTypeface(heading);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        viewHolder.title.setText(answerChoice);

        // Return the completed view to render on screen
        return convertView;
    }

    // View lookup cache
    private static class ViewHolder {
        public TextView title;
    }
}
