/*
 * Shows one staff member's details in a list and offers them as plain text through a share menu
 * item. setStaffmember must be called before the fragment reaches onActivityCreated, where an
 * SCFStaffmemberPresenter turns the member into detail items for a DetailAdapter. The share action
 * builds its text from the same member through shareText and hands it to a chooser.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velsazo.framework.presenters.SCFStaffmemberPresenter;
import com.velsazo.framework.staffmembers.SCFStaffmember;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.DetailAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;

public class StaffmembersDetailFragment extends DefaultDetailFragment {

    /**
     * Set from outside through setStaffmember before the fragment is shown. While it is null,
     * shareText returns an empty string.
     */
    private SCFStaffmember staffmember;
    private ListView detailListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.staffmember_item_layout, container, false);

        // Setup the local variables
        this.detailListView = (ListView) view.findViewById(R.id.staffmember_view);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem shareItem = menu.findItem(R.id.action_share);
        // tint the share icon
        Drawable drawable2 = ContextCompat.getDrawable(activity, R.drawable.ic_share);
        // The share icon is tinted with the configured toolbar text color each time the menu is
        // prepared, so it matches the toolbar.
        DrawableCompat.setTint(drawable2, SCFConfigHandler.getInstance().getToolbarTextColor());
        shareItem.setIcon(drawable2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_share:
                // A plain-text send intent is wrapped in a chooser, so the user picks the
                // receiving app under the share_via title.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, shareText());
                startActivity(Intent.createChooser(i, resources.getString(R.string.share_via)));
                return true;
        }

        // Items other than share fall through to the base class.
        return super.onOptionsItemSelected(item);
    }

    private String shareText() {
        if (staffmember != null) {
            // Builds a title line followed by four "label: value" lines for name, abbreviation,
            // academy and status. Each line ends in a newline except the last, which holds the
            // notes of the member's status.
            String teacherDetailString = this.resources.getString(R.string.fragment_title_teachers_detail) + "\n";
            teacherDetailString += this.resources.getString(R.string.detail_teacher_name)
                    + ": "
                    + this.staffmember.getName()
                    + "\n";
            teacherDetailString += this.resources.getString(R.string.detail_teacher_abbreviation)
                    + ": "
                    + this.staffmember.getAbbreviation()
                    + "\n";
            teacherDetailString += this.resources.getString(R.string.detail_teacher_academy)
                    + ": "
                    + this.staffmember.getAcademy()
                    + "\n";
            teacherDetailString += this.resources.getString(R.string.detail_teacher_status)
                    + ": "
                    + this.staffmember.getStatus().getNotes();
            return teacherDetailString;
        }
        // Without a member the shared text is empty instead of failing on null.
        return "";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on staffmember already being set. The presenter supplies the detail rows, and
        // false is passed through unchanged to DetailAdapter.
        SCFStaffmemberPresenter staffmemberPresenter = new SCFStaffmemberPresenter(staffmember);
        DetailAdapter detailAdapter = new DetailAdapter(activity, staffmemberPresenter.getPresentableDetailItems(), false);
        detailListView.setAdapter(detailAdapter);

        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_teachers_detail));
    }

    public void setStaffmember(SCFStaffmember staffmember) {
        this.staffmember = staffmember;
    }
}
