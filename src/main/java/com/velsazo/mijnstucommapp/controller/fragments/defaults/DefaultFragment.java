/*
 * Base for the app's top-level screens: it loads fonts, resources and a message helper, keeps the
 * drawer icon and selected drawer entry in step with the fragment, and drives data loading through
 * loader id 0. forceUpdateContent restarts that loader, onCreateLoader shows the spinner and
 * builds a VelsaZoDataLoader with the force level, and onLoadFinished passes the list to the
 * subclass's updateContent and hides the spinner. While resumed, a handler timer repeats a
 * hard-forced reload. Background ExplorerDataTask jobs kept in a list are cancelled with the view.
 * Subclasses must supply updateContent, getResourceUrl and nameInMenu.
 */
package com.velsazo.mijnstucommapp.controller.fragments.defaults;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.messaging.SCFMessaging;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;

/**
 * The default fragment on which all other fragments are based
 */
public abstract class DefaultFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<?>> {

    // Get variables
    protected DefaultActivity activity;
    /**
     * Created in onCreate on the main thread, so the auto-refresh runnable posted to it also runs
     * there.
     */
    protected Handler handler;

    protected String TAG = "Default";

    /**
     * When true, onActivityCreated asks the messaging helper for messages of messageType().
     */
    protected boolean checkForMessages = false;

    protected Runnable autoRefreshRunnable;
    protected int autoRefreshInMinutes;

    // Fonts
    protected Typeface fontHeading;
    protected Typeface fontMain;
    protected Typeface fontMainBold;

    // Resources
    protected Resources resources;

    // Popup

    private Snackbar activeToast;

    // SwipeRefreshLayouts to refresh data
    protected SwipeRefreshLayout     swipeLayout;
    /**
     * Subclasses assign these views; setRefreshing and setViewVisibility accept them being null.
     */
    protected ProgressBar            loadingSpinner;
    protected View                   placeholderView;

    // Explorer Data Tasks
    protected ArrayList<ExplorerDataTask> explorerDataTasks;

