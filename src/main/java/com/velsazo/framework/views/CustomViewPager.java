/*
 * Sizes the pager's height to fit its content. After a normal measure pass, it adds the first
 * child's height to the current page fragment's natural height and measures again with that sum as
 * an exact height. The adapter's items must be Fragments, because the result of instantiateItem is
 * cast.
 */
package com.velsazo.framework.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() <= 0) {
            return;
        }

        // The width is pinned to the first pass's result only when the parent allows wrapping, so
        // that the second pass keeps the same width.
        boolean wrapHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;
        int width = getMeasuredWidth();
        int height = getChildAt(0).getMeasuredHeight();
        Fragment fragment = (Fragment) getAdapter()
            .instantiateItem(this, getCurrentItem());
        // For example, a first child of 100px plus a fragment view of 300px gives an exact height
        // of 400px.
        height += measureFragment(fragment.getView());
        if(wrapHeight) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int measureFragment(View view) {
        if (view == null) {
            return 0;
        }

        // Specs of 0 mean UNSPECIFIED, so the view reports its natural height without any size
        // limit.
        view.measure(0,0);
        return view.getMeasuredHeight();
    }
}
