/*
 * Binds an SCFNews item to a small highlighted row. Picasso loads the item's image URL into the
 * image view, then the text fields are filled according to a visibility option array read from
 * resources when the holder is built. getDateTime labels the publish date relative to the current
 * UTC day, and setTextHideViewWhenEmpty hides any field whose text is blank.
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

public class NewsSmallHighlightedViewHolder extends RecyclerView.ViewHolder implements SCFViewHolder<SCFNews> {

    private TextView tvNewsTitle;
    private TextView tvNewsDescription;
    private TextView tvNewsDateTime;
    private ImageView ivNewsBackground;
    private String[] visibility;

    public NewsSmallHighlightedViewHolder(View view) {
        super(view);
        ivNewsBackground = (ImageView) view.findViewById(R.id.iv_news_image);
        tvNewsTitle = (TextView) view.findViewById(R.id.tv_news_title);
        tvNewsDescription = (TextView) view.findViewById(R.id.tv_news_description);
        tvNewsDateTime = (TextView) view.findViewById(R.id.tv_news_date_time);
        // Fetched through the view's resources rather than its context; the resource id is the
        // same option array the other news holders read.
        visibility = view.getResources().getStringArray(R.array.listview_news_visibility);
    }

    @Override
    public void onBind(SCFNews item) {
        // Picasso loads the image asynchronously, so the text binding below does not wait for it.
        Picasso.with(itemView.getContext())
                .load(item.getImageUrl())
                .into(ivNewsBackground);
        setTextWithVisibility(item);

    }

    private String getDateTime(String date) {
        DateTime datePublished = SCFDateTime.parseDateTimeInUTC(date);
        DateTime currentDate = SCFDateTime.getCurrentUTCTime().withTimeAtStartOfDay();

        Interval today = new Interval(currentDate, currentDate.withHourOfDay(23).withMinuteOfHour(59)
                .withSecondOfMinute(59));
        // Starts one day before today's midnight; because today is checked first, only yesterday's
        // times reach this branch.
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
            // Only times from seven days before midnight up to the start of yesterday reach here,
            // so the count runs from 2 to 7, e.g. published four days ago at 09:30 gives 4.
            date = String.format(itemView.getContext().getResources().getString(R.string.days_ago),
                    Days.daysBetween(datePublished.withTimeAtStartOfDay(), currentDate).getDays());
        } else if (datePublished.isBefore(currentDate.minusWeeks(1))) {
            date = SCFDateTimePrinter.printLocalTime(datePublished,
                    "dd MMMM yyyy");
        }

        // Holds a label when a branch matched, otherwise the original string, as for a timestamp
        // after today's 23:59:59.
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
        int visibility = text.trim().isEmpty() ? View.GONE : View.VISIBLE;
        textView.setVisibility(visibility);
    }
}
