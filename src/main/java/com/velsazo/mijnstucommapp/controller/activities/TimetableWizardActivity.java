package com.velsazo.mijnstucommapp.controller.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.fragments.TimetableSearchWizardFragment;

/**
 * Activity hosting the timetable search wizard.
 */
public class TimetableWizardActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the toolbar and container ids used below.
        setContentView(R.layout.activity_search_wizard_layout);

        //Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        //Setup custom back icon
        Drawable menuIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu_back);
        SCFConfigHandler instance = SCFConfigHandler.getInstance();


        // Color.parseColor throws IllegalArgumentException unless the configured toolbar text
        // colour is a valid colour string. mutate keeps the tint local to this drawable.
        menuIcon = DrawableCompat.wrap(menuIcon).mutate();
        DrawableCompat.setTint(menuIcon, Color.parseColor(instance.getSettings().getColorToolbarText()));
        actionBar.setHomeAsUpIndicator(menuIcon);

        //Setup back button in toolbar
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Setup toolbar properties
        actionBar.setElevation(24);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.fragment_title_add_timetable);

        //Add default fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TimetableSearchWizardFragment fragment = new TimetableSearchWizardFragment();

        // The tag lets the wizard fragment be found later with findFragmentByTag.
        fragmentTransaction.replace(R.id.container, fragment, "timetableSearchWizardFragment");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();

        //Apply config color
        configureStyle();

    }

    /**
     * Not applicable for this activity.
     */
    @Override
    public void displayView(String name, String apiString) {
    }

    /**
     * The title stays the add-timetable title. Requests to show another title are ignored.
     */
    @Override
    public void setActionBarTitle(String title) {
        // Blank override due to always same title
    }


    @Override
    public void openOrCloseDrawer() {
        // Blank override due to no drawer present
    }

    @Override
    public void setDrawerItemEnabled(int position) {
        // Blank override due to no drawer present
    }

    /**
     * There is no drawer, so every name maps to position 0.
     */
    @Override
    public int getMenuPositionByName(String name) {
        // Blank override due to no drawer present
        return 0;
    }


}
