/*
 * An ArrayAdapter that lists SCFStudyProgram names for the drop-down popup and marks one row with
 * a selection icon. It keeps its own copy of the list, which getItem, getCount and refreshData all
 * use, and reuses row views through a ViewHolder kept in each view's tag. A row click records its
 * position, redraws the rows so that only that row shows the icon, and then passes the position
 * and program to the CustomDropDown listener if one is set.
 */
package com.velsazo.framework.dropdown.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsazo.framework.R;
import com.velsazo.framework.constants.general.SCFConstants;
import com.velsazo.framework.dropdown.CustomDropDown;
import com.velsazo.framework.studyprogress.SCFStudyProgram;

import java.util.ArrayList;

public class StudyProgramDropDownAdapter extends ArrayAdapter<SCFStudyProgram> implements View.OnClickListener{

    private CustomDropDown.OnPopupItemClickListener clickListener;
    /**
     * -1 equals SCFConstants.INTEGER_NOT_FOUND, meaning no row has been clicked, and in that case
     * row 0 shows the icon.
     */
    private int lastClickedPosition = -1;
    /**
     * A copy made in the constructor, so later changes to the caller's list only show after
     * refreshData.
     */
    private ArrayList<SCFStudyProgram> data;

    /**
     * Holds a row's child views and the position the row currently shows; id is rewritten on every
     * bind so that a reused row reports its new position.
     */
    private static class ViewHolder{
        int id;
        RelativeLayout rlRoot;
        TextView tvTitle;
        ImageView ivSelectedIcon;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public StudyProgramDropDownAdapter(Context context, ArrayList<SCFStudyProgram> data, CustomDropDown.OnPopupItemClickListener clickListener){
        // The superclass receives the caller's list, but every read in this class goes through the
        // data copy.
        super(context, R.layout.item_study_progress_filter, data);
        this.clickListener = clickListener;
        this.data = new ArrayList<>(data);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        final SCFStudyProgram studyProgram = getItem(position);

        // A new row inflates its layout once and caches its views in the tag; a reused row takes
        // the cached views.
        if(convertView == null){
            viewHolder = new ViewHolder();

            final LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_study_progress_filter, parent, false);

            viewHolder.rlRoot = convertView.findViewById(R.id.ll_study_progress_filter_item);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_filter_title);
            viewHolder.ivSelectedIcon = convertView.findViewById(R.id.iv_filter_icon);

            viewHolder.id = position;
            // onClick casts the clicked view's tag to ViewHolder, so the tag must be on the same
            // view that carries the click listener.
            convertView.setTag(viewHolder);
            viewHolder.rlRoot.setOnClickListener(this);

        }else{
            viewHolder = (ViewHolder) convertView.getTag();
            // Refreshed because a reused view may have shown a different row before.
            viewHolder.setId(position);
        }

        // Example: with three programs and no click, only row 0 shows the icon; after row 2 is
        // tapped, lastClickedPosition is 2 and only row 2 shows it.
        viewHolder.tvTitle.setText(studyProgram.getName());
        // The first item counts as selected until something has been clicked.
        viewHolder.ivSelectedIcon.setVisibility((position == lastClickedPosition || (position == 0 && lastClickedPosition == SCFConstants.INTEGER_NOT_FOUND)) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Nullable
    @Override
    public SCFStudyProgram getItem(int position) {
        // Reads the copy and not the superclass list, so it agrees with getCount and refreshData.
        return data.get(position);
    }

    @Override
    public void onClick(View view) {
        // The tag gives the position the row shows now, not the one it was created for.
        final ViewHolder viewHolder =  (ViewHolder) view.getTag();
        final int position = viewHolder.getId();

        final SCFStudyProgram studyProgram = getItem(position);

        // Set before notifyDataSetChanged so that the rebind moves the icon to this row.
        lastClickedPosition = position;
        notifyDataSetChanged();

        // Without a listener, a click still moves the icon but nothing else happens.
        if(clickListener != null) {
            clickListener.onPopupItemClick(position, studyProgram);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Replaces every item in place; lastClickedPosition is kept, so the icon stays on the same
     * index even if that index now holds another program.
     */
    public void refreshData(ArrayList<SCFStudyProgram> studyProgramArrayList){
        data.clear();
        data.addAll(studyProgramArrayList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the listener given at construction; pass CustomDropDown.getOnPopupItemClickListener
     * if a click should also close the popup.
     */
    public void setClickListener(CustomDropDown.OnPopupItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
