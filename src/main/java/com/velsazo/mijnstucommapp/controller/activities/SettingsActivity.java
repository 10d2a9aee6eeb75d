package com.velsazo.mijnstucommapp.controller.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment below a toolbar whose back arrow is tinted with the configured toolbar
 * text color. The screens it opens (privacy statement, disclaimer, subscriptions) are support
 * fragments put in the same container through the support FragmentManager.
 */
public class SettingsActivity extends DefaultActivity {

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
        actionBar.setTitle(R.string.fragment_title_settings);

        configureStyle();

        // SettingsFragment is a PreferenceFragment, so it goes through the platform
        // android.app.FragmentManager.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, new SettingsFragment());
        fragmentTransaction.commit();

        // The support FragmentManager does not know the platform fragment in the same container,
        // so the settings list is hidden while one of the support screens it opened is shown.
        getSupportFragmentManager().addOnBackStackChangedListener(new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment settingsFragment = getFragmentManager().findFragmentById(R.id.container);
                if (settingsFragment != null && settingsFragment.getView() != null) {
                    boolean supportScreenShown = getSupportFragmentManager().getBackStackEntryCount() > 0;
                    settingsFragment.getView().setVisibility(supportScreenShown ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as a plain back press: it closes an opened screen first, then settings.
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
