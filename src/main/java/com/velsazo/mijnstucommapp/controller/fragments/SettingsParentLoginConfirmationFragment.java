/*
 * Shows the access code returned when a parent login is added, with each character in its own
 * styled view. The code arrives as a string argument through newInstance and is read in onCreate.
 * When the view is created, showCode splits the code into single characters and inflates a digit
 * layout for each one. The first six go into the first row and the rest into the second row.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;

public class SettingsParentLoginConfirmationFragment extends Fragment {

    public static final String TAG = "SettingsParentLoginConfirmationFragment";
    /**
     * The code is passed in the arguments so it is available again when the fragment is recreated.
     */
    private static final String KEY_ACCES_CODE = "access_code";

    private Holder mHolder;
    private String mAccesCode;

    public SettingsParentLoginConfirmationFragment() {
    }

    public static SettingsParentLoginConfirmationFragment newInstance(String accesCode) {
        SettingsParentLoginConfirmationFragment fragment = new SettingsParentLoginConfirmationFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ACCES_CODE, accesCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the key is missing, the code defaults to an empty string.
            mAccesCode = getArguments().getString(KEY_ACCES_CODE, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_parent_login_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHolder = new Holder(view);
        showCode();
    }

    /**
     * Present the code for every digit separately
     */
    private void showCode() {

        // The zero-width lookahead splits between every character but not before the first. For
        // example, "4821" becomes ["4","8","2","1"].
        String[] digits = mAccesCode.split("(?!^)");

        // Clearing both rows first means that rebuilding the view does not add digits twice.
        mHolder.llDigitsRow1.removeAllViews();
        mHolder.llDigitsRow2.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (int i = 0; i < digits.length; i++) {

            String digit = digits[i];

            // The view is inflated without a parent; its row is chosen and attached below.
            View view = inflater.inflate(R.layout.fragment_settings_parent_login_confirmation_digit, null, false);

            DigitViewHolder digitViewHolder = new DigitViewHolder(view);
            digitViewHolder.tvDigit.setText(digit);

            // Indices 0 to 5 go into row 1 and any later characters into row 2. For example, an
            // 8-character code gives 6 views in row 1 and 2 in row 2.
            if (i < 6) {
                mHolder.llDigitsRow1.addView(view);
            } else {
                mHolder.llDigitsRow2.addView(view);
            }
        }
    }

    /**
     * Holder that hold the views of the fragment
     */
    private class Holder {

        TextView tvHeader;
        TextView tvDescription;
        LinearLayout llDigitsRow1;
        LinearLayout llDigitsRow2;

        private Holder(View view) {
            tvHeader = (TextView) view.findViewById(R.id.tv_settings_parent_login_confirmation_header);
            tvDescription = (TextView) view.findViewById(R.id.tv_settings_parent_login_confirmation_description);
            llDigitsRow1 = (LinearLayout) view.findViewById(R.id.ll_digits_row_1);
            llDigitsRow2 = (LinearLayout) view.findViewById(R.id.ll_digits_row_2);

            // Besides finding the views, the holder applies the heading font and primary color to
            // the header and the main font to the description.
            Typeface font_heading = SCFFontCache.getFromResourceId(R.string.font_heading, getActivity());
            Typeface font_normal = SCFFontCache.getFromResourceId(R.string.font_main, getActivity());

            tvHeader.setTypeface(font_heading);
            tvHeader.setTextColor(SCFConfigHandler.getInstance().getPrimaryColor());

            tvDescription.setTypeface(font_normal);
        }
    }

    /**
     * Holder to hold the views of a single digit
     */
    private class DigitViewHolder {

        TextView tvDigit;

        private DigitViewHolder(View view) {

            tvDigit = (TextView) view.findViewById(R.id.tv_digit);
            // Each digit uses the heading font, looked up through SCFFontCache for every digit
            // view that is created.
            Typeface font_heading = SCFFontCache.getFromResourceId(R.string.font_heading, getActivity());
            tvDigit.setTypeface(font_heading);
        }
    }
}
