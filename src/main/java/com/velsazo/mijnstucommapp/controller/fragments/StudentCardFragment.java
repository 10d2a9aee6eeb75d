/*
 * Shows the student card: a header with avatar, name, formatted birth date and student number, and
 * a ViewPager fed by StudentCardViewAdapter from the study programme list, with a circle
 * indicator. onCreate builds the list and adapter once and retains the fragment. onCreateView
 * binds them to freshly inflated views. updateContent takes a list whose first element is a
 * StudentCard, fills the header and refills the shared programme list in place before notifying
 * the adapter. Loads are started through forceUpdateContent with SOFT_FORCE on view creation and
 * on pull-to-refresh.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.user.StudentCard;
import com.velsazo.framework.user.StudentCardStudyProgramme;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.StudentCardViewAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Student card fragments. Display the information from the student card.
 */
public class StudentCardFragment extends DefaultFragment implements
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Measured once in onCreate; sizes the indicator dots and splits indicator taps into left and
     * right halves.
     */
    private int screenWidth;
    private ViewPager viewPager;
    private View contentLayout;
    private ImageView imageAvatar;
    private TextView textName;
    private TextView textBirthYear;
    private TextView textStudentNumber;
    private CirclePageIndicator circlePageIndicator;
    private StudentCardViewAdapter viewAdapter;
    /**
     * The same list instance is given to viewAdapter in onCreate, so updateContent must clear and
     * refill it rather than replace the reference.
     */
    private ArrayList<StudentCardStudyProgramme> studyProgrammes;

    public StudentCardFragment() {
    }

    public static StudentCardFragment newInstance() {
        Bundle args = new Bundle();
        StudentCardFragment fragment = new StudentCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes the centred square of the shorter side; for 300x200 it crops x from 50, y from 0,
     * giving 200x200, and for 200x300 it crops y from 50, giving 200x200.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (height > width) ? width : height;
        // When height exceeds width this reduces to width, so both sides equal the shorter
        // dimension.
        int newHeight = (height > width)? height - ( height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0)? 0: cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0)? 0: cropH;
        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studyProgrammes = new ArrayList<>();
        // The child fragment manager keeps the pager's page fragments nested under this fragment.
        viewAdapter = new StudentCardViewAdapter(getChildFragmentManager(), studyProgrammes);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        // Read here into the inherited auto-refresh field, in minutes.
        autoRefreshInMinutes = resources.getInteger(R.integer
            .api_auto_refresh_interval_in_minutes_student_card);
        setHasOptionsMenu(true);
        // Retain this fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Open or close drawer when the back arrow is pressed
            case android.R.id.home:
                activity.openOrCloseDrawer();
                break;
            default:
                // Unhandled items return false so other handlers can still process them.
                return false;
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every new view triggers a load at the same force level as a manual pull-to-refresh.
        forceUpdateContent(ForceLoad.SOFT_FORCE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student_card, container, false);
        contentLayout = view.findViewById(R.id.content);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_student_card);
        swipeLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R
            .color.swipe_color_3, R.color.swipe_color_4);
        // The adapter must be on the pager before setViewPager is called on the indicator, because
        // CirclePageIndicator rejects a pager with no adapter.
        viewPager.setAdapter(viewAdapter);
        swipeLayout.setOnRefreshListener(this);
        circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // Dot radius scales with the screen: a 1080-pixel-wide screen gives 22.5 pixels.
        circlePageIndicator.setRadius(screenWidth / 48.0f);
        // The secondary colour comes from configuration as a string; Color.parseColor throws
        // IllegalArgumentException if it is not a valid colour.
        final Integer color = Color.parseColor(SCFConfigHandler.getInstance().getSettings()
            .getSecondary());
        circlePageIndicator.setFillColor(color);
        circlePageIndicator.setPageColor(ContextCompat.getColor(activity, R.color.title_bg));
        circlePageIndicator.setStrokeColor(ContextCompat.getColor(activity, R.color.title_bg));
        // When the indicator is touched - switch between pages
        circlePageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press reacts, so one tap moves one page; the x position is compared
                // with half the screen width.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final int clickedLocation = (int) event.getX();
                    if (clickedLocation < screenWidth / 2) {
                        // Left side clicked
                        viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                            }
                        });
                    } else {
                        // Right side clicked
                        viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        });

                    }
                    viewAdapter.notifyDataSetChanged();
                }
                // Returning true for every event consumes the touch, so the indicator's own touch
                // handling never runs.
                return true;
            }
        });
        // Set the viewpager as dataset
        circlePageIndicator.setViewPager(viewPager);
        loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);
        placeholderView = view.findViewById(R.id.placeholder);
        TextView placeholderText = (TextView) placeholderView.findViewById(R.id.placeholder_text);
        placeholderText.setText(R.string.placeholder_no_student_card);
        // Header
        View headerView = view.findViewById(R.id.student_card_header_view);
        View header_divider = headerView.findViewById(R.id.student_card_divider);
        header_divider.setBackgroundColor(SCFConfigHandler.getInstance().getPrimaryColor());
        imageAvatar = (ImageView) headerView.findViewById(R.id.image_avatar);
        textName = (TextView) headerView.findViewById(R.id.student_card_name);
        textBirthYear = (TextView) headerView.findViewById(R.id.student_card_birth_year);
        textStudentNumber = (TextView) headerView.findViewById(R.id.student_card_number);
        ImageView imageLogo = (ImageView) headerView.findViewById(R.id.student_card_logo);
        // Attempt to find the logo resource
        String logoResId = "ic_logo_student_card";
        // getIdentifier returns 0 when no drawable has that name, which triggers the fallback
        // below.
        int resourceId = getResources().getIdentifier(
            logoResId, "drawable", getContext().getPackageName());
        // Fallback, find main logo resource
        if (resourceId == 0)
            resourceId = getResources().getIdentifier(
                "ic_logo", "drawable", getContext().getPackageName());
        imageLogo.setImageDrawable(ContextCompat.getDrawable(activity, resourceId));
        // Image
        boolean hasStudentPhoto = SCFAttributeUtils
            .getBooleanWithVisibilityCheck(SCFConfigHandler.getInstance().getModule
                ("module_person_identification"), "has_student_photo");
        // A module flag from configuration decides whether the avatar takes up space at all.
        imageAvatar.setVisibility(hasStudentPhoto ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void updateContent(ArrayList<?> data) {
        // Content is shown only when the first element exists; an empty list or a null first
        // element switches to the placeholder.
        if (!data.isEmpty() && data.get(0) != null) {
            contentLayout.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
            // Item is always one studentcard
            StudentCard studentCard = (StudentCard) data.get(0);
            studyProgrammes.clear();
            // Refilled in place because the adapter holds this same list.
            studyProgrammes.addAll(studentCard.getStudyprogramme());
            // Dots appear only for two or more programmes; with zero or one, paging needs no
            // indicator.
            int visibility = (studyProgrammes.size() > 1) ? View.VISIBLE : View.GONE;
            circlePageIndicator.setVisibility(visibility);
            // Header
            if (studentCard.getPhoto() != null) {
                String rawBytes = studentCard.getPhoto().getData();
                byte[] byteArray;
                Bitmap bitmap = null;
                // Flag 0 is Base64.DEFAULT; an empty or null string skips decoding and leaves the
                // bitmap null.
                if (rawBytes != null && !rawBytes.equals("")) {
                    byteArray = Base64.decode(rawBytes, 0);
                    bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                }
                // BitmapFactory also returns null for bytes it cannot decode, so both missing and
                // unreadable photos get the placeholder.
                if (bitmap == null) {
                    // Load placeholder
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable
                        .student_card_placeholder);
                }

                // Squared before rounding so the rounded corners sit on a square image.
                bitmap = cropToSquare(bitmap);
                // Round the corners
                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(
                    getResources(), bitmap);
                roundDrawable.setCornerRadius(4.0f);
                imageAvatar.setImageDrawable(roundDrawable);
            }
            // Given name and surname are joined with a single space.
            textName.setText(studentCard.getGivenName() + " " + studentCard.getSurname());
            final DateTime birthDateTime = SCFDateTime.parseDateTime(studentCard.getDateOfBirth());
            if (birthDateTime != null) {
                // Takes the locale's short date pattern and widens a two-digit year, for example
                // d-M-yy becomes d-M-yyyy, so 1995 prints in full.
                String pattern = DateTimeFormat.patternForStyle("S-",
                    Locale.getDefault()).replace("yy", "yyyy");
                DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
                textBirthYear.setText(formatter.print(birthDateTime));
            }
            textStudentNumber.setText(studentCard.getStudentNumber());
            // Notified only after the list has been refilled, so the pager sees the new count.
            viewAdapter.notifyDataSetChanged();
        } else {
            contentLayout.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_person_identification);
    }

    @Override
    public String getResourceUrl() {
        return resources.getString(R.string.explorer_resource_student_card);
    }

    /**
     * Refresh detection. Invoked when the user swipes the fragment down.
     */
    @Override
    public void onRefresh() {
        forceUpdateContent(ForceLoad.SOFT_FORCE);
    }
}
