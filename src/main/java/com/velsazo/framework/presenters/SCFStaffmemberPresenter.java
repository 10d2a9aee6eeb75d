package com.velsazo.framework.presenters;

import com.velsazo.framework.R;
import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.staffmembers.SCFStaffmember;
import com.velsazo.framework.staffmembers.SCFStaffmemberStatus;

import java.util.ArrayList;

/**
 * Utility class that presents the SCFStaffmember object to any kind of View
 *
 * @see SCFStaffmember
 */
public class SCFStaffmemberPresenter extends SCFPresenter {

    /**
     * Object that has to be shown in the View
     */
    private SCFStaffmember staffmember;

    /**
     * Items are built once here, in display order, so later changes to the staff member do not
     * appear. getStatus() must be non-null because getNotes is called on it.
     */
    public SCFStaffmemberPresenter(SCFStaffmember staffmember) {
        this.staffmember = staffmember;
        this.resultItems = new ArrayList<SCFDetailItem>();

        this.resultItems.add(new SCFDetailItem(R.string.detail_teacher_name, getName()));
        this.resultItems.add(new SCFDetailItem(R.string.detail_teacher_abbreviation, getAbbreviation()));
        this.resultItems.add(new SCFDetailItem(R.string.detail_teacher_academy, getAcademy()));
        this.resultItems.add(new SCFDetailItem(R.string.detail_teacher_status, getStatus().getNotes()));
    }

    /**
     * ArrayList that has to be filled up in the presenter
     */
    private ArrayList<SCFDetailItem> resultItems;

    /**
     * Returns resultItems. The inherited presentableItems list stays empty for this presenter.
     */
    @Override
    public ArrayList<SCFDetailItem> getPresentableDetailItems() {
        return this.resultItems;
    }

    /**
     * Returns the name of the staff member
     *
     * @return Staffmember name string
     * @see SCFStaffmember#getName()
     */
    public String getName() {
        return checkForEmptyAndReturn(staffmember.getName());
    }

    /**
     * Returns the abbreviation of the staff member
     *
     * @return Staffmember abbreviation string
     * @see SCFStaffmember#getAbbreviation()
     */
    public String getAbbreviation() {
        return checkForEmptyAndReturn(staffmember.getAbbreviation());
    }

    /**
     * Returns the academy that the staff member works for
     *
     * @return Staffmember academy string
     * @see SCFStaffmember#getAcademy()
     */
    public String getAcademy() {
        return checkForEmptyAndReturn(staffmember.getAcademy());
    }

    /**
     * Returns the staff member status
     *
     * @return Staffmember status
     * @see SCFStaffmember#getStatus()
     */
    public SCFStaffmemberStatus getStatus() {
        return staffmember.getStatus();
    }

    /**
     * Returns the start date for this status
     *
     * @return Staffmember status start date string
     * @see SCFStaffmemberStatus#getStartDate()
     */
    public String getStartDate() {
        // The status must be non-null. The dates are returned raw, without the "-" substitution
        // used by the other getters.
        return staffmember.getStatus().getStartDate();
    }

    /**
     * Returns the end date for this status
     *
     * @return Staffmember status end date string
     * @see SCFStaffmemberStatus#getEndDate()
     */
    public String getEndDate() {
        return staffmember.getStatus().getEndDate();
    }

}
