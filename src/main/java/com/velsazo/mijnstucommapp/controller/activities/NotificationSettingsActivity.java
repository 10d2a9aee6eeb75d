/*
 * Hosts NotificationSettingsFragment, using the platform android.app fragment manager rather than
 * the support library one. onCreate sets up the toolbar with a back arrow tinted in the configured
 * toolbar text colour, applies the shared style, and places the fragment in R.id.container. The
 * home button closes the screen through onBackPressed, and other menu items go to the superclass.
 * The drawer callbacks DefaultActivity requires are empty, and getMenuPositionByName returns 0.
 */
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
import com.velsazo.mijnstucommapp.controller.fragments.NotificationSettingsFragment;

public class NotificationSettingsActivity extends DefaultActivity {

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
        // mutate keeps the tint on this drawable instance only. parseColor throws if the
        // configured colour string is not a valid colour.
        backArrow = DrawableCompat.wrap(backArrow).mutate();
        DrawableCompat.setTint(backArrow, Color.parseColor(headerColor));

        actionBar.setHomeAsUpIndicator(backArrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(24);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.title_activity_notification_settings);

        configureStyle();

        // getFragmentManager, not getSupportFragmentManager, because NotificationSettingsFragment
        // is placed through the platform FragmentManager.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, new NotificationSettingsFragment());
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Consumes the home click by closing the screen.
            onBackPressed();
            return true;
        }

        // Anything other than home is left to the superclass.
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
        // Returns 0 for every title.
        return 0;
    }
}
