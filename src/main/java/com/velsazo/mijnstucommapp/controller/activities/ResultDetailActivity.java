/*
 * Hosts the detail screen for one SCFResult, passed as a Serializable extra under KEY_RESULT.
 * onCreate gives the toolbar a back arrow tinted with the configured toolbar text colour and
 * records the opening through Analytics. It then puts one of two detail fragments into
 * R.id.container, choosing by the layout_2016 attribute of the results module config. If no result
 * was passed, the container stays empty and the activity remains open.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;

import com.velsazo.framework.results.SCFResult;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.fragments.ResultsDetailFragment;
import com.velsazo.mijnstucommapp.controller.fragments.ResultsNewDetailFragment;

/**
 * Class responsible for showing the result details.
 */
public class ResultDetailActivity extends DefaultActivity {

    /**
     * Optional extra naming the screen the user came from. It is forwarded to analytics and is
     * null when the caller did not set it.
     */
    public static final String KEY_START_SCREEN = "start_screen";

    public static final String KEY_RESULT = "SCFResult";
    /**
     * Passed to Analytics as this screen's name when the detail view is tracked.
     */
    public static final String TAG = "StudyResultsDetail";

    private Analytics mAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_default_no_menu);

        //Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // actionBar is a field from DefaultActivity; it must be assigned here before the icon and
        // title calls below use it.
        actionBar = getSupportActionBar();

        //Setup custom back icon
        Drawable menuIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu_back);
        SCFConfigHandler instance = SCFConfigHandler.getInstance();

        // wrap plus mutate gives this drawable its own state, so the tint does not spread to other
        // users of ic_menu_back.
        menuIcon = DrawableCompat.wrap(menuIcon).mutate();
        // Color.parseColor throws IllegalArgumentException if the configured toolbar text colour
        // string is not a valid colour.
        DrawableCompat.setTint(menuIcon, Color.parseColor(instance.getSettings().getColorToolbarText()));
        actionBar.setHomeAsUpIndicator(menuIcon);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(24);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.fragment_title_result_item);

        mAnalytics = Analytics.getInstance();
        configureStyle();

        SCFResult result = (SCFResult) getIntent().getSerializableExtra(KEY_RESULT);

        if (result != null) {
            // A true layout_2016 setting selects ResultsNewDetailFragment, otherwise
            // ResultsDetailFragment. Both branches send the same analytics event first.
            if (SCFAttributeUtils.getBooleanWithVisibilityCheck(SCFConfigHandler.getInstance().getModule("module_results"), "layout_2016")) {
                // Points are turned into text with String.valueOf, so 7 is sent as "7".
                mAnalytics.trackDetailViewOpened(getIntent().getStringExtra(KEY_START_SCREEN), TAG, result.getLongName(), result.getMark(), String.valueOf(result.getPoints()));
                ResultsNewDetailFragment resultsDetailFragmentNew = ResultsNewDetailFragment.newInstance(result);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, resultsDetailFragmentNew)
                        .commit();
            } else {
                mAnalytics.trackDetailViewOpened(getIntent().getStringExtra(KEY_START_SCREEN), TAG, result.getLongName(), result.getMark(), String.valueOf(result.getPoints()));
                ResultsDetailFragment resultsDetailFragment = ResultsDetailFragment.newInstance(result);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, resultsDetailFragment)
                        .commit();
            }
        }
    }

    @Override
    public void displayView(String name, String apiString) {
        // Not applicable for this activity.
    }

    @Override
    public void openOrCloseDrawer() {
        // Overriding open/close drawer method since the default layout has no drawer.
    }

    @Override
    public void setDrawerItemEnabled(int position) {
        // Overriding set drawer item enabled since the default layout has no drawer.
    }

    /**
     * Returns 0 for any name, since there is no drawer menu to look up.
     */
    @Override
    public int getMenuPositionByName(String name) {
        // Overriding get menu position by name since the default layout has no drawer.
        return 0;
    }
}
