/*
 * Shows a list of exam registrations as one section of a sectioned RecyclerView, with its own
 * header, item, loading, empty and failed layouts. The Type given to setType picks the header text
 * and the empty-state text, and decides whether the registration period row is shown. Attributes
 * of the exam registration module in the app config switch notes, the registration period and the
 * register button on or off. Each row shows the name, code and location, dates, optional
 * collapsible HTML notes and, depending on the status code, either a closed reason or a
 * register/deregister button. Tapping that button swaps it for a progress bar, disables it and
 * passes the registration and its view holder to the OnRegistrationClickListener.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.examregistration.SCFExamRegistration;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

import org.joda.time.DateTime;

public class ExamRegistrationSection extends Section {

    /**
     * Status codes compared with item.getStatus().getCode() both when a row is bound and again
     * when its button is tapped.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_REASON = 1;
    public static final int STATUS_REGISTER = 2;
    public static final int STATUS_DEREGISTER = 3;

    /**
     * The list is held by reference, so the content count, the header course and every click read
     * whatever the list holds at that moment.
     */
    private List<SCFExamRegistration> examRegistrations;
    private OnRegistrationClickListener listener;
    private Type type;
    /**
     * Looked up once, under the key "module_exam_registration". Its boolean attributes are read
     * again on every bind through getBooleanWithVisibilityCheck.
     */
    private SCFModule examRegistrationModule;

    /**
     * The empty and failed states share the placeholder layout, so both get a
     * PlaceholderViewHolder, and the two bind methods only differ in the text they set.
     */
    public ExamRegistrationSection(List<SCFExamRegistration> examRegistrations, OnRegistrationClickListener listener) {
        super(new SectionParameters.Builder(R.layout.exam_registration_item)
                .headerResourceId(R.layout.exam_registration_header)
                .loadingResourceId(R.layout.exam_registration_loading)
                .failedResourceId(R.layout.exam_registration_placeholder)
                .emptyResourceId(R.layout.exam_registration_placeholder)
                .build());
        this.examRegistrations = examRegistrations;
        this.listener = listener;
        this.examRegistrationModule = SCFConfigHandler.getInstance().getModule("module_exam_registration");
    }

    /**
     * Until this is called, type stays null and the bind methods leave the header text, the empty
     * text and the registration period row as the layout has them.
     */
    public void setType(Type type) {
        this.type = type;
        // With "show_study" off the section within the registration period has no header. This is
        // decided here, before the adapter counts the section's rows, and nothing turns it back on.
        if (type == Type.WITHIN_REGISTRATION_PERIOD && !SCFAttributeUtils.getBooleanWithVisibilityCheck(examRegistrationModule, "show_study"))
            setHasHeader(false);
    }

    /**
     * color is a color resource id, resolved through the button's context, not a color int.
     */
    private void updateButton(RelativeLayout rl_button, TextView tvButton, String text, int color) {
        rl_button.setBackgroundColor(ContextCompat.getColor(rl_button.getContext(), color));
        tvButton.setText(text);
    }

    /**
     * Parses the string as UTC and prints it in the device's local time as day-month-year. A
     * string that does not parse hides the view, and a null view is skipped after parsing.
     */
    private void setDate(TextView tvDate, String date) {
        DateTime dateTime = SCFDateTime.parseDateTimeInUTC(date);

        if (tvDate != null) {
            if (dateTime != null) {
                tvDate.setText(SCFDateTimePrinter.printLocalTime(dateTime, "dd-MM-yyyy"));
                tvDate.setVisibility(View.VISIBLE);
            } else {
                tvDate.setVisibility(View.GONE);
            }
        }
    }


    /**
     * position is the index within this section's content, not the adapter position. An index
     * outside the list throws from List.get.
     */
    public SCFExamRegistration getItem(int position) {
        return examRegistrations.get(position);
    }

    @Override
    public int getContentItemsTotal() {
        return examRegistrations.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ExamViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getEmptyViewHolder(View view) {
        return new PlaceholderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getFailedViewHolder(View view) {
        return new PlaceholderViewHolder(view);
    }

    /**
     * Each Type gets its own empty message. With a null type the placeholder keeps the text it
     * already has.
     */
    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder) {
        PlaceholderViewHolder vh = (PlaceholderViewHolder) holder;
        if (type != null) {
            switch (type) {
                case WITHIN_REGISTRATION_PERIOD:
                    vh.tvPlaceholder.setText(holder.itemView.getContext().getString(R.string.exam_registration_empty_exams));
                    break;
                case HISTORY:
                    vh.tvPlaceholder.setText(holder.itemView.getContext().getString(R.string.exam_registration_empty_history));
                    break;
                case MY_REGISTRATIONS:
                    vh.tvPlaceholder.setText(holder.itemView.getContext().getString(R.string.exam_registration_empty_upcoming_exams));
                    break;
            }
        }
    }

    @Override
    public void onBindFailedViewHolder(RecyclerView.ViewHolder holder) {
        PlaceholderViewHolder vh = (PlaceholderViewHolder) holder;
        vh.tvPlaceholder.setText(holder.itemView.getContext().getString(R.string.exam_registration_no_exams_error));

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder vh = (HeaderViewHolder) holder;

        if (type != null) {
            switch (type) {
                case WITHIN_REGISTRATION_PERIOD:
                    // The header for this type is the first item's course. With an empty list no
                    // text is set.
                    if (examRegistrations.size() > 0) {
                        vh.tvExamHeader.setText(getItem(0).getCourse());
                    }

                    break;
                case HISTORY:
                    vh.tvExamHeader.setText(holder.itemView.getContext().getString(R.string.exam_registration_history_header));
                    break;
                case MY_REGISTRATIONS:
                    vh.tvExamHeader.setText(holder.itemView.getContext().getString(R.string.exam_registration_registered_header));
                    break;
            }
        }
    }

    /**
     * Every view is reset on each bind because holders are recycled between rows of different
     * items and statuses.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ExamViewHolder vh = (ExamViewHolder) holder;
        SCFExamRegistration item = getItem(position);

        vh.tvExamName.setText(item.getName());

        String code = String.format("%s - %s", item.getCode(), item.getLocation());
        vh.tvExamCode.setText(code);

        // Notes are shown only when the "show_notes" attribute is on and the item has non-empty
        // notes. Otherwise the container is hidden at the else branch.
        boolean notesEnabled = SCFAttributeUtils.getBooleanWithVisibilityCheck(examRegistrationModule, "show_notes");

        if (notesEnabled && item.getNotes() != null && !item.getNotes().isEmpty()) {
            vh.llExamNotesContainer.setVisibility(View.VISIBLE);
            final String readMore = holder.itemView.getResources().getString(R.string.exam_registration_read_more);
            final String readLess = holder.itemView.getResources().getString(R.string.exam_registration_read_less);
            // Notes are rendered as HTML and start collapsed to three lines, with the button
            // labelled as read more.
            vh.tvExamNotes.setText(Html.fromHtml(item.getNotes()));
            vh.tvExamNotes.setMaxLines(3);
            vh.tvReadMoreButton.setText(readMore);
            vh.tvReadMoreButton.setTextColor(holder.itemView.getResources().getColor(R.color.primary_color));
            vh.tvReadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's current label holds the expanded or collapsed state. Matching
                    // readMore means the notes are collapsed, so they expand to unlimited lines,
                    // and the other way round.
                    if (vh.tvReadMoreButton.getText().toString().equals(readMore)) {
                        vh.tvExamNotes.setMaxLines(Integer.MAX_VALUE);
                        vh.tvReadMoreButton.setText(readLess);
                    } else {
                        vh.tvExamNotes.setMaxLines(3);
                        vh.tvReadMoreButton.setText(readMore);
                    }
                }
            });

            // Show the read more button only when the last line of the notes is ellipsized.
            vh.tvExamNotes.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // getLayout is null until the TextView has been laid out, so the listener
                    // stays registered until then and removes itself after its first useful pass.
                    // It only decides visibility while the label is still read more, and hides the
                    // button when the last line shows no ellipsis.
                    Layout layout = vh.tvExamNotes.getLayout();
                    if (layout != null) {
                        vh.tvExamNotes.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int lines = layout.getLineCount();
                        if (lines > 0 && vh.tvReadMoreButton.getText().toString().equals(readMore)) {
                            int ellipsisCount = layout.getEllipsisCount(lines - 1);
                            vh.tvReadMoreButton.setVisibility(ellipsisCount > 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            });
        } else {
            // Hiding the container stops a recycled row from showing the notes of an earlier item.
            vh.llExamNotesContainer.setVisibility(View.GONE);
        }
        setDate(vh.tvExamDate, item.getStartTime());

        // Set same tintColor for all three dates.
        Drawable d = ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ic_schedule);
        // A single Drawable goes to all three icons, so this one filter tints them all. SRC_IN
        // keeps the icon's alpha and fills it with the configured primary color.
        d.setColorFilter(SCFConfigHandler.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        vh.ivExamDate.setImageDrawable(d);
        vh.ivExamEndDate.setImageDrawable(d);
        vh.ivExamStartDate.setImageDrawable(d);

        // Reset exam register button to register exam.
        // This prevents button glitches when scrolling.
        // Status of button remains, but button isn't showed yet.
        // Later, button will be updated with right color, text etc.
        vh.tvButton.setVisibility(View.VISIBLE);
        vh.pbRegistrationLoading.setVisibility(View.GONE);

        setDate(vh.tvExamStartDate, item.getStartDateRegistration());
        setDate(vh.tvExamEndDate, item.getEndDateRegistration());

        if (type != null) {
            switch (type) {
                case WITHIN_REGISTRATION_PERIOD:
                    // Only rows within the registration period can show their period, and only
                    // when "show_registration_period" is on. Every other type hides it.
                    boolean showRegistrationPeriod = SCFAttributeUtils.getBooleanWithVisibilityCheck(examRegistrationModule, "show_registration_period");
                    vh.llExamRegistrationPeriod.setVisibility(showRegistrationPeriod ? View.VISIBLE : View.GONE);
                    break;
                case HISTORY:
                    vh.llExamRegistrationPeriod.setVisibility(View.GONE);
                    break;
                case MY_REGISTRATIONS:
                    vh.llExamRegistrationPeriod.setVisibility(View.GONE);
                    break;
            }
        }

        // STATUS_REASON shows the reason text instead of a button. REGISTER and DEREGISTER set the
        // label and color, then show the button only when "registrationable" is on. STATUS_NONE
        // and unknown codes hide both.
        switch (item.getStatus().getCode()) {
            case STATUS_NONE:
                vh.llExamClosedReason.setVisibility(View.GONE);
                vh.rlButtonRegister.setVisibility(View.GONE);
                break;
            case STATUS_REASON:
                vh.rlButtonRegister.setVisibility(View.GONE);

                vh.tvExamClosedReason.setText(item.getReason());
                vh.llExamClosedReason.setVisibility(View.VISIBLE);
                break;
            case STATUS_REGISTER:
                vh.llExamClosedReason.setVisibility(View.GONE);

                updateButton(vh.rlButtonRegister, vh.tvButton, holder.itemView.getContext().getString(R.string.exam_register), R.color.exam_register);
                vh.rlButtonRegister.setVisibility(SCFAttributeUtils.getBooleanWithVisibilityCheck(examRegistrationModule, "registrationable") ? View.VISIBLE : View.GONE);
                break;
            case STATUS_DEREGISTER:
                vh.llExamClosedReason.setVisibility(View.GONE);

                updateButton(vh.rlButtonRegister, vh.tvButton, holder.itemView.getContext().getString(R.string.exam_deregister), R.color.exam_deregister);
                vh.rlButtonRegister.setVisibility(SCFAttributeUtils.getBooleanWithVisibilityCheck(examRegistrationModule, "registrationable") ? View.VISIBLE : View.GONE);
                break;
            default:
                vh.llExamClosedReason.setVisibility(View.GONE);
                vh.rlButtonRegister.setVisibility(View.GONE);
        }

        // Attached on every bind whatever the status, even when the button is hidden.
        vh.rlButtonRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vh.tvButton.setVisibility(View.GONE);
                vh.pbRegistrationLoading.setVisibility(View.VISIBLE);
                // Disabling the button stops repeat taps while the request is pending. The
                // listener receives the holder so it can update the row.
                vh.rlButtonRegister.setClickable(false);

                // Uses the position captured at bind time and reads the status again at tap time.
                // For any code other than register or deregister, no listener method is called.
                SCFExamRegistration examRegistration = examRegistrations.get(position);

                switch (examRegistration.getStatus().getCode()) {
                    case STATUS_REGISTER:
                        listener.onRegisterClick(examRegistration, vh);
                        break;
                    case STATUS_DEREGISTER:
                        listener.onDeregisterClick(examRegistration, vh);
                        break;

                    default:
                        break;
                }
            }

        });
    }

    /**
     * Implemented by the screen that owns the section. Each call gets the tapped registration and
     * the row holder whose button is showing the progress bar.
     */
    public interface OnRegistrationClickListener {

        void onRegisterClick(SCFExamRegistration exam, ExamViewHolder holder);

        void onDeregisterClick(SCFExamRegistration exam, ExamViewHolder holder);
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView tvExamHeader;

        public HeaderViewHolder(View view) {
            super(view);
            tvExamHeader = (TextView) view.findViewById(R.id.tv_exam_header);
        }
    }

    /**
     * The views are looked up once per inflated row and reused on every later bind of that holder.
     */
    public class ExamViewHolder extends RecyclerView.ViewHolder {

        private TextView tvExamName, tvExamCode, tvExamDate, tvExamStartDate, tvExamEndDate, tvExamClosedReason, tvButton, tvExamNotes, tvReadMoreButton;
        private ImageView ivExamDate, ivExamStartDate, ivExamEndDate;
        private LinearLayout llExamRegistrationPeriod, llExamClosedReason, llExamNotesContainer;
        private RelativeLayout rlButtonRegister;
        private ProgressBar pbRegistrationLoading;

        public ExamViewHolder(View view) {
            super(view);
            tvExamName = (TextView) view.findViewById(R.id.tv_exam_name);
            tvExamCode = (TextView) view.findViewById(R.id.tv_exam_code);
            tvExamDate = (TextView) view.findViewById(R.id.tv_exam_date);
            tvExamStartDate = (TextView) view.findViewById(R.id.tv_exam_start_date);
            tvExamEndDate = (TextView) view.findViewById(R.id.tv_exam_end_date);
            tvExamClosedReason = (TextView) view.findViewById(R.id.tv_exam_closed_reason);
            tvButton = (TextView) view.findViewById(R.id.tv_button);
            tvExamNotes = (TextView) view.findViewById(R.id.tv_exam_notes);
            tvReadMoreButton = (TextView) view.findViewById(R.id.tv_exam_read_more_btn);

            ivExamDate = (ImageView) view.findViewById(R.id.iv_exam_date);
            ivExamStartDate = (ImageView) view.findViewById(R.id.iv_exam_start_date);
            ivExamEndDate = (ImageView) view.findViewById(R.id.iv_exam_end_date);

            llExamRegistrationPeriod = (LinearLayout) view.findViewById(R.id.ll_exam_registration_period);
            llExamClosedReason = (LinearLayout) view.findViewById(R.id.ll_exam_closed_reason);
            llExamNotesContainer = (LinearLayout) view.findViewById(R.id.ll_exam_notes_container);

            rlButtonRegister = (RelativeLayout) view.findViewById(R.id.rl_register_button);
            pbRegistrationLoading = (ProgressBar) view.findViewById(R.id.pb_registration_loading);
        }
    }

    /**
     * Used for both the empty state and the failed state. Only the message text differs.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        TextView tvPlaceholder;

        public PlaceholderViewHolder(View view) {
            super(view);
            tvPlaceholder = (TextView) view.findViewById(R.id.tv_placeholder);
        }
    }

    /**
     * Selects the header text, empty text and registration period visibility for one section.
     */
    public enum Type {
        WITHIN_REGISTRATION_PERIOD, HISTORY, MY_REGISTRATIONS
    }

}
