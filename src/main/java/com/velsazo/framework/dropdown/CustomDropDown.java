/*
 * A RelativeLayout that shows a header title and icon plus a selected-item label, and opens a
 * modal ListPopupWindow list when it is tapped. The constructor inflates the layout, reads the
 * headerTitle and headerIcon attributes and builds the popup anchored to the drop_down_anchor
 * view. Callers then supply rows through setAdapter and wire selection through
 * setOnPopupItemClickListener. The stored listener is a wrapper that closes the popup before
 * forwarding the click, and setSelectedItemText updates the label afterwards.
 */
package com.velsazo.framework.dropdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsazo.framework.R;
import com.velsazo.framework.dropdown.adapter.StudyProgramDropDownAdapter;
import com.velsazo.framework.studyprogress.SCFStudyProgram;

import java.util.ArrayList;

public class CustomDropDown extends RelativeLayout implements View.OnClickListener{

    private TextView tvTitle;
    private ImageView ivIcon;
    private ImageView ivSelectedItemIcon;
    private TextView tvSelectedItem;
    private ListPopupWindow dropDownList;
    private OnPopupItemClickListener onPopupItemClickListener;
    private StudyProgramDropDownAdapter adapter;

    public CustomDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context, attrs);
    }

    /**
     * Runs once from the constructor; bringToFront raises this view within its parent's drawing
     * order.
     */
    private void initializeView(Context context, AttributeSet attrs){
        bringToFront();
        View mainView = inflate(context, R.layout.custom_drop_down, this);
        // The TypedArray must be recycled, which the finally block does even when a lookup throws.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomDropDown, 0, 0);

        // An exception here is printed and not rethrown, and fields not yet assigned at that point
        // stay null.
        try {
            tvTitle = mainView.findViewById(R.id.tv_drop_down_title);
            ivIcon = mainView.findViewById(R.id.iv_drop_down_icon);
            tvSelectedItem = mainView.findViewById(R.id.tv_selected_item);
            ivSelectedItemIcon = mainView.findViewById(R.id.iv_selected_item);
            View anchorView = mainView.findViewById(R.id.drop_down_anchor);

            // A missing or empty title hides the title view, and a missing icon hides the icon
            // view.
            setTextWithVisibility(tvTitle, styledAttributes.getString(R.styleable.CustomDropDown_headerTitle));
            setImageWithVisibility(ivIcon, styledAttributes.getDrawable(R.styleable.CustomDropDown_headerIcon));
            adapter = new StudyProgramDropDownAdapter(getContext(), new ArrayList<SCFStudyProgram>(), null);
            dropDownList = createListPopupWindow(anchorView);

            // A tap anywhere on the inflated layout reaches onClick, which opens the popup.
            mainView.setOnClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            styledAttributes.recycle();
        }
    }

    /**
     * The popup shows whatever this adapter renders; a StudyProgramDropDownAdapter handles row
     * clicks itself, so give it getOnPopupItemClickListener if a click should also close the
     * popup.
     */
    public void setAdapter(ArrayAdapter adapter){
        dropDownList.setAdapter(adapter);
        updateView();
    }

    /**
     * Width and height wrap content, so the popup is sized to its rows rather than to the anchor.
     */
    private ListPopupWindow createListPopupWindow(View anchorView){
        ListPopupWindow temp = new ListPopupWindow(anchorView.getContext());
        temp.setAnchorView(anchorView);
        temp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        temp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        temp.setModal(true); // Allows that the popup covers all the elements.

        return temp;
    }

    /**
     * A null drawable clears the image and sets GONE, so the icon takes no space.
     */
    private void setImageWithVisibility(ImageView icon, Drawable drawable){
        int visibility = drawable != null ? View.VISIBLE : View.GONE;

        icon.setImageDrawable(drawable);
        icon.setVisibility(visibility);
    }

    /**
     * Null becomes an empty string before setText; for example, null or "" gives an empty label
     * with visibility GONE.
     */
    private void setTextWithVisibility(TextView textView, String text){
        int visibility = text != null && !text.isEmpty() ? View.VISIBLE : View.GONE;

        text = text != null && !text.isEmpty() ? text : "";
        textView.setText(text);
        textView.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // The check covers an initializeView that failed before the popup was created.
        if(dropDownList != null){
            dropDownList.show();
        }
    }

    /**
     * invalidate redraws and requestLayout remeasures, because new text or rows can change this
     * view's size.
     */
    private void updateView(){
        invalidate();
        requestLayout();
    }

    /**
     * Stores a wrapper instead of the given listener; nothing in this class calls it, so fetch it
     * with getOnPopupItemClickListener and pass it to the adapter.
     */
    public void setOnPopupItemClickListener(final OnPopupItemClickListener onPopupItemClickListener) {

        // Close the pop-up.
        this.onPopupItemClickListener = new OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int position, Object item) {
                // The popup is closed first, so the forwarded callback runs with it already
                // dismissed.
                dropDownList.dismiss();
                // The listener passed in must not be null, or every click throws after the popup
                // has closed.
                onPopupItemClickListener.onPopupItemClick(position, item);
            }
        };
    }

    /**
     * Does nothing when the popup is already closed.
     */
    public void dismiss(){
        if(dropDownList.isShowing()){
            dropDownList.dismiss();
        }
    }

    public OnPopupItemClickListener getOnPopupItemClickListener() {
        return onPopupItemClickListener;
    }

    /**
     * Only the text changes; unlike the title, its visibility is left as it is, so an empty string
     * still leaves the view showing.
     */
    public void setSelectedItemText(String text){
        tvSelectedItem.setText(text);
        updateView();
    }

    /**
     * T is the item type; StudyProgramDropDownAdapter passes an SCFStudyProgram.
     */
    public interface OnPopupItemClickListener<T>{
        public void onPopupItemClick(int position, T selectedItem);

    }


}
