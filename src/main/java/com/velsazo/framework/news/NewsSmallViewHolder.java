/*
 * Binds an SCFNews item to a small text-only row with a title, subtitle and relative publish date.
 * Each field is shown only when its key is present in the option array read in the constructor,
 * and is hidden when its text is blank. getDateTime produces the date label from the published
 * string parsed as UTC.
 */
package com.velsazo.framework.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velsazo.framework.R;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.framework.utils.SCFDateTimePrinter;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;

public class NewsSmallViewHolder extends RecyclerView.ViewHolder implements SCFViewHolder<SCFNews> {

  private TextView tvNewsTitle;
  private TextView tvNewsDescription;
  private TextView tvNewsDateTime;
  private String[] visibility;

  public NewsSmallViewHolder(View view) {
    super(view);
    this.tvNewsTitle = (TextView) view.findViewById(R.id.tv_news_title);
    this.tvNewsDescription = (TextView) view.findViewById(R.id.tv_news_description);
    this.tvNewsDateTime = (TextView) view.findViewById(R.id.tv_news_date_time);
    this.visibility = view.getContext().getResources().getStringArray(R.array.listview_news_visibility);
  }

  @Override
  public void onBind(SCFNews item) {
    setTextWithVisibility(item);
  }

  private String getDateTime(String date) {
    DateTime datePublished = SCFDateTime.parseDateTimeInUTC(date);
    DateTime currentDate = SCFDateTime.getCurrentUTCTime().withTimeAtStartOfDay();

    // Joda intervals exclude their end, so a time at exactly 23:59:59 or later today fails every
    // interval check below.
    Interval today =
        new Interval(currentDate, currentDate.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59));
    Interval yesterday =
        new Interval(currentDate.minusDays(1), currentDate.withHourOfDay(23).withMinuteOfHour(59)
            .withSecondOfMinute(59));
    Interval sevenDays =
        new Interval(currentDate.minusDays(7), currentDate.withHourOfDay(23).withMinuteOfHour(59)
            .withSecondOfMinute(59));

    if (today.contains(datePublished)) {
      date = itemView.getContext().getResources().getString(R.string.today);
    } else if (yesterday.contains(datePublished)) {
      date = itemView.getContext().getResources().getString(R.string.yesterday);
    } else if (sevenDays.contains(datePublished)) {
      // daysBetween runs from the publish day's midnight to today's midnight, e.g. published two
      // days ago at 23:00 gives 2.
      date = String.format(itemView.getContext().getResources().getString(R.string.days_ago),
          Days.daysBetween(datePublished.withTimeAtStartOfDay(), currentDate).getDays());
    } else if (datePublished.isBefore(currentDate.minusWeeks(1))) {
      date = SCFDateTimePrinter.printLocalTime(datePublished, "dd MMMM yyyy");
    }

    return date;
  }

  private void setTextWithVisibility(SCFNews evaluation) {
    // Each key present fills its view; a key listed twice just sets the same view again.
    for (String option : visibility) {
      switch (option) {
        case "listview_show_title":
          setTextHideViewWhenEmpty(tvNewsTitle, evaluation.getTitle());
          break;
        case "listview_show_subtitle":
          setTextHideViewWhenEmpty(tvNewsDescription, evaluation.getSubTitle());
          break;
        case "listview_show_date":
          setTextHideViewWhenEmpty(tvNewsDateTime, getDateTime(evaluation.getDatePublished()));
          break;
      }
    }
  }

  private void setTextHideViewWhenEmpty(TextView textView, String text) {
    textView.setText(text);
    // The test uses the trimmed text, so a subtitle of only spaces counts as empty and collapses
    // the view with GONE.
    int visibility = text.trim().isEmpty() ? View.GONE : View.VISIBLE;
    textView.setVisibility(visibility);
  }
}
