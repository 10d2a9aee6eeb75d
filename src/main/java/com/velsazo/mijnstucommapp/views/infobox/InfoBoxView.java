/*
 * Builds a vertical card with a header (title and action button) above a container that stacks
 * item rows, an empty-state text and a loading spinner. Rows come from an InfoBoxAdapter:
 * setAdapter registers the view as its observer, each notification rebuilds every row and divider,
 * and the registration is dropped when the view leaves the window. Callers toggle the placeholder,
 * the action button and the spinner through the visibility setters, and setRefreshing swaps the
 * rows for the spinner. The item click listener is handed to each holder only when rows are built,
 * so it must be set before the adapter notifies.
 */
package com.velsazo.mijnstucommapp.views.infobox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.views.infobox.data.InfoBoxAdapter;
import com.velsazo.mijnstucommapp.views.infobox.viewholders.InfoBoxItemViewHolder;

import java.util.List;

public class InfoBoxView<T> extends LinearLayout implements InfoBoxAdapter.DataObserver<T> {

    private TextView placeholder;
    private Button btnHeaderAction;
    private TextView tvHeaderTitle;
    private LinearLayout itemsView;
    private ProgressBar spinner;

    /**
     * Stays null until setAdapter; while null, onDataSetChanged ignores notifications.
     */
    private InfoBoxAdapter<T> infoBoxAdapter;
    /**
     * Copied into each holder when rows are built; changing it later does not reach rows that
     * already exist.
     */
    private OnItemClickListener<T> onItemClickListener;
    /**
     * Parent of the rows, placeholder and spinner, which overlap in the same area.
     */
    private RelativeLayout itemsContainerView;

    public InfoBoxView(Context context) {
        super(context);
        initializeView(context, null);
    }

