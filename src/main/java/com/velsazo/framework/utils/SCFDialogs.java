/*
 * A lazily created singleton that shows app-level dialogs: an app-not-found prompt that opens a
 * store listing, a single-button message, and a feedback survey dialog. The survey dialog is kept
 * in a field so a new request is ignored while the previous one is still visible. The feedback
 * buttons broadcast an Intent with the caller's action and a "button" extra of 0, 1 or 2, the same
 * codes SCFDialog.styleForFeedback sends.
 */
package com.velsazo.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velsazo.framework.R;

public class SCFDialogs {

    private static SCFDialogs sSCFDialogs;

    /**
     * Synchronized so two threads calling at once cannot both see null and create separate
     * instances.
     */
    public static synchronized SCFDialogs getInstance() {
        if (sSCFDialogs == null) {
            sSCFDialogs = new SCFDialogs();
        }
        return sSCFDialogs;
    }

    /**
     * The last survey dialog built, read by showFeedbackPopup to tell whether one is still on
     * screen.
     */
    private SCFDynamicDialog mSurveyDialog;

    public void showAppNotFoundDialog(final Context context, final String packageName) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_app_not_found_title)
                .setMessage(R.string.dialog_app_not_found_message)
                .setPositiveButton(R.string.dialog_app_not_found_postive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openPlayStore(context, packageName);
                    }
                })
                .setNegativeButton(R.string.dialog_app_not_found_negative_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Appends packageName to the local store URL prefix first and, when no activity handles that,
     * retries with the remote prefix. The fallback call sits outside the try, so a second
     * ActivityNotFoundException reaches the caller.
     */
    private void openPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.local_google_play_prefix_url) + packageName)));

        } catch (ActivityNotFoundException anfe) {
            // no store app installed, fall back to the web store
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.remote_google_play_prefix_url) + packageName)));
        }
    }

    /**
     * Shown under the tag "status_dialog" with one button labelled by the platform's yes string.
     */
    public void showDialogMessage(Activity callingActivity, String title, String message) {
        new SCFDynamicDialog.Builder()
                .setTitle(title)
                .setDescription(message)
                .setPositiveButton(callingActivity.getString(android.R.string.yes))
                .build()
                .show(callingActivity.getFragmentManager(), "status_dialog");
    }

    /**
     * A dialog is built from the new arguments when none exists or the last one is not visible;
     * while one is visible the call returns early and the new title and text are dropped.
     */
    public void showFeedbackPopup(Activity callingActivity, int id, String title, String desc, String intentString) {
        if(mSurveyDialog == null) {
            mSurveyDialog = generateSurveyDialog(callingActivity, id, title, desc, intentString);
        }
        else if(! mSurveyDialog.isVisible()) {
            mSurveyDialog = generateSurveyDialog(callingActivity, id, title, desc, intentString);
        }
        else {
            return;
        }
        mSurveyDialog.show(callingActivity.getFragmentManager(),"feedback_dialog");
    }

    /**
     * One Intent with action intentString is shared by all three listeners, and each click
     * overwrites its "button" extra before broadcasting. The negative button carries the yes label
     * with code 0, the neutral one later with 1, and the positive one the no label with 2.
     */
    private SCFDynamicDialog generateSurveyDialog(final Activity callingActivity, int id, String title, String desc, String intentString) {

        final Intent intent = new Intent();
        intent.setAction(intentString);

        return new SCFDynamicDialog.Builder()
                .setTitle(title)
                .setDescription(desc)
                .setHeader(id, R.drawable.ic_notifications)
                .setCancelable(false)
                .setNegativeButton(callingActivity.getString(R.string.dialog_feedback_yes), new SCFDynamicDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(View view, String action) {

                        intent.putExtra("button", 0);
                        callingActivity.sendBroadcast(intent);
                    }
                })
                .setNeutralButton(callingActivity.getString(R.string.dialog_feedback_later), new SCFDynamicDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(View view, String action) {
                        intent.putExtra("button", 1);
                        callingActivity.sendBroadcast(intent);
                    }
                })
                .setPositiveButton(callingActivity.getString(R.string.dialog_feedback_no), new SCFDynamicDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(View view, String action) {
                        intent.putExtra("button", 2);
                        callingActivity.sendBroadcast(intent);
                    }
                })
                .build();
    }
}
