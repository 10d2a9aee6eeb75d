package com.velsazo.framework.presenters;

import android.content.res.Resources;

import com.velsazo.framework.R;
import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.user.StudentCardStudyProgramme;

/**
 * Presenter, fills the detail view with student card information from a student card study programme
 *
 * @see StudentCardStudyProgramme
 */
public class StudentCardPresenter extends SCFPresenter {

    /**
     * Creates the list of detail items, in de right order from the resources array
     *
     * @param studentCardStudyProgramme holds all the properties of the student card
     * @param res      holds the resources of the activity, for string retreival
     */
    public StudentCardPresenter(StudentCardStudyProgramme studentCardStudyProgramme, Resources res) {

        // Relies on the base constructor having created presentableItems. The resource array
        // decides which rows appear and in what order. Each entry must match a case in
        // getDetailItem, otherwise it becomes a "-" row instead of being skipped.
        String[] visibleItems = res.getStringArray(R.array.listview_student_card_visibility);
        for (String s : visibleItems) {
            presentableItems.add(getDetailItem(s, studentCardStudyProgramme, res));
        }

    }

    /**
     * Returns a detailitem from the string representation of the property of the student card
     * and returns the string, and the translation string id of it
     *
     * @param data                holds the property string of the student card
     * @param studentCardStudyProgramme holds all the properties of the student card
     * @param res                 used to format the valid from/until string
     * @return the detailitem of the given data string, with the information of the student card
     */
    private SCFDetailItem getDetailItem(String data, StudentCardStudyProgramme studentCardStudyProgramme, Resources res) {
        switch (data) {
            case "listview_show_name":
                return new SCFDetailItem(R.string.detail_student_card_study_programme, studentCardStudyProgramme.getName());
            case "listview_show_level":
                return new SCFDetailItem(R.string.detail_student_card_level, studentCardStudyProgramme.getLevel());
            case "listview_show_faculty":
                return new SCFDetailItem(R.string.detail_student_card_faculty, studentCardStudyProgramme.getFaculty());
            case "listview_show_learning_track":
                return new SCFDetailItem(R.string.detail_student_card_learing_track, studentCardStudyProgramme.getLearningTrack());
            case "listview_show_valid_date":
                // The resource format string receives the valid-from date and then the valid-to
                // date as its two arguments.
                return new SCFDetailItem(R.string.detail_student_card_valid, String.format(res.getString(R.string.detail_student_card_valid_from_until),  studentCardStudyProgramme.getValidFrom(), studentCardStudyProgramme.getValidTo()));
            case "listview_show_study_end_date":
                return new SCFDetailItem(R.string.detail_student_card_study_end_date, studentCardStudyProgramme.getEndDateStudy());
            case "listview_show_academic_advisor":
                return new SCFDetailItem(R.string.detail_student_card_academic_advisor, studentCardStudyProgramme.getAcademicAdvisor());
            case "listview_show_academic_year":
                return new SCFDetailItem(R.string.detail_student_card_college_year, studentCardStudyProgramme.getCollegeYear());
        }

        // An unmatched entry yields a row titled with the platform's unknown-name string and the
        // value "-".
        return new SCFDetailItem(android.R.string.unknownName, "-");
    }

}