    public InfoBoxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initializeView(context, attrs);
    }

    private void initializeView(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);

        // attrs is null when built from code, giving no styled values; the array is recycled at
        // the end of this method.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InfoBox, 0, 0);

        final int DEFAULT_MIN_HEIGHT = 240;
        // Read as a plain int from android:minHeight, falling back to 240 when absent or built
        // from code; createPlaceholder passes it to SCFUtils.dpToPx.
        int minHeight = attrs != null
                ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "minHeight", DEFAULT_MIN_HEIGHT)
                : DEFAULT_MIN_HEIGHT;

        // index 1 holds the title, index 0 the action name
        View header = createHeaderView(a.getString(1), a.getString(0));

        addView(header);

        spinner = createSpinner();
        placeholder = createPlaceholder(minHeight);
        itemsContainerView = createItemsContainer();
        itemsView = createItemsView();

        if (infoBoxAdapter != null) {
            initializeItems(infoBoxAdapter.getData(), itemsView);
        }

        // Later children draw over earlier ones in a RelativeLayout, so the spinner sits above the
        // placeholder, which sits above the rows.
        itemsContainerView.addView(itemsView);
        itemsContainerView.addView(placeholder);
        itemsContainerView.addView(spinner);

        addView(itemsContainerView);

        a.recycle();
    }

    private View createHeaderView(String title, String actionName) {
        RelativeLayout header = (RelativeLayout) inflate(getContext(), R.layout.dashboard_infobox_header, null);
        tvHeaderTitle = (TextView) header.findViewById(R.id.infobox_header_title);
        btnHeaderAction = (Button) header.findViewById(R.id.infobox_header_button);

        // The header title and the action button share the heading font.
        Typeface type = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());

        tvHeaderTitle.setText(title);
        tvHeaderTitle.setTypeface(type);

        btnHeaderAction.setText(actionName);
        btnHeaderAction.setTypeface(type);

        return header;
    }

    private RelativeLayout createItemsContainer() {
        RelativeLayout container = new RelativeLayout(getContext());
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return container;
    }

    private LinearLayout createItemsView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    private ProgressBar createSpinner() {
        ProgressBar spinner = new ProgressBar(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is the value RelativeLayout uses for "true" on a verb rule, centring the spinner in
        // the container.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        spinner.setLayoutParams(lp);

        return spinner;
    }

    private TextView createPlaceholder(int minHeight) {
        TextView placeholder = new TextView(getContext());
        Typeface type = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        placeholder.setLayoutParams(lp);

        placeholder.setTypeface(type);

        // Stays hidden until an empty data set arrives or a caller shows it.
        placeholder.setVisibility(GONE);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setMinimumHeight(SCFUtils.dpToPx(minHeight));

        return placeholder;
    }

    private void initializeItems(List<T> moreItems, LinearLayout itemsView) {
        // Each call discards all existing rows and dividers, then rebuilds them from the given
        // list.
        itemsView.removeAllViews();

        for (int position = 0; position < moreItems.size(); position++) {
            // Asks the adapter for a view type, creates a holder for that type, binds it to this
            // position, then attaches the current click listener.
            int position2Type = infoBoxAdapter.getItemViewType(position);
            InfoBoxItemViewHolder<T> holder = infoBoxAdapter.onCreateViewHolder(this, position2Type);
            infoBoxAdapter.onBindViewHolder(holder, position);
            holder.setOnItemClickListener(onItemClickListener);
            itemsView.addView(holder.itemView);

            // A divider goes only between rows: with 3 items this adds row, divider, row, divider,
            // row.
            if (position < moreItems.size() - 1) {
                View divider = new View(itemsView.getContext());
                divider.setBackgroundColor(getResources().getColor(R.color.divider_color));
                // Full width and 2 pixels high, since LayoutParams sizes are in pixels.
                divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));

                itemsView.addView(divider);
            }
        }

        // An empty list only shows the placeholder; a non-empty list leaves its visibility
        // unchanged.
        if (moreItems.isEmpty()) {
            setPlaceHolderVisibility(true);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public void setOnActionItemClickListener(OnClickListener listener) {
        btnHeaderAction.setOnClickListener(listener);
    }

    @Override
    public void onDataSetChanged(List<T> items) {
        // Notifications that arrive while no adapter is set are dropped.
        if (infoBoxAdapter != null ) {
            initializeItems(items, this.itemsView);
            // Rows were replaced, so the view asks for both a redraw and a new measure pass.
            this.invalidate();
            this.requestLayout();
        }
    }

    /**
     * Only registers as an observer, so no rows appear until the adapter calls
     * notifyDataSetChanged.
     */
    public void setAdapter(InfoBoxAdapter adapter) {
        infoBoxAdapter = adapter;
        infoBoxAdapter.registerObserver(this);
    }

    /**
     * Unregisters so the adapter stops notifying a view that is no longer shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (infoBoxAdapter != null) {
            infoBoxAdapter.unregisterObserver(this);
        }
    }

    public void setPlaceholderText(String placeholderText) {
        placeholder.setText(placeholderText);
    }

    public void setPlaceHolderVisibility(boolean visibility) {
        placeholder.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setActionButtonVisibility(boolean visibility) {
        btnHeaderAction.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * The spinner takes over the space of whichever view is showing. Heights come from the last
     * layout pass, so they are 0 if the view has not been laid out yet.
     */
    public void setRefreshing(boolean visibility) {
        if (visibility) {
            //if the placeholder is visible then set the spinner the placeholder's height, otherwise
            //set it to the item view's height
            int refreshingViewHeight = placeholder.getVisibility() == VISIBLE
                    ? placeholder.getHeight()
                    : itemsView.getHeight();

            // if the measured spinner height is not equal to the calculated possible parenting's height, adjust the spinner
            if (spinner.getMeasuredHeight() != refreshingViewHeight) {
                // Centres the spinner by splitting the spare height. For example, a 300px area and
                // a 100px spinner give 100px of padding above and below.
                int spinnerPadding = (refreshingViewHeight - spinner.getMeasuredHeight()) / 2;
                spinner.setPadding(0, spinnerPadding, 0, spinnerPadding);
            }

            // The placeholder is hidden while loading, and setRefreshing(false) does not bring it
            // back.
            if (placeholder.getVisibility() == VISIBLE) {
                placeholder.setVisibility(GONE);
            }
        }

        // The spinner and the rows are always shown opposite each other.
        spinner.setVisibility(visibility ? VISIBLE : GONE);
        itemsView.setVisibility(visibility ? GONE : VISIBLE);
    }

    /**
     * Receives the model of a clicked row. InfoBoxView only passes it on, and holders decide when
     * to call it.
     */
    public interface OnItemClickListener<T> {
        void onInfoBoxItemClick(T infoBoxItem);
    }

}
