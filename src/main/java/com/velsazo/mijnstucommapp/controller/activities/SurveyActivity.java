package com.velsazo.mijnstucommapp.controller.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.velsazo.framework.survey.SCFSurvey;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.fragments.survey.SurveyWelcomeFragment;

/**
 * The survey activity is responsible for showing a survey.
 *
 * @see com.velsazo.framework.survey.SCFSurvey
 */
public class SurveyActivity extends DefaultActivity {

    /**
     * Intent extra key for the SCFSurvey. Without it the activity finishes at once.
     */
    public static final String KEY_SURVEY = "SCFSurvey";
    private SCFSurvey mSurvey;
    private MenuItem mCloseItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_default_no_menu);

        //Setup default toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Setup action bar
        actionBar = getSupportActionBar();

        actionBar.setElevation(24);
        actionBar.setTitle(R.string.fragment_title_feedback);

        configureStyle();

        // mSurvey is read again in onCreateOptionsMenu and onBackPressed.
        mSurvey = (SCFSurvey) getIntent().getSerializableExtra(KEY_SURVEY);
        if (mSurvey != null) {
            SurveyWelcomeFragment fragment = new SurveyWelcomeFragment();
            fragment.setSurvey(mSurvey);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    public void displayView(String name, String apiString) {
        //Not applicable for this activity
    }

    @Override
    public void openOrCloseDrawer() {
        //Overriding open/close drawer method since the default layout has no drawer
    }


    @Override
    public void setDrawerItemEnabled(int position) {
        //Overriding set drawer item enabled since the default layout has no drawer
    }

    @Override
    public int getMenuPositionByName(String name) {
        //Overriding get menu position by name since the default layout has no drawer
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close_activity, menu);

        SCFConfigHandler instance = SCFConfigHandler.getInstance();

        Drawable menuIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu_back);
        menuIcon = DrawableCompat.wrap(menuIcon).mutate();
        DrawableCompat.setTint(menuIcon, instance.getToolbarTextColor());

        // mCloseItem is set only here, so showCloseIcon must not run before the options menu is
        // created.
        mCloseItem = menu.findItem(R.id.action_close);
        Drawable iconClose = mCloseItem.getIcon();
        iconClose = DrawableCompat.wrap(iconClose).mutate();
        DrawableCompat.setTint(iconClose, Color.parseColor(instance.getSettings().getColorToolbarText()));

        actionBar.setHomeAsUpIndicator(menuIcon);
        mCloseItem.setIcon(iconClose);

        // A required survey hides the close button, and the back key is blocked as well.
        if (mSurvey.isRequired()) {
            mCloseItem.setVisible(false);
        } else {
            mCloseItem.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the close icon in the toolbar, for situations where the user is allowed to skip this survey.
     */
    public void showCloseIcon() {
        mCloseItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // This calls the superclass directly, so unlike the back key it is not blocked by
                // a required survey.
                super.onBackPressed();
                break;
            case R.id.action_close:
                // Closes the activity.
                finish();
                break;
        }

        // Returning false lets attached fragments receive the item as well.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is blocked while the survey is required.
        if (!mSurvey.isRequired()) {
            super.onBackPressed();
        }
    }
}
