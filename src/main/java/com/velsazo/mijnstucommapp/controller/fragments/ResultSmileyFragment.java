/*
 * Shows a result badge made of two smiley images, a title and a description, chosen by a type
 * code. newInstance puts the code in the arguments, and onViewCreated reads it back and calls
 * initViews. initViews binds a Holder, fills it through setValues and starts an idle bounce on
 * both images at once. onActivityCreated, which runs after onViewCreated, sets the action bar
 * title for the same code. DEFAULT, ABOVE_AVERAGE and TOP20 have content. INSUFFICIENT or any
 * other code leaves the views as inflated and makes the screen go back.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsazo.framework.animation.SCFAnimation;
import com.velsazo.framework.animation.SCFAnimationLibrary;
import com.velsazo.framework.animation.SCFAnimationSet;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;

public class ResultSmileyFragment extends DefaultDetailFragment {

    private static final String KEY_SMILEY_TYPE = "smiley_type";

    private Holder mHolder;
    /**
     * Holds one of the constants below. It stays 0, which is DEFAULT, when the fragment has no
     * arguments.
     */
    int mSmileyType;
    public static final int DEFAULT = 0;
    public static final int ABOVE_AVERAGE = 1;
    public static final int TOP20 = 2;
    public static final int INSUFFICIENT = 3;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment
     */
    public static ResultSmileyFragment newInstance(int type) {
        ResultSmileyFragment fragment = new ResultSmileyFragment();
        Bundle bundle = new Bundle();

        // The int is boxed to an Integer, so getInt in onViewCreated can read it back.
        bundle.putSerializable(KEY_SMILEY_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;

        root = inflater.inflate(R.layout.fragment_results_smiley, container, false);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the type keeps its default of 0, so the grey no-smiley content is
        // shown.
        if (getArguments() != null) {
            mSmileyType = getArguments().getInt(KEY_SMILEY_TYPE);
        }

        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mSmileyType is already read at this point, because onViewCreated runs before
        // onActivityCreated.
        switch (mSmileyType) {
            case DEFAULT:
                activity.getSupportActionBar().setTitle(getString(R.string.results_smiley_no_smiley_title));
                break;
            case ABOVE_AVERAGE:
                activity.getSupportActionBar().setTitle(getString(R.string.results_smiley_above_avarage_title));
                break;
            case TOP20:
                activity.getSupportActionBar().setTitle(getString(R.string.results_smiley_top20_title));
                break;
            // INSUFFICIENT and any unknown code end up here and close the screen, while initViews
            // has already left the views unfilled.
            default:
                activity.onBackPressed();
        }
    }

    private void initViews(View view) {
        mHolder = new Holder(view);

        // The two images act as a two-step score: DEFAULT shows grey and grey, ABOVE_AVERAGE
        // yellow and grey, TOP20 yellow and yellow.
        switch (mSmileyType) {
            case DEFAULT:
                setValues(R.drawable.ic_smiley_grey,
                        R.drawable.ic_smiley_grey,
                        R.string.results_smiley_no_smiley_title,
                        R.string.results_smiley_no_smiley_description);
                break;
            case ABOVE_AVERAGE:
                setValues(R.drawable.ic_smiley_yellow,
                        R.drawable.ic_smiley_grey,
                        R.string.results_smiley_above_avarage_title,
                        R.string.results_smiley_above_avarage_description);
                break;
            case TOP20:
                setValues(R.drawable.ic_smiley_yellow,
                        R.drawable.ic_smiley_yellow,
                        R.string.results_smiley_top20_title,
                        R.string.results_smiley_top20_description);
                break;
            // No values are set for other codes, but the bounce below still starts on the inflated
            // images.
            default:
                break;
        }

        // Both images get the same bounce arguments, and the set starts them together, so they
        // move in step.
        SCFAnimation idle1 = SCFAnimationLibrary.idleSubtleBounceAnimation(0, 2000, mHolder.ivSmiley1);
        SCFAnimation idle2 = SCFAnimationLibrary.idleSubtleBounceAnimation(0, 2000, mHolder.ivSmiley2);

        SCFAnimationSet animationSet1 = new SCFAnimationSet();
        animationSet1.addAnimation(idle1).addAnimation(idle2).startSimultaneous();
    }

    /**
     * mHolder must be set before this is called; initViews creates it first.
     */
    private void setValues(int smiley1, int smiley2, int title, int description) {
        mHolder.ivSmiley1.setImageResource(smiley1);
        mHolder.ivSmiley2.setImageResource(smiley2);
        mHolder.tvTitle.setText(getString(title));
        mHolder.tvDescription.setText(getString(description));
    }

    /**
     * Looks up the badge views once so that setValues and the animations can reach them through
     * fields.
     */
    private class Holder {
        LinearLayout llContent;
        ImageView ivSmiley1, ivSmiley2;
        TextView tvTitle, tvDescription;

        private Holder(View root) {
            llContent = (LinearLayout) root.findViewById(R.id.ll_smiley_content);
            ivSmiley1 = (ImageView) root.findViewById(R.id.iv_result_smiley1);
            ivSmiley2 = (ImageView) root.findViewById(R.id.iv_result_smiley2);
            tvTitle = (TextView) root.findViewById(R.id.tv_smiley_title);
            tvDescription = (TextView) root.findViewById(R.id.tv_smiley_description);
        }
    }
}
