package com.velsazo.mijnstucommapp.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.framework.utils.SCFDynamicDialog;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.callbacks.FeedbackCommentCallBack;
import com.velsazo.mijnstucommapp.controller.fragments.SearchController;
import com.velsazo.mijnstucommapp.controller.fragments.SubscriptionsDetailFragment;

/**
 * A helper class making several custom dialogs used in the entire app easily accessible.
 */
public class Dialogs {

    /**
     * Shows the dialog when a user adds a subscription.
     *
     * @param controller The SearchController showing the dialog.
     * @param searchResult The search result added as subscription.
     */
    public static void showDialogConfirmAddSubscription(final SearchController controller, final SCFSearchResult searchResult) {
        // getActivity() is null when the fragment is not attached, so in that case nothing is
        // shown.
        if (controller.isAdded()) {
            Activity activity = controller.getActivity();
            new SCFDynamicDialog.Builder()
                    .setTitle(activity.getResources().getString(R.string.dialog_add_subscription_title))
                    .setDescription(String.format(activity.getResources().getString(R.string.dialog_add_subscription_message), searchResult.getName()))
                    .setPositiveButton(activity.getString(android.R.string.yes), new SCFDynamicDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick(View v, String inputText) {
                            controller.addSubscription(searchResult);
                        }
                    })
                    .setNegativeButton(activity.getString(android.R.string.no))
                    .build().show(activity.getFragmentManager(), "dialog");
        }
    }

    /**
     * Shows a dialog to confirm if the user wants to remove the subscription.
     *
     * @param fragment The SubscriptionDetailFragment handling adding and removing.
     * @param subscriptionName The name of the subscription to show the user.
     */
    public static void showDialogConfirmRemoveSubscription(final SubscriptionsDetailFragment fragment, String subscriptionName) {
        // The fragment must be attached, because its resources and its activity's fragment manager
        // are used.
        new SCFDynamicDialog.Builder()
                .setTitle(fragment.getResources().getString(R.string.dialog_remove_subscription_title))
                .setDescription(String.format(fragment.getResources().getString(R.string.dialog_remove_subscription_message), subscriptionName))
                .setPositiveButton(fragment.getResources().getString(android.R.string.yes), new SCFDynamicDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(View v, String inputText) {
                        fragment.removeSubscription();
                    }
                })
                .setNegativeButton(fragment.getResources().getString(android.R.string.no))
                .build().show(fragment.getActivity().getFragmentManager(), "dialog");
    }

    /**
     * Shows a simple alert dialog that the user can dismiss.
     *
     * @param activity The activity in which the dialog will be shown.
     * @param title The title of the dialog.
     * @param text The text displayed in the dialog.
     */
    public static void showDialogMessage(Activity activity, String title, String text) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Shows a dialog with title and description. It also shows
     * a close option that simply shuts down the dialog.
     *
     * @param activity The activity in which the dialog will be shown.
     * @param title The title of the dialog.
     * @param text The text displayed in the dialog.
     */
    public static void showCloseDialog(Activity activity, String title, String text) {
        SCFDynamicDialog dialog = new SCFDynamicDialog.Builder()
                .setTitle(title)
                .setDescription(text)
                .setPositiveButton(activity.getString(R.string.dialog_close))
                .build();
        dialog.show(activity.getFragmentManager(), "dialog");
    }

    /**
     * Shows the generic feedback popup to a user.
     *
     * @param activity Activity that the popup will be shown from.
     * @param title Feedback popup title.
     * @param text Description for the feedback popup.
     * @param feedbackCommentCallBack Callback used to get and set the comment
     *                                and to go to the next question.
     */
    public static void showFeedbackCommentPopup(final Activity activity, String title, String text, final FeedbackCommentCallBack feedbackCommentCallBack) {
        // set up custom dialog
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);
        // The dialog cannot be closed by the back button or an outside touch. Only OK closes it,
        // so the comment is always stored before moving on.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // color the upper frame
        LinearLayout upperFrame = (LinearLayout) dialog.findViewById(R.id.dialog_upper_frame);
        // The configured primary colour must be parseable by Color.parseColor, for example
        // "#RRGGBB". Otherwise an IllegalArgumentException is thrown.
        String color = SCFFileLocalStorage.getInstance().getConfig().getSettings().getPrimary();
        upperFrame.setBackgroundColor(Color.parseColor(color));

        // set title
        TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
        tv.setText(title);

        // set description
        TextView tvDescription = (TextView) dialog.findViewById(R.id.dialog_desc);
        // text is a format string for the star count. For example, "You gave %d stars" with 4
        // gives "You gave 4 stars".
        text = String.format(text, feedbackCommentCallBack.getStarCount());
        tvDescription.setText(text);

        // set buttons
        Button buttonOK = (Button) dialog.findViewById(R.id.button0);
        buttonOK.setText(R.string.dialog_feedback_ok);
        buttonOK.setTextColor(activity.getResources().getColor(android.R.color.holo_blue_dark));

        // show feedback comment box
        View textCommentFeedback = dialog.findViewById(R.id.text_layout_feedback_comment);
        textCommentFeedback.setVisibility(View.VISIBLE);

        final EditText feedbackComments = (EditText) dialog.findViewById(R.id.feedback_comment);

        // Prefills the box with the comment the callback already holds.
        feedbackComments.setText(feedbackCommentCallBack.getComment());

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Concatenating with "" turns the Editable into a String. An empty box yields "".
                feedbackCommentCallBack.setComment(feedbackComments.getText() + "");
                feedbackCommentCallBack.goToNextQuestion();
            }
        });

        // Hiding the other two buttons leaves OK as the only button in this layout.
        Button button1 = (Button) dialog.findViewById(R.id.button1);
        button1.setVisibility(View.GONE);
        Button button2 = (Button) dialog.findViewById(R.id.button2);
        button2.setVisibility(View.GONE);

        dialog.show();
    }
}
