/*
 * A title-less Dialog whose upper frame is tinted with the configured primary color and then
 * filled by one of two styling methods. styleForFeedback wires three buttons that each broadcast
 * one Intent with a "button" extra of 0, 1 or 2 and dismiss the dialog, while styleForStudySuccess
 * shows an icon with a single dismiss button. An Intent stored through setIntent replaces the one
 * passed to styleForFeedback, but only if setIntent is called before styling, since the choice is
 * captured then.
 */
package com.velsazo.framework.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsazo.framework.R;
import com.velsazo.framework.storage.SCFFileLocalStorage;

public class SCFDialog extends Dialog {

    private Intent intent;

    public SCFDialog(Context context) {
        this(context, true);
    }

    /**
     * requestWindowFeature has to run before setContentView, because Android rejects window
     * features once content is added. The one flag controls both back-key and outside-touch
     * cancelling. Color.parseColor throws IllegalArgumentException when the configured primary
     * string is not a recognised color.
     */
    public SCFDialog(Context context, boolean isCancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_layout_new);
        this.setCanceledOnTouchOutside(isCancelable);
        this.setCancelable(isCancelable);

        LinearLayout upperFrame = findViewById(R.id.dialog_upper_frame);
        upperFrame.setBackgroundColor(Color.parseColor(SCFFileLocalStorage.getInstance().getConfig().getSettings().getPrimary()));
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * All three listeners share the single Intent i, so each click overwrites the same "button"
     * extra before broadcasting.
     */
    public void styleForFeedback(String title, String desc, final Intent intent) {
        // a previously set intent takes precedence over the given one
        final Intent i = this.intent != null ? this.intent : intent;
        ((TextView)findViewById(R.id.dialog_title)).setText(title);
        ((TextView)findViewById(R.id.dialog_desc)).setText(desc);

        Button button0 =  findViewById(R.id.button0);
        button0.setText(R.string.dialog_feedback_yes);
        button0.setTextColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i.putExtra("button", 0);
                getContext().sendBroadcast(i);
                dismiss();
            }
        });

        Button button1 =  findViewById(R.id.button1);
        button1.setText(R.string.dialog_feedback_later);
        button1.setTextColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i.putExtra("button", 1);
                getContext().sendBroadcast(i);
                dismiss();
            }
        });

        Button button2 =  findViewById(R.id.button2);
        button2.setText(R.string.dialog_feedback_no);
        button2.setTextColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i.putExtra("button", 2);
                getContext().sendBroadcast(i);
                dismiss();
            }
        });
    }

    /**
     * Only button0 is set up here; button1 and button2 keep whatever the layout defines.
     */
    public void styleForStudySuccess(String studyName, String desc, int imageId) {
        ImageView iconView = findViewById(R.id.survey_icon);
        iconView.setBackgroundResource(imageId);

        ((TextView)findViewById(R.id.dialog_title)).setText(studyName);
        ((TextView)findViewById(R.id.dialog_desc)).setText(desc);

        Button button =  findViewById(R.id.button0);
        button.setText(R.string.dialog_feedback_ok);
        button.setTextColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Defaults the icon to the open-lock drawable.
     */
    public void styleForStudySuccess(String studyName, String desc) {
        styleForStudySuccess(studyName, desc, R.drawable.ic_lock_open_black);
    }
}
