package com.velsazo.mijnstucommapp.controller.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.fragments.SettingsParentLoginOverviewFragment;

/**
 * Hosts the parent login screens: the overview first, then the add/edit form and the confirmation
 * with the access code, which replace each other in R.id.container. The fragments set the title.
 */
public class SettingsParentLoginActivity extends DefaultActivity {

    /**
     * Set once a parent was added, while the confirmation is shown.
     */
    private boolean registered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_menu_back);

        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        String headerColor = configHandler.getSettings().getColorToolbarText();
        backArrow = DrawableCompat.wrap(backArrow).mutate();
        DrawableCompat.setTint(backArrow, Color.parseColor(headerColor));

        actionBar.setHomeAsUpIndicator(backArrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(24);
        actionBar.setHomeButtonEnabled(true);

        configureStyle();

        // The parent login fragments are platform fragments, so they use the platform
        // android.app.FragmentManager.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, SettingsParentLoginOverviewFragment.newInstance());
            fragmentTransaction.commit();
        }
    }

    /**
     * Called when a parent has been added. Back from the confirmation then returns to the
     * overview, which loads the parents again, instead of to the form that was just sent.
     */
    public void setRegistered() {
        registered = true;
    }

    @Override
    public void onBackPressed() {
        if (registered) {
            registered = false;
            // Pops the form and the confirmation together.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as a plain back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setDrawerItemEnabled(int index) {

    }

    @Override
    public void displayView(String tag, String title) {

    }

    @Override
    public void openOrCloseDrawer() {

    }

    @Override
    public int getMenuPositionByName(String title) {
        return 0;
    }
}
