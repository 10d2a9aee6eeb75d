/*
 * Handles each intent on the IntentService worker thread. It posts a feedback notification;
 * tapping it opens MainActivity marked as a survey notification. It then asks the survey helper
 * from file storage to open the survey named by the intent's survey_id extra.
 */
package com.velsazo.mijnstucommapp.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.velsazo.framework.constants.notification.NotificationConstants;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.utils.SCFRequestCodes;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.notifications.SCFNotificationBuilder;

/**
 * Shows a notification asking the user for feedback, which opens the MainActivity, and opens
 * the survey whose id is passed in the "survey_id" extra of the intent.
 */

public class NotificationService extends IntentService {

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent mainIntent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("notification_type", NotificationConstants.SURVEY);
        mainIntent.putExtras(bundle);

        // FLAG_UPDATE_CURRENT with the survey request code reuses any existing pending intent with
        // that code and replaces its extras with this bundle.
        PendingIntent resultIntent = PendingIntent.getActivity(this, SCFRequestCodes.NOTIFICATION_SURVEY, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        SCFNotificationBuilder notificationBuilder = new SCFNotificationBuilder(this);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setTitle(getResources().getString(R.string.dialog_feedback_title));
        notificationBuilder.setDescription(getResources().getString(R.string.dialog_feedback_desc));
        notificationBuilder.setContentIntent(resultIntent);

        // The fixed id 10 makes a later feedback notification replace this one instead of
        // stacking.
        notificationManager.notify(10, notificationBuilder.build());

        // A missing survey_id extra yields -1, which is still passed to openSurveyForId.
        int surveyId = intent.getIntExtra("survey_id", -1);

        SCFFileLocalStorage.getInstance().getSurveyHelper().openSurveyForId(surveyId);
    }
}
