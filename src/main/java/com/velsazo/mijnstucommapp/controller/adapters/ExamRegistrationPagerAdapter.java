package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.fragments.ExamOpenRegistrationsListFragment;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;

import java.util.ArrayList;

/**
 * Builds the exam registration tabs from a list of page keys. Every title and fragment is created
 * up front in the constructor, so getItem, getPageTitle and getCount just index into those lists.
 * Whether the module config enables tabs decides if all keys are used or only the first.
 */
public class ExamRegistrationPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<DefaultFragment> fragments;

    private ArrayList<String> titles;

    private String[] pages;

    private Context context;

    public ExamRegistrationPagerAdapter(FragmentManager fm, Context context, String[] pages){
        super(fm);
        this.fragments = new ArrayList<>();
        this.titles = new ArrayList<>();
        this.context = context;

        // Check the config if tabs are used; without tabs only the first page is shown
        if (SCFAttributeUtils.getBooleanWithVisibilityCheck(SCFConfigHandler.getInstance().getModule("module_exam_registration"), "has_tab")) {
            this.pages = pages;
        } else {
            // Without tabs the pager has exactly one page, built from pages[0], so the array must
            // then hold at least one key.
            this.pages = new String[] { pages[0] };
        }

        for (String page : this.pages) {
            this.titles.add(createTitle(page));
            this.fragments.add(createFragment(page));
        }
    }

    /**
     * Maps each page key to a list fragment mode: register is 0, overview is 1 and my
     * registrations is 2. Unknown keys fall back to mode 0, the register list.
     */
    private DefaultFragment createFragment(String name) {

        switch (name) {
            case "page_register":
                return ExamOpenRegistrationsListFragment.newInstance(0);
            case "page_overview":
                return ExamOpenRegistrationsListFragment.newInstance(1);
            case "page_my_registrations":
                return ExamOpenRegistrationsListFragment.newInstance(2);
            default:
                return ExamOpenRegistrationsListFragment.newInstance(0);
        }
    }

    private String createTitle(String name){

        // The register key uses the register title, while overview and my registrations both use
        // the my registrations title. Unknown keys get an empty string but still produce a page.
        switch (name) {
            case "page_register":
                return context.getString(R.string.fragment_title_exam_registration_register);
            case "page_overview":
                return context.getString(R.string.fragment_title_exam_registration_my_registrations);
            case "page_my_registrations":
                return context.getString(R.string.fragment_title_exam_registration_my_registrations);
            default:
                return "";
        }
    }

    @Override
    public DefaultFragment getItem(int position) {
        // Returns the prebuilt instance, so asking twice for the same position yields the same
        // fragment.
        return this.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

}
