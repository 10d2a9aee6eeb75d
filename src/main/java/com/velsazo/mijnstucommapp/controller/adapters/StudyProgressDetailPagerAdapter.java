package com.velsazo.mijnstucommapp.controller.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsazo.framework.studyprogress.SCFStudyProgram;

import java.util.ArrayList;

/**
 * Adapter to manage the fragments displaying the study program details.
 */
public class StudyProgressDetailPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<SCFStudyProgram> studyProgramList;
	private ArrayList<Fragment> fragments = new ArrayList<>();

	public StudyProgressDetailPagerAdapter(final FragmentManager fm, ArrayList<SCFStudyProgram> studyProgramList) {
		super(fm);
		this.studyProgramList = new ArrayList<>();
		// The adapter keeps its own list, and refreshData fills it from the list passed in.
		refreshData(studyProgramList);
	}

	@Override
	public Fragment getItem(final int position) {
		// Pages come from the fragment list, not from the programme list.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		// Titles are looked up by position in the programme list, so its order has to match the
		// fragment list.
		return studyProgramList.get(position).getName();
	}

	/**
	 * Refresh the data in the adapter.
	 *
	 * @param studyProgramList The new data for the adapter to display.
	 */
	public void refreshData(ArrayList<SCFStudyProgram> studyProgramList) {
		// Refills the held list in place; the list passed in is only read.
		this.studyProgramList.clear();
		this.studyProgramList.addAll(studyProgramList);
		fragments.clear();
		for (SCFStudyProgram studyProgram : studyProgramList) {
		}
		notifyDataSetChanged();
	}
}
