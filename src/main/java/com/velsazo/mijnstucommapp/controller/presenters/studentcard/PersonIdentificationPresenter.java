/*
 * Decides which student card pages to show from a module's configuration, and turns page keys into
 * display titles. Pages come out in a fixed order (card, info, internship), keeping only those
 * whose flag passes the attribute check. A missing module falls back to the card page alone.
 * Titles are looked up per key from string resources.
 */
package com.velsazo.mijnstucommapp.controller.presenters.studentcard;

import android.content.Context;

import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementation of PersonIdentificationContract
 */

public class PersonIdentificationPresenter implements PersonIdentificationContract.Presenter {

    private PersonIdentificationContract.View view;

    public PersonIdentificationPresenter(PersonIdentificationContract.View view) {
        this.view = view;
    }

    @Override
    public String[] parseStudentCardPagesFromModule(SCFModule studentCardModule) {
        ArrayList<String> pagesToShow = new ArrayList<>();
        // A LinkedHashMap keeps insertion order. With has_student_card and has_student_internship
        // true and has_student_info false, the result is {"page_student_card",
        // "page_student_internship"}. If no flag passes, the array is empty and there is no
        // fallback.
        Map<String, Boolean> pagesMap = new LinkedHashMap<>();

        if(studentCardModule != null) {
            pagesMap.put("page_student_card", SCFAttributeUtils.getBooleanWithVisibilityCheck(studentCardModule, "has_student_card"));
            pagesMap.put("page_student_info", SCFAttributeUtils.getBooleanWithVisibilityCheck(studentCardModule, "has_student_info"));
            pagesMap.put("page_student_internship", SCFAttributeUtils.getBooleanWithVisibilityCheck(studentCardModule, "has_student_internship"));

            for(String page : pagesMap.keySet()) {
                if(pagesMap.get(page)) pagesToShow.add(page);
            }
        }

        // If the configuration is null, just use the default page.
        return studentCardModule == null ? new String[]{"page_student_card"} : pagesToShow.toArray(new String[0]);
    }

    @Override
    public String[] getPageTitles(Context context, String... pageKeys) {
        ArrayList<String> titles = new ArrayList<>();

        // Keys other than the three page keys add no title, so the result can be shorter than
        // pageKeys, and its positions then no longer line up with the input.
        for(String pageKey : pageKeys) {
            switch(pageKey) {
                case "page_student_card":
                    titles.add(context.getString(R.string.fragment_title_student_card));
                    break;
                case "page_student_info":
                    titles.add(context.getString(R.string.fragment_title_student_info));
                    break;
                case "page_student_internship":
                    titles.add(context.getString(R.string.fragment_title_student_internship));
                    break;
            }
        }

        return titles.toArray(new String[0]);
    }
}
