/*
 * Binds one RecyclerView row per course, showing its short name, its name and its result, plus an
 * expandable block of test rows that is rebuilt on each bind. Numeric results with a dot or a
 * comma as the decimal separator are normalized and rounded to a number of decimals read from an
 * integer resource. Any other text is shown as is. The ViewHolder opens and closes the block with
 * a 200 ms height animation and keeps the toggle icon matched to its visibility through
 * updateToggleButton. refreshData refills the adapter's private copy and rebinds every row.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsazo.framework.studyprogress.SCFCourse;
import com.velsazo.framework.studyprogress.SCFTest;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Extended adapter for study program details. This will contain a programme name, a selected course
 * and the average grade for that course. When expanded, all entered tests will be shown along with
 * their respective grade.
 */
public class StudyProgramDetailAdapter extends RecyclerView.Adapter<StudyProgramDetailAdapter.ViewHolder> {
    /**
     * This is a private copy made in the constructor, which refreshData refills in place, so
     * changes to the caller's list never reach the rows until refreshData is called.
     */
    private ArrayList<SCFCourse> studyCourses;
    /**
     * Used to inflate test rows and to load drawables and the rounding integer resource.
     */
    private Context context;

    public StudyProgramDetailAdapter(ArrayList<SCFCourse> studyCourses, Context context) {
        // The ArrayList copy constructor throws NullPointerException on a null list, so a list is
        // required.
        this.studyCourses = new ArrayList<>(studyCourses);
        this.context = context;
    }

