/*
 * Shows one study programme as a list of rows driven by a string-array resource of keys given to
 * the OrderedRecyclerView superclass, which calls back with a key per position. The footer and
 * barcode keys get their own view types, layouts and holders. Every other key falls through to the
 * superclass's view type and holder and is bound to a title and detail pair built by
 * getDetailItem. Binding chooses its path by the holder's class, not by the key.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.user.StudentCardStudyProgramme;
import com.velsazo.framework.utils.SCFBarCodeUtils;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;

public class StudyProgrammesRecylcerViewAdapter  extends OrderedRecyclerView<RecyclerView.ViewHolder> {
	private StudentCardStudyProgramme studyProgramme;

	/**
	 * Entries of the visibility array equal to these strings select the footer and barcode rows.
	 */
	private static final String KEY_FOOTER = "listview_show_footer";
	private static final String KEY_IMAGE = "listview_show_barcode";

	public class BarcodeViewHolder extends RecyclerView.ViewHolder {
		ImageView ivBarcode;

		public BarcodeViewHolder(View v) {
			super(v);

			ivBarcode = (ImageView) v.findViewById(R.id.iv_barcode);
		}
	}

	public StudyProgrammesRecylcerViewAdapter(StudentCardStudyProgramme item, Resources resources) {
		super(resources.getStringArray(R.array.listview_student_card_visibility));

		studyProgramme = item;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// create a new view
		switch (i)
		{
			case VIEW_TYPE_FOOTER:
				View footerView = LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.student_card_footer_view, viewGroup, false);

				return new FooterViewHolder(footerView);
			case VIEW_TYPE_BARCODE:
				View barCodeView = LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.student_card_barcode_view, viewGroup, false);

				return new BarcodeViewHolder(barCodeView);
			default:
				return super.onCreateViewHolder(viewGroup, i);
		}
	}

	/**
	 * These values must differ from every type super.getItemViewType returns. Otherwise
	 * onCreateViewHolder would build a footer or barcode holder for a plain detail key.
	 */
	private static final int VIEW_TYPE_FOOTER = 1;
	private static final int VIEW_TYPE_BARCODE = 2;

	@Override
	protected int getItemViewType(int position, String key) {
		switch (key)
		{
			case KEY_FOOTER:
				return VIEW_TYPE_FOOTER;
			case KEY_IMAGE:
				return VIEW_TYPE_BARCODE;
			default:
				return super.getItemViewType(position, key);
		}
	}

	@Override
	protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int posision, String key) {
		// A holder that is neither footer nor barcode is cast to MainViewHolder, so the superclass
		// must create that holder type for every other key.
		if (viewHolder instanceof FooterViewHolder) {
			onBindFooterViewHolder((FooterViewHolder) viewHolder);
		}
		else if (viewHolder instanceof BarcodeViewHolder) {
			onBindBarCodeViewHolder((BarcodeViewHolder)viewHolder);
		}
		else {
			onBindMainViewHolder((MainViewHolder) viewHolder, key);
		}
	}

	private void onBindBarCodeViewHolder(BarcodeViewHolder holder) {
		// With no barcode, or when no bitmap is produced, the ImageView is left as it was.
		if (studyProgramme.getBarcode() != null) {
			Bitmap barcodeBitmap = SCFBarCodeUtils.getBarcode(studyProgramme.getBarcode().getType(),
					studyProgramme.getBarcode().getValue());
			if (barcodeBitmap != null) {
				holder.ivBarcode.setImageBitmap(barcodeBitmap);
			}
		}
	}

	private void onBindFooterViewHolder(FooterViewHolder holder) {
		String learningProgramType = studyProgramme.getSubscriptionType();
		// Switching on a null String throws NullPointerException, so a null subscription type
		// becomes "" and takes the default branch.
		if (learningProgramType == null) {
			learningProgramType = "";
		}

		int disclaimerId = 0;
		// Subscription type "S" picks disclaimer 2 when the exam type is "Q" and disclaimer 1
		// otherwise. "U" picks disclaimer 3. Any other value, empty included, picks disclaimer 1.
		switch (learningProgramType) {
			case "S":
                //noinspection SpellCheckingInspection
                if (studyProgramme.getExamType().equals("Q")) {
                    disclaimerId = SCFUtils.getId("student_card_disclaimer_2", R.string.class);
                } else {
                    disclaimerId = SCFUtils.getId("student_card_disclaimer_1", R.string.class);
                }
				break;
			case "U":
				disclaimerId = SCFUtils.getId("student_card_disclaimer_3", R.string.class);
				break;
			default:
				disclaimerId = SCFUtils.getId("student_card_disclaimer_1", R.string.class);
				break;
		}

		// A zero id leaves the footer text untouched.
		if (disclaimerId != 0) {
			// Makes the links in the HTML disclaimer clickable.
			holder.disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
			String disclaimer = holder.itemView.getResources().getString(disclaimerId);
			Spanned result;
			//noinspection SimplifiableIfStatement
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				result = Html.fromHtml(disclaimer, Html.FROM_HTML_MODE_LEGACY);
			} else {
				result = Html.fromHtml(disclaimer);
			}
			holder.disclaimerText.setText(result);
		}
	}

	private void onBindMainViewHolder(MainViewHolder viewHolder, String key) {
		SCFDetailItem detail = getDetailItem(key, studyProgramme, viewHolder.itemView.getResources());
		viewHolder.title.setText(viewHolder.itemView.getResources().getString(detail.getTitleId()));
		viewHolder.detail.setText(detail.getDetailString());
	}

	/**
	 * Maps each key to a title string resource and the matching programme field. The date keys
	 * parse UTC timestamps and print them as dates, and the valid-date row fills both dates into a
	 * two-placeholder format string. An unknown key yields the platform unknownName title with "-"
	 * as the detail.
	 */
	private SCFDetailItem getDetailItem(String key, StudentCardStudyProgramme item, Resources res) {
		switch (key) {
			case "listview_show_code":
				return new SCFDetailItem(R.string.detail_student_card_code, item.getCode());
			case "listview_show_name":
				return new SCFDetailItem(R.string.detail_student_card_study_programme, item.getName());
			case "listview_show_cohort":
				return new SCFDetailItem(R.string.detail_student_card_cohort, item.getCohort());
			case "listview_show_faculty":
				return new SCFDetailItem(R.string.detail_student_card_faculty, item.getFaculty());
			case "listview_show_academic_year":
				return new SCFDetailItem(R.string.detail_student_card_college_year, item.getCollegeYear());
			case "listview_show_academic_advisor":
				return new SCFDetailItem(R.string.detail_student_card_academic_advisor, item.getAcademicAdvisor());
			case "listview_show_valid_date":
				String validFrom = SCFDateTimePrinter.dateToStr(SCFDateTime.parseDateTimeInUTC(item.getValidFrom()));
				String validUntil = SCFDateTimePrinter.dateToStr(SCFDateTime.parseDateTimeInUTC(item.getValidTo()));
				return new SCFDetailItem(R.string.detail_student_card_valid,
						String.format(res.getString(R.string.detail_student_card_valid_from_until), validFrom, validUntil));
			case "listview_show_learning_track":
				return new SCFDetailItem(R.string.detail_student_card_learing_track, item.getLearningTrack());
			case "listview_show_location":
				return new SCFDetailItem(R.string.detail_student_card_location, item.getLocation());
			case "listview_show_level":
				return new SCFDetailItem(R.string.detail_student_card_level, item.getLevel());
			case "listview_show_study_end_date":
				return new SCFDetailItem(R.string.detail_student_card_study_end_date,
						SCFDateTimePrinter.dateToStr(SCFDateTime.parseDateTimeInUTC(item.getEndDateStudy())));
			default:
				break;
		}

		return new SCFDetailItem(android.R.string.unknownName, "-");
	}


	private class FooterViewHolder extends RecyclerView.ViewHolder {
		TextView disclaimerText;

		public FooterViewHolder(View v) {
			super(v);

			disclaimerText = (TextView) v.findViewById(R.id.tv_student_card_disclaimer);
		}
	}
}
