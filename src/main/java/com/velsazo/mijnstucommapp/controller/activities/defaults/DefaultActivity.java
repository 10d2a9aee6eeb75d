/*
 * Base activity that, on each creation, points the two API singletons at URLs and client tokens
 * read from resources, creates the local file storage singleton only if none exists yet, and keeps
 * the analytics instance for subclasses. It also offers helpers for the action bar, action mode
 * background, status bar and snackbar, and declares navigation hooks that each concrete subclass
 * implements. configureStyle and setColorActionBar write through the actionBar field, so a
 * subclass must assign it before calling them.
 */
package com.velsazo.mijnstucommapp.controller.activities.defaults;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.view.StandaloneActionMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.utils.ApiHelper;

import java.lang.reflect.Field;

@SuppressLint("Registered")
public abstract class DefaultActivity extends AppCompatActivity {
    protected ActionBar actionBar;
    protected Analytics statsClient;

    /**
     * On create the instances of the singletons will be created and saved
     * Also, the client for Analytics is set
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Initialize Singleton instances
        initializeSingletons();

        // Check if SCFFileLocalStorage instance is created
        if (SCFFileLocalStorage.getInstance() == null) {
            // setInstanceWithContext is called only while no storage instance exists, so one
            // created by an earlier activity is kept.
            SCFFileLocalStorage.setInstanceWithContext(this);
        }

        //set client for analytics
        statsClient = Analytics.getInstance();
    }


    /**
     * Unlike storage, both API singletons are set on every onCreate, each from this activity plus
     * a URL and client token that ApiHelper reads from resources.
     */
    private void initializeSingletons() {
        Resources resources = getResources();
        SCFExplorerApi.setInstanceWithContext(this, ApiHelper.getExplorerUrl(resources), ApiHelper.getExplorerClientToken(resources));
        SCFTerraApi.setInstanceWithContext(this, ApiHelper.getTerraUrl(resources), ApiHelper.getTerraClientToken(resources));
    }

    /**
     * Statusbar colors are set using the config handler
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void configureStyle() {
        SCFConfigHandler config = SCFConfigHandler.getInstance();
        //Set statusbar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor takes effect only with the translucent status flag cleared and
            // system bar backgrounds drawn; before Lollipop only the action bar gets colored.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(config.getStatusBarColor());
        }
        setColorActionBar(config.getToolbarColor());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void setColorActionBar(@ColorInt int color) {
        // actionBar must already be assigned here, and configureStyle relies on this too.
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Set action bar's title
     */
    public void setActionBarTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Show or hide action bar
     */
    public void showActionBar(boolean show) {
        // A null actionBar makes both branches no-ops; otherwise false hides it.
        if (show && actionBar != null) {
            actionBar.show();
        } else if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void setActionModeBackgroundColor(ActionMode actionMode, @ColorInt int color) {
        try {
            // Reaches into the support library's StandaloneActionMode by reflection to read its
            // private mContextView, the view that draws the mode's bar, and sets that view's
            // background. Any failure, such as an action mode of another class or a missing field,
            // is caught and ignored, which leaves the color unchanged.
            StandaloneActionMode sam = (StandaloneActionMode) actionMode;
            Field f = StandaloneActionMode.class.getDeclaredField("mContextView");
            f.setAccessible(true);
            View actionModeView = (View) f.get(sam);
            // setBackground exists only from Jelly Bean on, so older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionModeView.setBackgroundDrawable(new ColorDrawable(color));
            } else {
                actionModeView.setBackground(new ColorDrawable(color));
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Get a snackbar with the given message and duration.
     *
     * @return Snackbar with the given message and duration
     */
    public Snackbar getSnackbar(String message, int duration) {
        // The layout must contain a view with id container for the snackbar to attach to.
        return Snackbar.make(findViewById(R.id.container), message, duration);
    }

    //------------ STUFF THAT DIDN'T FIT ANYWHERE ELSE ---------------

    public abstract int getMenuPositionByName(String name);

    /**
     * These abstract navigation methods are left to subclasses; nothing in this class calls them.
     */
    public abstract void setDrawerItemEnabled(int index);


    public abstract void displayView(String title, String id);

    public abstract void openOrCloseDrawer();

}