    @Override
    public StudyProgramDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.study_progress_detail_list_item, parent, false);
        return new StudyProgramDetailAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StudyProgramDetailAdapter.ViewHolder holder, int position) {
        SCFCourse studyCourse = studyCourses.get(position);
        holder.tvCourse.setText(studyCourse.getShortName());
        holder.tvProgramme.setText(studyCourse.getName());
        String result;
        // A null or empty course result shows as blank. Text matching either pattern, such as "7",
        // "7," or "7,25" for the first and ",5" for the second, is treated as a number, and
        // anything else, for example a letter grade, is shown unchanged.
        if (studyCourse.getResult() == null || studyCourse.getResult().isEmpty()) {
            result = "";
        } else if (studyCourse.getResult().matches("\\d+([.,]\\d*)?") ||
                studyCourse.getResult().matches("\\d*[.,]\\d+")) {
            // The comma is swapped for a dot so Double.parseDouble accepts it: "7,25" becomes
            // "7.25", and then 7.25 is rounded by getRoundedDecimalString.
            result = studyCourse.getResult().replace(",", ".");
            result = getRoundedDecimalString(Double.parseDouble(result));
        } else {
            result = studyCourse.getResult();
        }
        holder.tvAverageGrade.setText(result);
        // Reset expander.
        holder.expandView.setVisibility(View.GONE);
        // Holders are recycled, so one may still show the previous course's test rows and expanded
        // state. Hiding and emptying the block before re-adding rows prevents stale content.
        holder.expandView.removeAllViews();
        // The block was just set to GONE, so this always shows the expand icon on bind.
        updateToggleButton(holder.btnExpand, holder.expandView.getVisibility());
        int tests;
        // Add tests.
        if (studyCourse.getTests() == null) {
            // A null test array hides the expand button. An empty array still shows the button but
            // adds no rows, because tests becomes 0.
            holder.expandView.setVisibility(View.GONE);
            holder.btnExpand.setVisibility(View.GONE);
            tests = 0;
        } else {
            tests = studyCourse.getTests().length;
            holder.btnExpand.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < tests; i++) {
            SCFTest test = studyCourse.getTests()[i];
            View courseTest = View.inflate(context, R.layout.study_progress_list_item_row, null);
            TextView testName = (TextView) courseTest.findViewById(R.id.tv_study_progress_exam_title);
            TextView testGrade = (TextView) courseTest.findViewById(R.id.tv_study_progress_exam_grade);
            testName.setText(test.getDescription());
            // Unlike the course average, a missing test result shows "-" instead of blank, and
            // numeric test results get the same normalization and rounding.
            if (test.getResult() == null || test.getResult().isEmpty()) {
                result = "-";
            } else if (test.getResult().matches("\\d+([.,]\\d*)?") ||
                    test.getResult().matches("\\d*[.,]\\d+")) {
                result = test.getResult().replace(",", ".");
                result = getRoundedDecimalString(Double.parseDouble(result));
            } else {
                result = test.getResult();
            }
            testGrade.setText(result);
            // Index i matches plain append order here, because the block was emptied before the
            // loop.
            holder.expandView.addView(courseTest, i);
        }
    }

    @Override
    public int getItemCount() {
        return studyCourses.size();
    }

    /**
     * Refresh the data of the adapter.
     *
     * @param studyCourses New data for the adapter to display.
     */
    public void refreshData(ArrayList<SCFCourse> studyCourses) {
        // notifyDataSetChanged rebinds every row, and since onBindViewHolder resets the block, any
        // expanded row comes back collapsed.
        this.studyCourses.clear();
        this.studyCourses.addAll(studyCourses);
        notifyDataSetChanged();
    }

    /**
     * Called on bind and from both animations. It shows the collapse icon only while the block is
     * VISIBLE and the expand icon otherwise.
     */
    private void updateToggleButton(ImageButton btn, int visibility) {
        Drawable icon;
        if (visibility == View.VISIBLE) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_collapse);
        } else {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_expand);
        }
        btn.setImageDrawable(icon);
    }

    /**
     * Turns the double into a string and back, rounds it to two decimals, then hands the float to
     * the SCFUtils helper picked by an integer resource. For example, 7.256 is formatted as
     * "7.26", parsed to 7.26f, and then goes to roundToSingleDecimal when the resource is 1.
     */
    private String getRoundedDecimalString(double doubleNumber) {
        String stringValue = String.valueOf(doubleNumber);
        stringValue = stringValue.replace(",", ".");
        doubleNumber = Double.parseDouble(stringValue);
        // Locale.ROOT guarantees a dot separator. Under a locale such as Dutch, "%.2f" would
        // produce "7,26", which Float.parseFloat rejects with NumberFormatException.
        float roundedFloat = Float.parseFloat(String.format(Locale.ROOT, "%.2f", doubleNumber));
        int numberOfDecimals = context.getResources().getInteger(R.integer.study_progress_rounded_number_of_decimals);
        String decimalString;
        switch (numberOfDecimals) {
            case 0:
                decimalString = SCFUtils.roundToNoDecimal(roundedFloat);
                break;
            case 1:
                decimalString = SCFUtils.roundToSingleDecimal(roundedFloat);
                break;
            case 2:
                decimalString = SCFUtils.roundToTwoDecimal(roundedFloat);
                break;
            default:
                // Any resource value outside 0 to 2 falls back to no decimals.
                decimalString = SCFUtils.roundToNoDecimal(roundedFloat);
                break;
        }
        return decimalString;
    }

    /**
     * View holder for a {@link StudyProgramDetailAdapter}.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvCourse;
        private TextView tvProgramme;
        private TextView tvAverageGrade;
        private ImageButton btnExpand;
        /**
         * The visibility of this block is the row's expanded or collapsed state, which onClick
         * reads to choose a direction.
         */
        private LinearLayout expandView;

        /**
         * Create a ViewHolder for a {@link StudyProgramDetailAdapter}.
         *
         * @param itemView The view of the holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            btnExpand = (ImageButton) itemView.findViewById(R.id.btn_expand);
            tvCourse = (TextView) itemView.findViewById(R.id.tv_study_progress_detail_course);
            tvProgramme = (TextView) itemView.findViewById(R.id.tv_study_progress_detail_programme);
            tvAverageGrade = (TextView) itemView.findViewById(R.id.tv_study_progress_detail_average);
            expandView = (LinearLayout) itemView.findViewById(R.id.ll_study_progress_expansion);

            // Tapping either the button or the whole row toggles the block.
            btnExpand.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // GONE expands the block, while VISIBLE or any other state, such as INVISIBLE,
            // collapses it.
            switch (expandView.getVisibility()) {
                case View.GONE:
                    expand(expandView);
                    break;
                case View.VISIBLE:
                    collapse(expandView);
                    break;
                default:
                    collapse(expandView);
                    break;
            }
        }

        private void expand(final View v) {
            v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The full height with the current test rows is measured first, so the animation knows
            // where to stop.
            final int targetHeight = v.getMeasuredHeight();

            // The height is set to 1 before the view becomes visible, so the block starts almost
            // closed instead of flashing at full size.
            v.getLayoutParams().height = 1;
            v.setVisibility(View.VISIBLE);
            updateToggleButton(btnExpand, v.getVisibility());
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The height grows as targetHeight * interpolatedTime, for example 150 px
                    // halfway to 300. The last frame switches to WRAP_CONTENT, so the block isn't
                    // held at the measured pixel height.
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? LinearLayout.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setDuration(200);
            v.startAnimation(a);
        }

        private void collapse(final View v) {
            // Starts from the last measured height and shrinks linearly. With 300 px at time 0.25,
            // the height is 300 - 75 = 225.
            final int initialHeight = v.getMeasuredHeight();

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The last frame hides the view instead of setting its height to 0, and flips
                    // the icon only then. expand resets the height to 1 next time anyway.
                    if (interpolatedTime == 1) {
                        v.setVisibility(View.GONE);
                        updateToggleButton(btnExpand, v.getVisibility());
                    } else {
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setDuration(200);
            v.startAnimation(a);
        }
    }
}
