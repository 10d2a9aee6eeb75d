/*
 * Binds one SCFNews item to a list row that shows a background image plus title, subtitle and a
 * relative publish date. onBind starts the image load, then setTextWithVisibility walks the option
 * array read once in the constructor and fills only the text views whose key appears there.
 * getDateTime turns the published timestamp into a today, yesterday, days-ago or full-date label.
 */
package com.velsazo.framework.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velsazo.framework.R;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.framework.utils.SCFDateTimePrinter;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;

public class NewsLargeHighlightedViewHolder extends RecyclerView.ViewHolder implements
    SCFViewHolder<SCFNews> {

  private TextView tvNewsTitle;
  private TextView tvNewsDescription;
  private TextView tvNewsDateTime;
  private ImageView ivNewsBackground;
  private String[] visibility;

  public NewsLargeHighlightedViewHolder(View view) {
    super(view);
    this.ivNewsBackground = (ImageView) view.findViewById(R.id.iv_news_image);
    this.tvNewsTitle = (TextView) view.findViewById(R.id.tv_news_title);
    this.tvNewsDescription = (TextView) view.findViewById(R.id.tv_news_description);
    this.tvNewsDateTime = (TextView) view.findViewById(R.id.tv_news_date_time);
    // Read once per holder and reused on every bind; its entries are matched against the literal
    // keys in setTextWithVisibility.
    this.visibility = view.getContext().getResources().getStringArray(R.array.listview_news_visibility);
  }

  @Override
  public void onBind(SCFNews item) {
    Picasso.with(itemView.getContext()).load(item.getImageUrl()).into(ivNewsBackground);
    setTextWithVisibility(item);
  }

  private String getDateTime(String date) {
    DateTime datePublished = SCFDateTime.parseDateTimeInUTC(date);
    DateTime currentDate = SCFDateTime.getCurrentUTCTime().withTimeAtStartOfDay();

    // All three intervals end at today's 23:59:59 and overlap, so the order of the checks below
    // decides the label: a time today also lies inside yesterday and sevenDays.
    Interval today = new Interval(currentDate,
            currentDate.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59));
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
      // Counts whole calendar days from the publish day's midnight, e.g. published three days ago
      // at 18:00 gives 3.
      date = String.format(itemView.getContext().getResources().getString(R.string.days_ago),
              Days.daysBetween(datePublished.withTimeAtStartOfDay(), currentDate).getDays());
    } else if (datePublished.isBefore(currentDate.minusWeeks(1))) {
      date = SCFDateTimePrinter.printLocalTime(datePublished, "dd MMMM yyyy");
    }

    // A timestamp after today's 23:59:59 matches no branch and comes back as the unchanged input
    // string.
    return date;
  }

  private void setTextWithVisibility(SCFNews evaluation) {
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
    // The text must be non-null. Whitespace-only text hides the view with GONE, so it takes no
    // space in the row.
    int visibility = text.trim().isEmpty() ? View.GONE : View.VISIBLE;
    textView.setVisibility(visibility);
  }
}
