/*
 * Builds up to three dashboard shortcut buttons from the dashboard_shortcuts module of the shared
 * config instead of from a loader, so updateContent does nothing. forceUpdateContent calls
 * generateShortCuts, which keeps the visible child modules sorted by ordering. updateShortCuts
 * then inflates one item per module and places the first three into the three containers through
 * addView. Each button gets a ShortcutTouchListener that darkens it while pressed and, on release
 * inside it, calls openFragment to open the settings activity or the module's screen. The Holder
 * made in onViewCreated must exist before any update runs.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.constants.config.SCFAttributeConstants;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.framework.utils.SCFVisibilityUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.SettingsActivity;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DashboardShortcutsFragment extends DefaultFragment{
    /**
     * Set in onViewCreated and null before that.
     */
    private Holder mHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_shortcuts_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Views are looked up once per view, and every shortcut refresh reuses these three
        // containers.
        mHolder = new Holder(v);
        mHolder.tvTitle.setTypeface(fontHeading);
    }

    private void updateShortCuts(ArrayList<SCFModule> modules) {

        // A NullPointerException anywhere in the loop ends it silently and leaves the shortcuts
        // added so far in place. For example, before onViewCreated mHolder is null and nothing is
        // drawn.
        try {
            // Every container is emptied first, so shortcuts hidden since the last update
            // disappear.
            mHolder.llShortcutContainer1.removeAllViews();
            mHolder.llShortcutContainer2.removeAllViews();
            mHolder.llShortcutContainer3.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // Modules past index 2 are still inflated, but addView has no container for them.
            for (int i = 0; i < modules.size(); i++) {

                final SCFModule module = modules.get(i);

                View shortcutView = inflater.inflate(R.layout.dashboard_shortcut_layout_item, null, false);
                ShortcutViewHolder holder = new ShortcutViewHolder(shortcutView);

                Resources res = getResources();

                // Looks for a per-position background, so index 0 looks for ic_shortcut_1.
                // getIdentifier returns 0 when a name is absent, so the generic ic_shortcut is
                // tried next, and if that is missing too the layout's image stays.
                int resId = res.getIdentifier("ic_shortcut_" + String.valueOf(i + 1), "drawable", getContext().getPackageName());
                if (resId == 0) {
                    resId = getResources().getIdentifier("ic_shortcut", "drawable", getContext().getPackageName());
                }
                if (resId != 0) {
                    holder.ibShortcut.setImageResource(resId);
                }
                // The module's background color tints the button. Color.parseColor throws
                // IllegalArgumentException on a malformed color string.
                holder.ibShortcut.setColorFilter(Color.parseColor(module.getColorBackground()), PorterDuff.Mode.SRC_ATOP);
                holder.ibShortcut.setOnTouchListener(new ShortcutTouchListener(module, holder.ibShortcut));

                // The module's icon name is resolved against the drawable resources, and its icon
                // color tints it.
                holder.ivShortcut.setImageResource(SCFUtils.getId(module.getIcon(), R.drawable.class));
                holder.ivShortcut.setColorFilter(Color.parseColor(module.getColorIcon()), PorterDuff.Mode.SRC_ATOP);

                // Fall back to the module's name string resource when no title is configured
                String title = SCFAttributeUtils.getValueWithVisibilityCheck(module, SCFAttributeConstants.KEY_TITLE);
                if (title.isEmpty() && SCFUtils.getId(module.getName(), R.string.class) != 0) {
                    title = getString(SCFUtils.getId(module.getName(), R.string.class));
                }

                holder.tvTitle.setText(title);

                // Placed by loop index, so the sort order in generateShortCuts decides which
                // container each module fills.
                addView(i, shortcutView);
            }
        }
        catch (NullPointerException e)
        {

        }
    }

    @Override
    public void forceUpdateContent(int intentForced) {
        generateShortCuts();
        ((DashboardFragment)getParentFragment()).finishedLoading();
    }

    private void openFragment(SCFModule module) {

        // The class name Settings starts SettingsActivity. Any other class name goes to
        // activity.displayView, with the module name as the second argument.
        switch (module.getClassName()) {
            case "Settings" :
                Intent intent = new Intent(activity, SettingsActivity.class);
                startActivity(intent);
                break;
            default:
                activity.displayView(module.getClassName(), module.getName());
                break;
        }
    }

    @Override
    public void updateContent(ArrayList<?> data) {

    }


    /**
     * Holds the block's header and the three slot containers that addView fills.
     */
    private class Holder {
        TextView tvTitle;

        LinearLayout llShortcutContainer1;
        LinearLayout llShortcutContainer2;
        LinearLayout llShortcutContainer3;

        private Holder(View v) {
            tvTitle = (TextView)v.findViewById(R.id.dashboard_shortcuts_header);

            llShortcutContainer1 = (LinearLayout)v.findViewById(R.id.ll_shortcut_container_1);
            llShortcutContainer2 = (LinearLayout)v.findViewById(R.id.ll_shortcut_container_2);
            llShortcutContainer3 = (LinearLayout)v.findViewById(R.id.ll_shortcut_container_3);
        }


    }

    /**
     * Holds one shortcut item's views: the tinted button background, the icon drawn over it, and
     * the title in the heading font.
     */
    private class ShortcutViewHolder {
        ImageButton ibShortcut;
        ImageView   ivShortcut;
        TextView    tvTitle;

        private ShortcutViewHolder(View v) {
            ibShortcut = (ImageButton)v.findViewById(R.id.ib_dashboard_shortcut);
            ivShortcut = (ImageView)v.findViewById(R.id.iv_shortcut);
            tvTitle = (TextView) v.findViewById(R.id.tv_shortcut_title);
            Typeface typeface = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
            tvTitle.setTypeface(typeface);


        }
    }

    /**
     * One listener per shortcut. It keeps the module for its colors and its target screen, and the
     * button to recolor.
     */
    private class ShortcutTouchListener implements View.OnTouchListener {

        SCFModule module;
        ImageButton imageButton;

        public ShortcutTouchListener(SCFModule module, ImageButton imageButton) {
            this.module = module;
            this.imageButton = imageButton;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The listener draws its own press feedback. Returning true consumes every event, so
            // no click listener on the button runs. The shortcut opens on an ACTION_UP inside the button.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN :
                    float[] hsv = new float[3];
                    Color.colorToHSV(Color.parseColor(module.getColorBackground()), hsv);
                    // For example, a value of 1.0 drops to 0.8, a shade 20% darker with the same
                    // hue and saturation.
                    hsv[2] *= 0.8f; // value component
                    int color = Color.HSVToColor(hsv);
                    imageButton.setColorFilter(color);
                    break;
                case MotionEvent.ACTION_CANCEL :
                    imageButton.setColorFilter(Color.parseColor(module.getColorBackground()));
                    break;
                case MotionEvent.ACTION_UP :
                    // Coordinates are relative to the touched view, so this checks that the finger
                    // lifted within its bounds. Lifting outside only restores the color.
                    if (event.getX() >= 0 && event.getX() <= v.getWidth() && event.getY() >= 0 && event.getY() <= v.getHeight()) {
                        openFragment(module);
                    }
                    imageButton.setColorFilter(Color.parseColor(module.getColorBackground()));
                    break;
            }

            return true;
        }
    }

    @Override
    public String getResourceUrl() {
        return "";
    }

    @Override
    protected String nameInMenu() {
        return "";
    }

    /**
     * Each container holds exactly one shortcut. Indexes other than 0 to 2 are ignored.
     */
    private void addView(int i, View v) {
        switch (i) {
            case 0:
                mHolder.llShortcutContainer1.removeAllViews();
                mHolder.llShortcutContainer1.addView(v);
                break;
            case 1:
                mHolder.llShortcutContainer2.removeAllViews();
                mHolder.llShortcutContainer2.addView(v);
                break;
            case 2:
                mHolder.llShortcutContainer3.removeAllViews();
                mHolder.llShortcutContainer3.addView(v);
                break;
        }
    }

    private void generateShortCuts() {
        ArrayList<SCFModule> shortcuts = new ArrayList<>();

        SCFConfigHandler config = SCFConfigHandler.getInstance();

        // A missing dashboard or shortcuts module gives an empty list, which leaves all three
        // containers empty.
        if (config.getDashboard() != null && config.getDashboard().getModule("dashboard_shortcuts") != null) {
            for (int i = 0; i < config.getDashboard().getModule("dashboard_shortcuts").getModules().length; i++) {
                SCFModule module = config.getDashboard().getModule("dashboard_shortcuts").getModules()[i];
                if (SCFVisibilityUtils.isVisible(module)) {
                    shortcuts.add(module);
                }
            }
        }

        // Sorts by ordering, lowest first, and Collections.sort is stable, so equal values keep
        // config order. Modules with orderings 3, 1, 2 end up in containers 1 to 3 as 1, 2, 3.
        Collections.sort(shortcuts, new Comparator<SCFModule>() {
            @Override
            public int compare(SCFModule lhs, SCFModule rhs) {
                return Integer.valueOf(lhs.getOrdering()).compareTo(Integer.valueOf(rhs.getOrdering()));
            }
        });

        updateShortCuts(shortcuts);
    }
}
