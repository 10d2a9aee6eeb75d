/*
 * Base for detail screens under a top-level screen: it swaps the drawer icon that DefaultFragment
 * puts in the action bar for a tinted back arrow, makes the home button go back instead of opening
 * the drawer, and takes its drawer highlight from the parent fragment. It turns off message
 * checking and supplies empty data hooks, so detail screens that load nothing need not override
 * them.
 */
package com.velsazo.mijnstucommapp.controller.fragments.defaults;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.velsazo.framework.presenters.SCFPresenter;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;

import java.util.ArrayList;

/**
 * Default detail fragment on which all other detail fragments are based
 */
public abstract class DefaultDetailFragment extends DefaultFragment {
    protected final String TAG = "DefaultDetail";

    protected SCFPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Set after super.onCreate but read in DefaultFragment.onActivityCreated, which runs
        // later, so detail screens skip the message check.
        checkForMessages = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Super runs first and installs the drawer icon; the back icon set below replaces it, so
        // this order must be kept.
        super.onActivityCreated(savedInstanceState);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {

            SCFConfigHandler config = SCFConfigHandler.getInstance();

            Drawable backIcon = ContextCompat.getDrawable(activity, R.drawable.ic_menu_back);
            backIcon = DrawableCompat.wrap(backIcon);
            // mutate() gives this drawable its own state, so the tint is not applied to other
            // users of the same resource.
            DrawableCompat.setTint(backIcon.mutate(), config.getToolbarTextColor());

            actionBar.setHomeAsUpIndicator(backIcon);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String nameInMenu() {
        // A nested detail screen reports its parent's name so the drawer keeps the parent's entry
        // selected; without a parent it falls back to a fixed name.
        DefaultFragment fragment = (DefaultFragment) getParentFragment();
        if (fragment != null) {
            return fragment.nameInMenu();
        } else {
            return "DefaultDetailFragment";
        }
    }

    protected SCFPresenter getPresenter() {
        return presenter;
    }

    @Override
    public String getResourceUrl() {
        return "";
    }

    @Override
    public void updateContent(ArrayList<?> data) {
    }
}
