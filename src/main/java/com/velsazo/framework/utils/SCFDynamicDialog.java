/*
 * Builds and shows a configurable dialog fragment with an optional colored header and icon, a
 * title, a description, an optional text input and up to three buttons. Callers chain Builder
 * setters and call build. build packs the texts, flags and header values into an arguments Bundle
 * through newInstance, and attaches the cancelable flag and listeners straight to the fragment.
 * onCreate reads the Bundle back into fields. onViewCreated binds the views and hides or arranges
 * each part depending on which values are empty or zero, and onResume sizes the window. Every
 * button click passes the current input text to that button's listener and then dismisses the
 * dialog.
 */
package com.velsazo.framework.utils;

import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsazo.framework.R;

public class SCFDynamicDialog extends DialogFragment implements View.OnClickListener {
    // UI
    private CardView cvRoot;
    /**
     * Header strip behind the icon; onViewCreated hides it when both header color and image
     * resource are 0.
     */
    private RelativeLayout rlHeaderContainer;
    /**
     * Holds the title and description; hidden when both are empty.
     */
    private LinearLayout llContentContainer;
    /**
     * Hidden when all three button titles are empty.
     */
    private LinearLayout llActionContainer;
    /**
     * Row or column of buttons; its orientation and gravity depend on whether all three button
     * titles are set.
     */
    private LinearLayout llButtonContainer;
    private TextView tvTitle;
    private TextView tvDescription;
    /**
     * Wraps etInput; shown only when hasInput is true.
     */
    private TextInputLayout etLayout;
    /**
     * Its text is read on every button click and passed to the listener, whether or not the field
     * is shown.
     */
    private EditText etInput;
    private Button btnPositive;
    private Button btnNeutral;
    private Button btnNegative;
    private ImageView ivHeaderIcon;

    /**
     * Set on the instance by Builder.build rather than stored in the arguments; onClick skips a
     * null listener.
     */
    private OnDialogButtonClickListener onPositiveButtonClickListener, onNeutralButtonClickListener, onNegativeButtonClickListener;

    // Initialization values
    private String title, description, btnPositiveTitle, btnNeutralTitle, btnNegativeTitle, inputHint;
    /**
     * Copied from the arguments in onCreate; decides whether the input layout is visible.
     */
    private boolean hasInput;
    /**
     * A value of 0 for both means no header; a nonzero image resource is tinted to contrast with
     * headerColor.
     */
    private int headerColor, headerImageResource;

    // Keys
    private static final String KEY_TITLE = "title";
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them; both
     * sides must use the same key for a value to come through.
     */
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_BUTTON_POSITIVE_TITLE = "btn_positive_title";
    private static final String KEY_BUTTON_NEUTRAL_TITLE = "btn_neutral_title";
    private static final String KEY_BUTTON_NEGATIVE_TITLE = "btn_negative_title";
    private static final String KEY_HAS_INPUT = "has_input";
    private static final String KEY_INPUT_HINT = "input_hint";
    private static final String KEY_HEADER_COLOR = "header_color";
    private static final String KEY_HEADER_IMAGE_RESOURCE = "header_image_resource";

    // Constructor(s)
    protected static SCFDynamicDialog newInstance(String title, String description, String btnPositiveTitle, String btnNeutralTitle, String btnNegativeTitle, String inputHint, boolean hasInput, int headerColor, int headerImageResource) {
        // Stores every display value in the fragment arguments so onCreate can read them back;
        // listeners and cancelable are not in this Bundle and are set by the Builder.
        Bundle args = new Bundle();

        args.putString(KEY_TITLE, title);
        args.putString(KEY_DESCRIPTION, description);
        args.putString(KEY_BUTTON_POSITIVE_TITLE, btnPositiveTitle);
        args.putString(KEY_BUTTON_NEUTRAL_TITLE, btnNeutralTitle);
        args.putString(KEY_BUTTON_NEGATIVE_TITLE, btnNegativeTitle);
        args.putString(KEY_INPUT_HINT, inputHint);
        args.putBoolean(KEY_HAS_INPUT, hasInput);
        args.putInt(KEY_HEADER_COLOR, headerColor);
        args.putInt(KEY_HEADER_IMAGE_RESOURCE, headerImageResource);

        SCFDynamicDialog fragment = new SCFDynamicDialog();
        fragment.setArguments(args);

        return fragment;
    }

