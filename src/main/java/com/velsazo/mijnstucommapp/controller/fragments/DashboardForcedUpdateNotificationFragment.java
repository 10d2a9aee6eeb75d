/*
 * Shows a dismissible dashboard card that links to the app's store page. The card is built with
 * newInstance, which stores the app version in the arguments for onCreate to read. Clicks go to
 * DashboardUpdateNotificationPresenter, which calls back into this view to open the store, animate
 * the card away or persist the dismissal. Closing fades the card while collapsing its height, then
 * removes the fragment from its manager. The stored store version is what DashboardFragment checks
 * before adding the card again.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.velsazo.framework.forcedupdate.SCFAppVersion;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.presenters.DashboardForcedUpateNotificationContract;
import com.velsazo.mijnstucommapp.presenters.DashboardUpdateNotificationPresenter;

import java.util.ArrayList;

public class DashboardForcedUpdateNotificationFragment extends DefaultFragment implements DashboardForcedUpateNotificationContract.View, View.OnClickListener
{
	private static final int ANIMATION_DURATION = 200;
	/**
	 * Argument key under which newInstance stores the parcelable app version.
	 */
	private static final String KEY = "app_version";

	private DashboardForcedUpateNotificationContract.Presenter presenter;

	private CardView cvNotification;
	private ImageView ivNotificationIcon;
	private ImageButton btnClose;

	private SCFAppVersion appVersion;

	@Override
	public String getResourceUrl()
	{
		// Returns null because this card loads no remote data; updateContent likewise ignores any
		// result.
		return null;
	}

	@Override
	public void updateContent(ArrayList<?> object)
	{

	}

	/**
	 * Create the fragment through this method. onCreate reads getArguments() directly, so a
	 * fragment built without these arguments would fail there.
	 */
	public static DashboardForcedUpdateNotificationFragment newInstance(SCFAppVersion appVersion)
	{
		Bundle args = new Bundle();
		DashboardForcedUpdateNotificationFragment instance = new DashboardForcedUpdateNotificationFragment();
		args.putParcelable(KEY, appVersion);
		instance.setArguments(args);
		return instance;
	}

	/// LIFE CYCLE METHODS

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		presenter = new DashboardUpdateNotificationPresenter(this);
		appVersion = getArguments().getParcelable(KEY);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dashboard_forced_update_dialog, container, false);

		cvNotification = (CardView) view.findViewById(R.id.cv_forced_update);
		cvNotification.setOnClickListener(this);

		ivNotificationIcon = (ImageView) view.findViewById(R.id.iv_forced_update_icon);
		ivNotificationIcon.setColorFilter(fetchPrimaryColor());

		btnClose = (ImageButton) view.findViewById(R.id.btn_close_notification);
		btnClose.setOnClickListener(this);

		return view;
	}

	/// INTERFACES

	@Override
	public void onClick(View v)
	{
		// The close button and the card are the only views given this listener. Any other id is
		// treated as a close.
		switch (v.getId())
		{
			case R.id.btn_close_notification:
				presenter.closeView();
				break;
			case R.id.cv_forced_update:
				presenter.openPlayStore();
				break;
			default:
				presenter.closeView();
				break;
		}
	}

	@Override
	public void showPlayStore()
	{
		try
		{
			// Builds the store details URL from the package name. Any failure, such as no activity
			// able to handle the intent, is caught and only printed.
			final String packageName = getContext().getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://play.google.com/store/apps/details?id=%s", packageName)));
			this.getContext().startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void closeViewWithAnimation()
	{
		Animation fadeAnimation = new AlphaAnimation(1, 0);
		fadeAnimation.setInterpolator(new AccelerateInterpolator());
		// Integer division makes the fade 66 ms (200 / 3). The 200 ms collapse is started from
		// onAnimationStart, so both run together and the fade ends well before the card's height
		// reaches zero.
		fadeAnimation.setDuration(ANIMATION_DURATION / 3);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				animateCollapse();
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Once the fade ends, the card is hidden. It is removed when the collapse ends.
				cvNotification.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		cvNotification.startAnimation(fadeAnimation);
	}

	@Override
	public void persistPromptedState()
	{
		// Saves the store version as dismissed. DashboardFragment then skips the card while the
		// app version reports that same store version.
		SCFPreferencesLocalStorage.getInstance().setHasDismissedFocedUpdateCardForVersion(appVersion.getStoreVersion());
	}

	///	PRIVATE METHODS

	private int fetchPrimaryColor()
	{
		final TypedValue typedValue = new TypedValue();
		// Reads the theme's colorPrimary to tint the icon. getColor falls back to 0 when the
		// attribute is missing, and the TypedArray is recycled after reading.
		final TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorPrimary});
		int color = a.getColor(0, 0);
		a.recycle();
		return color;
	}

	private void animateCollapse()
	{
		final View view = getView();
		// Without a view there is nothing to collapse, and the fragment is then not removed by
		// this path.
		if (view == null) return;

		// Captures the measured height once, so each frame scales from the starting size. For
		// example, 300 px at interpolatedTime 0.5 gives 300 - 150 = 150 px.
		final int initialHeight = getView().getMeasuredHeight();

		Animation animation = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation transformation)
			{
				// On the final frame the view is set to GONE rather than height 0.
				if (interpolatedTime == 1)
				{
					view.setVisibility(View.GONE);
				}
				else
				{
					view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		animation.setDuration(ANIMATION_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Removes this fragment from the manager that holds it once the collapse finishes,
				// so the dashboard no longer keeps the hidden card.
				getFragmentManager().beginTransaction().remove(DashboardForcedUpdateNotificationFragment.this).commit();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		view.startAnimation(animation);
	}

	@Override
	protected String nameInMenu()
	{
		return null;
	}
}
