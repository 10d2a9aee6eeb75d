package com.velsazo.mijnstucommapp.controller.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

/**
 * Onboarding screen that pages through slides built from string and image arrays. It keeps a row
 * with one dot per slide and a separate "next" indicator that slides between the dots as the pager
 * scrolls. Skip finishes the activity; Next advances one page.
 */
public class WalkthroughActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private SlideViewPagerAdapter slidesAdapter;
    private ViewPager vpSlides;
    private Button btnSkip, btnNext;
    private LinearLayout slidesNavigation;
    private RelativeLayout rlNextSlidePageIndicator;
    private ImageView ivPagerNextIndicator;
    private ArrayList<Bundle> slidesData;
    private View pagerNextIndicator;
    private float indicatorTravelLength;

    // Lifecycle
    // ------------------------------------------------------------------------------------
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the slides draw behind the status bar. It is
        // applied only on API 21 and up.
        if (Build.VERSION.SDK_INT >= 21) {
            // Enable status bar transparency
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Initiate vars
        vpSlides = (ViewPager) findViewById(R.id.vpSlides);
        slidesNavigation = (LinearLayout) findViewById(R.id.llSlideNavigation);
        rlNextSlidePageIndicator = (RelativeLayout) findViewById(R.id.rl_navigation_next_container);
        btnSkip = (Button) findViewById(R.id.btnSkipSlide);
        btnNext = (Button) findViewById(R.id.btnNextSlide);

        // Set onClickListeners
        btnSkip.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnSkip.setOnClickListener(this);

        // Set texts and colors
        btnSkip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.walkthrough_button_color));
        btnSkip.setText(getString(R.string.skip_slide));
        btnNext.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.walkthrough_button_color));
        btnNext.setText(getString(R.string.next_slide));

        // The titles array sets the slide count. The descriptions array must have at least as many
        // entries, or createSlideDataList throws. Image entries are read by the same index.
        slidesData = createSlideDataList(getResources().getStringArray(R.array.walkthrough_titles),
                getResources().getStringArray(R.array.walkthrough_descriptions),
                getResources().obtainTypedArray(R.array.walkthrough_images));

        // The adapter reads slidesData directly, so the list must be built before the adapter is
        // attached.
        slidesAdapter = new SlideViewPagerAdapter();
        vpSlides.setAdapter(slidesAdapter);
        vpSlides.addOnPageChangeListener(this);

        //add navigation indicators
        createNavigationIndicators(slidesAdapter.getCount());
    }

    // Other
    // ------------------------------------------------------------------------------------

    /**
     * Creates navigation indicators with the value count, where every indicator represents a page.
     *
     * @param count amount of indicators to create
     */
    public void createNavigationIndicators(int count) {
        // Dot i is added at child index i so that child i matches page i.
        // updateNavigationNextIndicator looks dots up by page position and depends on this.
        for (int i = 0; i < count; i++) {
            View navigationIndicator = View.inflate(this, R.layout.walkthrough_slide_indicator, null);
            slidesNavigation.addView(navigationIndicator, i);
        }
        // Only one next indicator should exist. Calling this method again adds another dot row and
        // another next indicator.
        pagerNextIndicator = View.inflate(this, R.layout.walkthrough_next_indicator, null);
        ivPagerNextIndicator = (ImageView) pagerNextIndicator.findViewById(R.id.iv_walkthrough_next_indicator);
        rlNextSlidePageIndicator.addView(pagerNextIndicator);
    }

    /**
     * Updates the indicator view with the next page icon indicator (could show a dot or a check).
     * Moves the indicator gradually to the position were the next page will be shown.
     *
     * @param position       of the currently displayed page
     * @param positionOffset of the currently displayed page
     */
    public void updateNavigationNextIndicator(int position, float positionOffset) {
        // Position the indicator gradually from left to right
        float positionCurrent = slidesNavigation.getChildAt(position).getX();
        // On the last page there is no next dot, so the current dot is used instead. This avoids
        // getChildAt returning null.
        int nextPosition = position + 1;
        float positionNext = slidesNavigation.getChildAt(nextPosition >= slidesAdapter.getCount() ? position : nextPosition).getX();
        // The distance between dots is measured only while on page 0 and reused for later pages,
        // which assumes evenly spaced dots. Until a callback with position 0 arrives it stays 0,
        // and the indicator jumps instead of sliding. Example: dots at x=0 and x=40 give 40; at
        // position 2 with offset 0.5 the indicator goes to 80 + 20 = 100.
        indicatorTravelLength = position == 0 ? positionNext - positionCurrent : indicatorTravelLength;
        float currentPageDistance = positionCurrent + (indicatorTravelLength * positionOffset);
        pagerNextIndicator.setX(currentPageDistance);

        // Check if the current page is the last walkthrough page. If so, show the check indicator.
        boolean isLastSlide = position == slidesAdapter.getCount() - 1;
        Drawable nextSlideDrawable = ContextCompat.getDrawable(this, isLastSlide ? R.drawable.slide_check : R.drawable.slide_dot_next);

        // Add filter to indicator.
        if (!isLastSlide) {
            // Only the dot is tinted; the check drawable keeps its own colors.
            nextSlideDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this,
                    R.color.walkthrough_navigation_next_color),
                    android.graphics.PorterDuff.Mode.SRC_IN));
        }

        ivPagerNextIndicator.setImageDrawable(nextSlideDrawable);
    }

    /**
     * Creates a bundle ArrayList with each item of this bundle containing information of one slide.
     *
     * @param titles          titles of the slides
     * @param descriptions    descriptions of the slides
     * @param imageDrawableId the ids of drawables that belong to every slide with the same index.
     * @return ArrayList with bundles with information of every walkthrough slide
     */
    private ArrayList<Bundle> createSlideDataList(String[] titles, String[] descriptions, TypedArray imageDrawableId) {
        ArrayList<Bundle> slidesData = new ArrayList<>();
        // Iterates over titles, so extra descriptions or images are ignored.
        for (int i = 0; i <= titles.length - 1; i++) {
            slidesData.add(createSlideData(imageDrawableId.getResourceId(i, -1), titles[i], descriptions[i]));
        }
        // After recycle the TypedArray must not be read again; all resource ids have already been
        // copied into the bundles.
        imageDrawableId.recycle(); //data has been parsed, no longer need this array.
        return slidesData;
    }

    /**
     * Creates a bundle containing the data that belongs to one slide.
     *
     * @param imageId     id of the drawable that belongs to this slide
     * @param title       of the slide
     * @param description of the slide
     * @return bundle containing the data that belongs to one slide
     */
    private Bundle createSlideData(int imageId, String title, String description) {
        Bundle newSlideData = new Bundle();
        // These keys must match the ones read in SlideViewPagerAdapter.instantiateItem.
        newSlideData.putInt("slideImage", imageId);
        newSlideData.putString("slideTitle", title);
        newSlideData.putString("slideDescription", description);

        return newSlideData;
    }

    /**
     * Gets the index of the item currently visible to the user and add an additional offset to
     * this value.
     *
     * @param i the offset specified.
     */
    private int getItem(int i) {
        // The result may be past the last page; callers must bound-check it.
        return vpSlides.getCurrentItem() + i;
    }

    // Override
    // ------------------------------------------------------------------------------------

    /**
     * Adjusts the position of the next indicator each time the viewpager's scroll offset changes.
     *
     * @param position             position of the currently displayed page.
     * @param positionOffset       offset of the position of this page, a percentage between 0 and 1.
     * @param positionOffsetPixels offset of the position of this page, in pixels.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly during a drag, so the indicator follows the finger rather than jumping
        // on selection.
        updateNavigationNextIndicator(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Sets the buttons of the activity accordingly each time the position of the selected page of
     * the viewpager is changed.
     *
     * @param position the position currently selected in the viewpager.
     */
    @Override
    public void onPageSelected(int position) {
        //Check if the last slide is selected. If so, change the skip button text to continue and hide the next button.
        if (position == slidesData.size() - 1) {
            // ViewPager does not call onPageSelected for the initial page, so page 0's button
            // state comes from onCreate. On the last slide Skip becomes a full-width "continue"
            // that still finishes the activity.
            btnSkip.setText(getString(R.string.continue_slide));
            btnNext.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lpSkipBtnLast = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, which turns the rule on.
            lpSkipBtnLast.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            btnSkip.setLayoutParams(lpSkipBtnLast);
        } else { //Return button to original state
            btnSkip.setText(getString(R.string.skip_slide));
            btnNext.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lpSkipBtnNotLast = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpSkipBtnNotLast.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            btnSkip.setLayoutParams(lpSkipBtnNotLast);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSkipSlide: {
                finish();
                break;
            }
            case R.id.btnNextSlide: {
                int next = getItem(+1);
                // Keeps Next from moving past the last slide.
                if (next < slidesData.size()) {
                    vpSlides.setCurrentItem(next);
                }
                break;
            }
        }

    }

    // Inner classes
    // ------------------------------------------------------------------------------------

    /**
     * Adapter to show the walkthrough slides
     */
    public class SlideViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View walkthroughSlideLayout = layoutInflater.inflate(R.layout.fragment_walkthrough_slide, container, false);

            RelativeLayout rlSlideLayout = (RelativeLayout) walkthroughSlideLayout.findViewById(R.id.rlSlideLayout);
            ImageView slideImage = (ImageView) walkthroughSlideLayout.findViewById(R.id.ivSlideImage);
            TextView tvSlideTitle = (TextView) walkthroughSlideLayout.findViewById(R.id.tvSlideTitle);
            TextView tvSlideDescription = (TextView) walkthroughSlideLayout.findViewById(R.id.tvSlideDescription);

            // The position indexes slidesData directly, so getCount must stay equal to
            // slidesData.size().
            Bundle slideData = slidesData.get(position);
            slideImage.setImageResource(slideData.getInt("slideImage"));
            tvSlideTitle.setText(slideData.getString("slideTitle"));
            tvSlideDescription.setText(slideData.getString("slideDescription"));

            // Set colors
            rlSlideLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.walkthrough_background_color));
            tvSlideTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.walkthrough_title_color));
            tvSlideDescription.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.walkthrough_description_color));

            // The same view is added to the container and returned, because isViewFromObject
            // matches by identity.
            container.addView(walkthroughSlideLayout);

            return walkthroughSlideLayout;
        }

        @Override
        public int getCount() {
            return slidesData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            container.removeView(v);
        }

    }
}