    // Messaging
    private SCFMessaging messaging;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a DefaultActivity. This runs before onCreate, which passes activity to
        // the font cache.
        activity = (DefaultActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();

        messaging = new SCFMessaging(getActivity());

        // Get fonts
        fontHeading = SCFFontCache.getFromResourceId(R.string.font_heading, activity);
        fontMain = SCFFontCache.getFromResourceId(R.string.font_main, activity);
        fontMainBold = SCFFontCache.getFromResourceId(R.string.font_main_bold, activity);

        explorerDataTasks = new ArrayList<>();
        handler = new Handler();
        // Minutes between automatic reloads, later turned into milliseconds for the handler.
        autoRefreshInMinutes = resources.getInteger(R.integer.api_auto_refresh_interval_in_minutes);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (checkForMessages) {
            checkForMessageWithType();
        }

        // Selects the drawer entry whose name matches nameInMenu(), keeping the drawer highlight
        // on this screen.
        activity.setDrawerItemEnabled(activity.getMenuPositionByName(nameInMenu()));

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            Drawable drawerToggle = ContextCompat.getDrawable(getContext(), R.drawable.ic_menu);
            SCFConfigHandler config = SCFConfigHandler.getInstance();
            drawerToggle = DrawableCompat.wrap(drawerToggle);
            DrawableCompat.setTint(drawerToggle.mutate(), config.getToolbarTextColor());
            actionBar.setHomeAsUpIndicator(drawerToggle);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any timer left from an earlier resume, so repeated resumes do not stack several
        // refresh loops.
        handler.removeCallbacks(autoRefreshRunnable);
        autoRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                forceUpdateContent(ForceLoad.HARD_FORCE);
                // The runnable reposts itself after each reload; for an interval of 5 minutes it
                // fires every 5 × 60000 = 300000 ms until it is removed.
                handler.postDelayed(this, autoRefreshInMinutes * 60000);
            }
        };
        handler.postDelayed(autoRefreshRunnable, autoRefreshInMinutes * 60000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.openOrCloseDrawer();
                return true;
            default:
                return false;
        }
    }

    /**
     * Update content at hand with data according to internal mechanics
     * @param data  The data which can be used to display content
     */
    public abstract void updateContent(ArrayList<?> data);

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the auto-refresh loop; onPause does not remove it, so it is only cancelled here.
        handler.removeCallbacks(autoRefreshRunnable);

        // Cancel explorer data tasks
        for (ExplorerDataTask task : explorerDataTasks) {
            // true lets a task that is already running be interrupted, not just a queued one.
            task.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops loader 0 so a paused screen gets no results; the next forceUpdateContent creates
        // it again through restartLoader.
        getLoaderManager().destroyLoader(0);
    }

    /**
     * Does the fragment use VelsaZo Explorer to get its data, or does it implement it itself?
     *
     * @return  True if the fragment uses SCF Explorer to obtain its data
     */
    public boolean useExplorer() {
        return true;
    }

    public abstract String getResourceUrl();

    public void checkArguments() {

    }

    public String getFileSaveName() {
        return "";
    }

    @Override
    public Loader<ArrayList<?>> onCreateLoader(int id, Bundle args) {
        // Set refreshing to true for correct display
        setRefreshing(true);
        // args always comes from forceUpdateContent, which always puts a "forced" value in it.
        return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"));
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<?>> loader, ArrayList<?> data) {
        if (data == null) {
            // Callers of updateContent get an empty list rather than null when the loader returns
            // nothing.
            data = new ArrayList<>();
        }
        updateContent(data);
        setRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<?>> loader) {

    }

    public void forceUpdateContent(int forced) {
        // getLoaderManager needs the fragment to be attached, so calls made while detached do
        // nothing.
        if (isAdded()) {
            Bundle arguments = getArguments();
            int existingForce = 0;
            if (arguments != null) {
                existingForce = arguments.getInt("forced");
                // A "forced" value in the fragment arguments is used once: with arguments
                // forced=2, a call with 1 loads with 2, and the next call with 1 loads with 1.
                arguments.remove("forced");
            }

            Bundle args = new Bundle();
            args.putInt("forced", Math.max(forced, existingForce));
            // Restarting discards any loader 0 that is running and leads to onCreateLoader with
            // these args.
            getLoaderManager().restartLoader(0, args, this);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // If the swipe layout is already showing its own indicator, the spinner stays hidden
            // so two indicators do not show at once.
            if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                setViewVisibility(true, loadingSpinner);
            } else if (swipeLayout == null) {
                setViewVisibility(true, loadingSpinner);
            }
        } else {
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
            if (loadingSpinner != null) {
                loadingSpinner.setVisibility(View.GONE);
            }
        }
    }

    public String getVelsaZoTag() {
        return TAG;
    }

    protected void checkForMessageWithType() {
        messaging.checkForMessageWithType(messageType());
    }

    protected int messageType() {
        return 2;
    }

    /**
     * A null view is ignored; false hides the view with GONE, so it takes no layout space.
     */
    protected void setViewVisibility(boolean visibility, View view) {
        if (view == null) {
            return;
        }
        if (visibility) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void displayToast(final Object input) {
        if (activity != null) {
            // Only start another toast if another one has not already been started
            if (activeToast == null || !activeToast.getView().isShown()) {
                // Posted to the UI thread so background work, such as ExplorerDataTask response
                // callbacks, can call this method.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (input instanceof String) {
                            activeToast = activity.getSnackbar((String) input, Snackbar.LENGTH_SHORT);
                        } else if (input instanceof Integer) {
                            // An Integer input is used as a string resource id.
                            String message = resources.getString((Integer) input);
                            activeToast = activity.getSnackbar(message, Snackbar.LENGTH_SHORT);
                        } else {
                            activeToast = activity.getSnackbar((String) input, Snackbar.LENGTH_SHORT);                        }

                        activeToast.show();
                    }
                });
            }
        }
    }



    /**
     * Name used to find and select this screen's drawer entry; DefaultDetailFragment returns its
     * parent's name here.
     */
    abstract protected String nameInMenu();


}
