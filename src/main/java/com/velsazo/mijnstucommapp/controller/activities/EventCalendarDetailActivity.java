/*
 * Hosts EventCalendarDetailContainerFragment, passing it a list of calendar events and a start
 * position taken from the launching intent's extras. onCreate sets up a toolbar whose back arrow
 * is tinted with the configured toolbar text colour and applies the configured status bar and
 * toolbar colours. It then places the fragment in R.id.container. Of the drawer callbacks
 * DefaultActivity requires, only openOrCloseDrawer does anything: it acts as the back action.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.fragments.EventCalendarDetailContainerFragment;

import java.util.ArrayList;

/**
 * A simple activity containing a {@link com.velsazo.mijnstucommapp.controller.fragments.EventCalendarDetailContainerFragment}
 * to display a list of calendar events.
 */

public class EventCalendarDetailActivity extends DefaultActivity {

    /**
     * Intent extra keys. Callers must put the events as a Serializable ArrayList under
     * KEY_EVENT_CALENDARS and the start index under KEY_EVENT_CALENDAR_POSITION.
     */
    public static final String KEY_EVENT_CALENDARS = "event_calendars";
    public static final String KEY_EVENT_CALENDAR_POSITION  = "event_calendar_position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_default_no_menu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Get the action bar
        actionBar = getSupportActionBar();

        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_menu_back);

        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        String headerColor = configHandler.getSettings().getColorToolbarText();
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same back arrow resource. parseColor throws if the configured colour string is not a
        // valid colour.
        backArrow = DrawableCompat.wrap(backArrow).mutate();
        DrawableCompat.setTint(backArrow, Color.parseColor(headerColor));

        actionBar.setHomeAsUpIndicator(backArrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(24);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.fragment_title_event_calendar_detail);

        configureStyle();

        // The intent must carry extras here. getInt returns 0 when the position key is absent, so
        // the fragment then starts at the first event.
        ArrayList data = (ArrayList) getIntent().getExtras().getSerializable(KEY_EVENT_CALENDARS);
        int position = getIntent().getExtras().getInt(KEY_EVENT_CALENDAR_POSITION);

        //Show the event calendar fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.container, EventCalendarDetailContainerFragment.newInstance(data, position)).commit();
    }

    @Override
    protected void configureStyle() {
        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();

        //Make status bar colored (Only available from Lollipop and up)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flag is cleared and the system bar background flag is set; without
            // both, setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(configHandler.getStatusBarColor());
        }

        //Set action bar color
        setColorActionBar(configHandler.getToolbarColor());
    }

    @Override
    public void openOrCloseDrawer() {
        // A request to toggle the drawer closes this screen the same way the back button does.
        onBackPressed();
    }

    @Override
    public void setDrawerItemEnabled(int index) {

    }

    @Override
    public void displayView(String tag, String title) {

    }

    @Override
    public int getMenuPositionByName(String title) {
        // Returns 0 for every title.
        return 0;
    }
}
