/*
 * Backs a pager with one StudyProgressContentFragment per progress entry, created lazily in
 * getItem, linked to the parent fragment and cached by position. update refills the list, turns
 * off the parent's refreshing state and notifies the pager. The pager then calls getItemPosition
 * for each live fragment, and refreshable ones are fed the entry at their cached index and kept in
 * place rather than recreated.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsazo.framework.studyprogress.SCFStudyProgress;
import com.velsazo.mijnstucommapp.controller.fragments.StudyProgressContentFragment;
import com.velsazo.mijnstucommapp.controller.fragments.StudyProgressFragment;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.RefreshablePagerFragment;

import java.util.ArrayList;

public class StudyProgressViewAdapter extends FragmentStatePagerAdapter {
	/**
	 * Held by reference, so setStudyProgress clears and refills the caller's list object too.
	 */
	private ArrayList<SCFStudyProgress> studyProgress;
	/**
	 * Indexed by page position, and a null slot marks a page not created yet.
	 */
	private ArrayList<Fragment> fragments;
	private StudyProgressFragment parentFragment;

	public StudyProgressViewAdapter(final FragmentManager fm, ArrayList<SCFStudyProgress> studyProgress, StudyProgressFragment parentFragment) {
		super(fm);
		this.studyProgress = studyProgress;
		this.parentFragment = parentFragment;
		fragments = new ArrayList<>();
	}

	@Override
	public Fragment getItem(final int position) {
		// The cache is padded with empty slots as needed, so a cache index always equals the page
		// position.
		if (position >= fragments.size() || fragments.get(position) == null) {
			StudyProgressContentFragment fragment = StudyProgressContentFragment.newInstance(studyProgress.get(position), studyProgress);
			fragment.setFragment(parentFragment);
			while (fragments.size() <= position) {
				fragments.add(null);
			}
			fragments.set(position, fragment);
		}
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		if (object instanceof RefreshablePagerFragment) {
			Fragment fragmentAsFragment = (Fragment) object;
			// indexOf returns -1 for a fragment not in the cache, and such a fragment gets no
			// refresh.
			int index = fragments.indexOf(fragmentAsFragment);
			int length = studyProgress.size();
			if (studyProgress != null && length > 0 && index >= 0 && index < length) {
				((RefreshablePagerFragment) object).refreshData(studyProgress.get(index));
			}
		}
		// The inherited PagerAdapter answer is POSITION_UNCHANGED, so existing fragments stay and
		// are only refreshed in place.
		return super.getItemPosition(object);
	}


	@Override
	public int getCount() {
		return studyProgress.size();
	}

	public void setStudyProgress(ArrayList<SCFStudyProgress> studyProgress) {
		this.studyProgress.clear();
		this.studyProgress.addAll(studyProgress);
	}

	public void update(ArrayList<SCFStudyProgress> studyProgress) {
		setStudyProgress(studyProgress);
		// Clears the parent's refreshing state before notifying, so the pager rebinds with the new
		// data.
		parentFragment.setIsRefreshing(false);
		notifyDataSetChanged();
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		return super.getPageTitle(position);
	}
}
