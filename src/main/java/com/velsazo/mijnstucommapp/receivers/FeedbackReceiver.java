package com.velsazo.mijnstucommapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

/**
 *  Get the id of the feedback survey from the intent and let the activity
 *  start that survey to ask for feedback.
 */

public class FeedbackReceiver extends BroadcastReceiver {
    private MainActivity activity;

    /**
     * The receiver needs the running MainActivity, so it can only be created and registered by
     * that activity.
     */
    public FeedbackReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the "button" extra is missing, 0 is passed on as the survey id.
        int feedbackId = intent.getIntExtra("button", 0);

        activity.initSurvey(feedbackId);
    }

}