    // Interface(s)
    public interface OnDialogButtonClickListener {
        /**
         * Receives the clicked button and the input field's text at click time, which is an empty
         * string when nothing was typed.
         */
        void onClick(View view, String optionalInput);
    }

    // Default lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When no arguments exist, every field keeps its Java default: null strings, false and 0.
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            Bundle args = getArguments();

            title = args.getString(KEY_TITLE);
            description = args.getString(KEY_DESCRIPTION);
            btnPositiveTitle = args.getString(KEY_BUTTON_POSITIVE_TITLE);
            btnNeutralTitle = args.getString(KEY_BUTTON_NEUTRAL_TITLE);
            btnNegativeTitle = args.getString(KEY_BUTTON_NEGATIVE_TITLE);
            inputHint = args.getString(KEY_INPUT_HINT);
            // Falls back to false if the key is absent.
            hasInput = args.getBoolean(KEY_HAS_INPUT, false);
            headerColor = args.getInt(KEY_HEADER_COLOR);
            headerImageResource = args.getInt(KEY_HEADER_IMAGE_RESOURCE);
        }
    }

    /**
     * Inflates the dialog layout without attaching it to the container; view lookups and setup
     * happen afterwards in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamic_dialog, container, false);
    }

    /**
     * Finds every view first, then fills texts and buttons, then sets container visibility and
     * button arrangement; the later steps use the views found here, so the lookups must come
     * first.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cvRoot = (CardView) view.findViewById(R.id.cv_root);
        tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        tvDescription = (TextView) view.findViewById(R.id.tv_dialog_description);
        btnPositive = (Button) view.findViewById(R.id.btn_dialog_positive);
        btnNeutral = (Button) view.findViewById(R.id.btn_dialog_neutral);
        btnNegative = (Button) view.findViewById(R.id.btn_dialog_negative);
        llContentContainer = (LinearLayout) view.findViewById(R.id.ll_dialog_content);
        llActionContainer = (LinearLayout) view.findViewById(R.id.ll_dialog_action);
        llButtonContainer = (LinearLayout) view.findViewById(R.id.ll_dialog_buttons_container);
        rlHeaderContainer = (RelativeLayout) view.findViewById(R.id.ll_header_container);
        etLayout = (TextInputLayout) view.findViewById(R.id.til_dialog_input_layout);
        etInput = (EditText) view.findViewById(R.id.et_dialog_text);
        ivHeaderIcon = (ImageView) view.findViewById(R.id.iv_header_icon);

        // A null or empty title or description hides its own TextView.
        initializeTextViews(tvTitle, title);
        initializeTextViews(tvDescription, description);
        initializeButton(btnPositive, btnPositiveTitle);
        initializeButton(btnNeutral, btnNeutralTitle);
        initializeButton(btnNegative, btnNegativeTitle);
        etInput.setHint(inputHint);

        etLayout.setVisibility(hasInput ? View.VISIBLE : View.GONE);
        // The header shows if either header value is nonzero.
        rlHeaderContainer.setVisibility(headerColor == 0 && headerImageResource == 0 ? View.GONE : View.VISIBLE);
        // With the Builder's empty-string defaults, an unset title or description counts as absent
        // here.
        llContentContainer.setVisibility(title.isEmpty() && description.isEmpty() ? View.GONE : View.VISIBLE);
        llActionContainer.setVisibility(btnPositiveTitle.isEmpty() && btnNeutralTitle.isEmpty() && btnNegativeTitle.isEmpty() ? View.GONE : View.VISIBLE);
        // If any of the three titles is empty, the buttons sit in a left-aligned horizontal row;
        // only when all three are set do they stack vertically, right-aligned. Example: positive
        // and negative set with neutral empty gives a horizontal row.
        llButtonContainer.setOrientation(btnPositiveTitle.isEmpty() ||  btnNeutralTitle.isEmpty() ||  btnNegativeTitle.isEmpty() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        llButtonContainer.setGravity(btnPositiveTitle.isEmpty() || btnNeutralTitle.isEmpty() || btnNegativeTitle.isEmpty() ? Gravity.LEFT : Gravity.RIGHT);

        // Button text is centered in the horizontal row and right-aligned in the vertical stack,
        // using the same test as the container.
        btnPositive.setGravity(btnPositiveTitle.isEmpty() || btnNeutralTitle.isEmpty() || btnNegativeTitle.isEmpty() ? Gravity.CENTER : Gravity.RIGHT);
        btnNeutral.setGravity(btnPositiveTitle.isEmpty() || btnNeutralTitle.isEmpty() || btnNegativeTitle.isEmpty() ? Gravity.CENTER : Gravity.RIGHT);
        btnNegative.setGravity(btnPositiveTitle.isEmpty() || btnNeutralTitle.isEmpty() || btnNegativeTitle.isEmpty() ? Gravity.CENTER : Gravity.RIGHT);

        // Icon tinting and the header background are applied only when an image resource is given;
        // a header with a color but image 0 is shown, but its background color is not set here.
        if(headerImageResource != 0) {
            // mutate gives this drawable its own state, so the tint does not change other uses of
            // the same resource.
            Drawable previousImage = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), headerImageResource).mutate());
            // The tint is black on light headers and white on dark ones, chosen by
            // getContrastColor.
            DrawableCompat.setTint(previousImage, SCFUtils.getContrastColor(headerColor));
            ivHeaderIcon.setImageDrawable(previousImage);
            rlHeaderContainer.setBackgroundColor(headerColor);
        }
    }

    /**
     * By this point the dialog window exists; it is set to 75% of screen width with a height that
     * wraps the content, e.g. a 1080 px wide screen gives 810 px.
     */
    @Override
    public void onResume() {
        super.onResume();

        int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.75);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // Setters (no getters)
    public void setOnPositiveButtonClickListener(OnDialogButtonClickListener listener) {
        // Each setter replaces the stored listener; passing null means that button only dismisses
        // the dialog.
        this.onPositiveButtonClickListener = listener;
    }

    public void setOnNeutralButtonClickListener(OnDialogButtonClickListener listener) {
        this.onNeutralButtonClickListener = listener;
    }

    public void setOnNegativeButtonClickListener(OnDialogButtonClickListener listener) {
        this.onNegativeButtonClickListener = listener;
    }

    // OnClick listener
    @Override
    public void onClick(View view) {
        // The input is read before dispatch so the listener receives the text as typed; the view
        // id selects which listener runs.
        String userInput = etInput.getText().toString();
        int id = view.getId();

        if (id == R.id.btn_dialog_positive) {
            if(onPositiveButtonClickListener != null)
                onPositiveButtonClickListener.onClick(view, userInput);
        } else if (id == R.id.btn_dialog_neutral) {
            if(onNeutralButtonClickListener != null)
                onNeutralButtonClickListener.onClick(view, userInput);
        } else if (id == R.id.btn_dialog_negative) {
            if(onNegativeButtonClickListener != null)
                onNegativeButtonClickListener.onClick(view, userInput);
        }

        // Dismisses after any click, including a button with no listener, so listeners run before
        // the dialog closes.
        this.dismiss();
    }

    // Utility methods
    private void initializeTextViews(TextView tv, String text) {
        // Hides the view when the text is null or empty so it takes no layout space.
        tv.setText(text);
        tv.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Routes every button to this fragment's onClick, which tells them apart by view id; null or
     * empty text hides the button.
     */
    private void initializeButton(Button btn, String text) {
        btn.setText(text);
        btn.setOnClickListener(this);
        btn.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // Builder pattern class
    public static class Builder {
        /**
         * Holds the last built dialog; each build call creates a new fragment.
         */
        private SCFDynamicDialog dialog;

        /**
         * cancelable starts true and hasInput starts false.
         */
        private boolean cancelable = true, hasInput;
        /**
         * Empty strings mean the part is absent, so onViewCreated hides it.
         */
        private String title = "",
                description = "",
                btnPositiveTitle = "",
                btnNeutralTitle = "",
                btnNegativeTitle = "",
                inputHint = "";

        private int headerColor = 0,
                headerImageResource = 0;

        /**
         * A single no-op listener serves as the default for all three buttons, so build passes a
         * non-null listener unless a caller supplies null.
         */
        private SCFDynamicDialog.OnDialogButtonClickListener positiveListener = new SCFDynamicDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(View view, String text) {

            }
        },  neutralListener = positiveListener, negativeListener = positiveListener;

        public Builder setTitle(String title) {
            this.title = title;

            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;

            return this;
        }

        /**
         * Sets both the title and the listener; the one-argument overload keeps whichever listener
         * was set before.
         */
        public Builder setPositiveButton(String title, SCFDynamicDialog.OnDialogButtonClickListener listener) {
            this.btnPositiveTitle = title;
            this.positiveListener = listener;

            return this;
        }

        /**
         * Keeps the current listener, which is the no-op default if none was set.
         */
        public Builder setPositiveButton(String title) {
            this.btnPositiveTitle = title;

            return this;
        }

        public Builder setNeutralButton(String title, SCFDynamicDialog.OnDialogButtonClickListener listener) {
            this.btnNeutralTitle = title;
            this.neutralListener = listener;

            return this;
        }

        public Builder setNeutralButton(String title) {
            this.btnNeutralTitle = title;

            return this;
        }

        public Builder setNegativeButton(String title, SCFDynamicDialog.OnDialogButtonClickListener listener) {
            this.btnNegativeTitle = title;
            this.negativeListener = listener;

            return this;
        }

        public Builder setNegativeButton(String title) {
            this.btnNegativeTitle = title;

            return this;
        }

        /**
         * Leaves any hint set earlier unchanged.
         */
        public Builder setHasInput(boolean hasInput) {
            this.hasInput = hasInput;

            return this;
        }

        public Builder setHasInput(boolean hasInput, String inputHint) {
            this.hasInput = hasInput;
            this.inputHint = inputHint;

            return this;
        }

        /**
         * Applied to the fragment in build, not through the arguments Bundle.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            return this;
        }

        /**
         * Passing 0 for both hides the header; the color is only applied when the image resource
         * is nonzero.
         */
        public Builder setHeader(int headerColor, int headerImageResource) {
            this.headerColor = headerColor;
            this.headerImageResource = headerImageResource;

            return this;
        }

        /**
         * Each call makes a new fragment from the current Builder values, so the Builder can be
         * changed and built again.
         */
        public SCFDynamicDialog build() {
            dialog = SCFDynamicDialog.newInstance(
                    title,
                    description,
                    btnPositiveTitle,
                    btnNeutralTitle,
                    btnNegativeTitle,
                    inputHint,
                    hasInput,
                    headerColor,
                    headerImageResource
            );

            // Cancelable and the listeners are set after newInstance because the Bundle carries
            // only the strings, the input flag and the header ints.
            dialog.setCancelable(cancelable);
            dialog.setOnPositiveButtonClickListener(positiveListener);
            dialog.setOnNeutralButtonClickListener(neutralListener);
            dialog.setOnNegativeButtonClickListener(negativeListener);

            return dialog;
        }
    }
}
