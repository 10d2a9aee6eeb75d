/*
 * Hosts the dashboard: a swipe-to-refresh container filled with module fragments named in the app
 * config, each added as a child fragment tagged with its class name. The instance is retained, and
 * modules created here are kept in dashboardFragments so that forceUpdateContent can reload all of
 * them. Each module calls finishedLoading when done, and that shared count decides when the
 * spinner stops. DashboardPresenter decides whether to show a forced-update card or modal, and
 * calls back into showForcedUpdateCardView or showForcedUpdateModalView. Launch arguments can also
 * request a blackboard popup.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.overlays.ModalOverlayFactory;
import com.velsazo.framework.overlays.ModalOverlayType;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFClassLoader;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.presenters.DashboardContract;
import com.velsazo.mijnstucommapp.presenters.DashboardPresenter;

import java.util.ArrayList;

public class DashboardFragment extends DefaultFragment implements DashboardContract.View
{
	public static final String TAG = "DashboardFragment";

	/**
	 * Holds only modules created by loadFragment. It survives view recreation because the instance
	 * is retained.
	 */
	private ArrayList<DefaultFragment> dashboardFragments;
	/**
	 * Reset to zero at each refresh and increased by each module in finishedLoading.
	 */
	private int amountFragmentLoading;
	private boolean alreadyLoaded;
	private DashboardContract.Presenter presenter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			String action = bundle.getString("action");
			// Only the "display_blackboard_popup" action is handled. The dialog text comes from
			// the "description" argument.
			if (action != null && action.equals("display_blackboard_popup"))
			{
				String title = bundle.getString("title");
				String link = bundle.getString("description");
				showBlackboardPopup(title, link);
			}
		}

		presenter = new DashboardPresenter(this);
		dashboardFragments = new ArrayList<>();
		checkForMessages = true;
		setHasOptionsMenu(true);
		// Keeps this instance, and so dashboardFragments, across configuration changes. The tag
		// lookups in onViewCreated then find the existing children and skip adding them again.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dashboard, container, false);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			//a listener to know when the user pulls to refresh
			@Override
			public void onRefresh()
			{
				forceUpdateContent(ForceLoad.SOFT_FORCE);
			}
		});
		swipeLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		FragmentManager manager = getChildFragmentManager();
		SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
		FragmentTransaction transaction = manager.beginTransaction();
		//show the update card if needed
		presenter.openForcedUpdateCardView(SCFConfigHandler.getInstance().getAppVersion(), "1.12.2");


		for (SCFModule module : configHandler.getDashboard().getModules())
		{
			String className = module.getClassName();
			// Uses the class name as the tag, so each configured class is added at most once. A
			// class that cannot be loaded is logged and skipped.
			if (manager.findFragmentByTag(className) == null)
			{
				Log.v(TAG, "Could not find fragment, loading it now");
				Fragment fragment = loadFragment(className);
				if (fragment != null)
				{
					transaction.add(R.id.dashboard_container, fragment, className);
				}
			}
			else
			{
				Log.v(TAG, "Found fragment, showing it now");
			}
		}

		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		transaction.commit();
		//show the forced update dialog if needed
		presenter.openForcedUpdateModalView(SCFConfigHandler.getInstance().getAppVersion(), "1.12.2");
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads every module with a soft force each time the dashboard resumes.
		forceUpdateContent(ForceLoad.SOFT_FORCE);
	}

	private DefaultFragment loadUpdateNotification()
	{
		// Returns a card only when this store version has not been dismissed and no card with the
		// "updateNotificationFragment" tag exists yet. Otherwise it returns null.
		if (!SCFPreferencesLocalStorage.getInstance().hasDismissedForcedUpdateCardForVersion(SCFConfigHandler.getInstance().getAppVersion().getStoreVersion()))
		{
			FragmentManager manager = getChildFragmentManager();
			if (manager.findFragmentByTag("updateNotificationFragment") == null)
			{
				return (DefaultFragment) DashboardForcedUpdateNotificationFragment.newInstance(SCFConfigHandler.getInstance().getAppVersion());
			}
		}

		return null;
	}

	private Fragment loadFragment(String className)
	{
		// The fragment is added to dashboardFragments only when loading succeeds, so refreshes and
		// the loading count cover only modules that exist.
		DefaultFragment fragment = (DefaultFragment) SCFClassLoader.loadDashboardFragment(className);

		if (fragment != null)
		{
			Log.v(TAG, "Loading fragment: " + className);
			dashboardFragments.add(fragment);
			return fragment;
		}
		else
		{
			Log.e(TAG, "Could not load fragment for className: " + className);
			return null;
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Marks the dashboard as loaded on a fresh creation. The action bar is shown and titled on
		// every activity creation.
		if (savedInstanceState == null && !alreadyLoaded)
		{
			alreadyLoaded = true;
		}


		activity.showActionBar(true);
		activity.setActionBarTitle(getResources().getString(R.string.fragment_title_dashboard));
	}

	@Override
	protected String nameInMenu()
	{
		//Get the corresponding id of this fragment in the menu
		return resources.getString(R.string.config_menu_dashboard);
	}

	@Override
	public void forceUpdateContent(int forced)
	{
		// Skipped while detached. The counter is reset before the modules reload, so their
		// finishedLoading calls count from zero.
		if (isAdded())
		{
			amountFragmentLoading = 0;
			for (DefaultFragment element : dashboardFragments)
			{
				element.forceUpdateContent(forced);
			}
		}
	}

	@Override
	public String getResourceUrl()
	{
		// Returns an empty URL because the dashboard loads nothing itself; updateContent is empty
		// for the same reason.
		return "";
	}

	@Override
	public void updateContent(ArrayList<?> object)
	{
	}

	public void finishedLoading()
	{
		amountFragmentLoading++;
		// The spinner stops once the count reaches size. For example, with 4 modules it stops
		// after 4 report back.
		if (amountFragmentLoading >= dashboardFragments.size())
			swipeLayout.setRefreshing(false);
	}

	public SwipeRefreshLayout getSwipeLayout()
	{
		return swipeLayout;
	}


	private void showBlackboardPopup(String title, String message)
	{
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_blackboard_go, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Looks up the "blackboard_url" string resource by name, where 0 means it
						// does not exist. The browser opens only when the resource exists and
						// holds a valid URL.
						int id = SCFUtils.getId("blackboard_url", R.string.class);
						if (id != 0)
						{
							String url = resources.getString(id);

							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							if (URLUtil.isValidUrl(url))
							{
								startActivity(intent);
							}
						}
					}
				})
				.setNegativeButton(R.string.dialog_blackboard_dont_go, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				})
				.show();
	}

	@Override
	public void showForcedUpdateCardView()
	{
		DefaultFragment fragment = loadUpdateNotification();
		if (fragment != null)
		{
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(R.id.dashboard_container, fragment, "updateNotificationFragment");
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			transaction.commit();
		}
	}

	@Override
	public void showForcedUpdateModalView()
	{
		// The overlay is shown with the activity's framework fragment manager, not this fragment's
		// child manager.
		ModalOverlayFactory.getInstance().createModalOverlay(ModalOverlayType.FORCED_UPDATE)
				.show(getActivity().getFragmentManager(), "forcedUpdateOverlay");
	}
}
