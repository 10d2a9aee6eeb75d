/*
 * Shows one news item in full. newInstance stores the SCFNews as a serializable argument, and
 * onCreateView reads it back before setupArticle fills the image, title, subtitle, author,
 * publication date and body. Each text view whose value is null or blank is hidden. The image
 * loads through Picasso only when the news-images preference is on, which it is by default. The
 * body HTML has its iframe tags rewritten into links before it is rendered and linkified.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velsazo.framework.news.SCFNews;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.SubDefaultFragment;

import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class NewsContentFragment extends SubDefaultFragment {
    private SCFNews mNewsItem;
    private static final String KEY_NEWS_ITEM = "news_item";

    public static NewsContentFragment newInstance(SCFNews newsItem) {
        NewsContentFragment fragment = new NewsContentFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_NEWS_ITEM, newsItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout for this fragment
        View rootView = inflater.inflate(R.layout.news_detail_layout, container, false);
        // The argument is present only when the fragment was built through newInstance;
        // getArguments() would be null otherwise.
        mNewsItem = (SCFNews) getArguments().getSerializable(KEY_NEWS_ITEM);
        setupArticle(rootView);

        return rootView;
    }

    /**
     * Method starts the update of the actual article data
     *
     * @param view View The root view of the fragment
     */
    private void setupArticle(View view) {
        final ImageView articleImageView = (ImageView) view.findViewById(R.id.news_image);
        // A null URL leaves the image view as the layout defines it, and an empty URL hides it. A
        // non-empty URL with the preference switched off leaves it visible but unloaded.
        if (mNewsItem.getImageUrl() != null) {
            if (mNewsItem.getImageUrl().isEmpty()) {
                articleImageView.setVisibility(View.GONE);
            } else {
                // The preference defaults to true, so images load until the user turns them off.
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(resources.getString(R.string.preference_key_news_images), true)) {
                    if (mNewsItem.getImageUrl() != null && !mNewsItem.getImageUrl().equals("")) {
                        Picasso.with(activity)
                                .load(mNewsItem.getImageUrl())
                                .into(articleImageView);
                    }
                }
            }
        }

        TextView articleTitle = (TextView) view.findViewById(R.id.news_title);
        if (mNewsItem.getTitle() != null && !mNewsItem.getTitle().trim().isEmpty()) {
            articleTitle.setText(mNewsItem.getTitle());
            articleTitle.setTypeface(fontHeading);
        } else {
            articleTitle.setVisibility(View.GONE);
        }

        // The subtitle is shown in the view with id tv_third_item.
        TextView articleSubTitle = (TextView) view.findViewById(R.id.tv_third_item);
        if (mNewsItem.getSubTitle() != null && !mNewsItem.getSubTitle().trim().isEmpty()) {
            articleSubTitle.setTypeface(fontHeading);
            articleSubTitle.setText(mNewsItem.getSubTitle());
        } else {
            articleSubTitle.setVisibility(View.GONE);
        }

        TextView articleAuthor = (TextView) view.findViewById(R.id.news_author);
        if (mNewsItem.getAuthor() != null && !mNewsItem.getAuthor().trim().isEmpty()) {
            articleAuthor.setTypeface(fontMain);
            articleAuthor.setText(mNewsItem.getAuthor());
        } else {
            articleAuthor.setVisibility(View.GONE);
        }

        TextView articleDatePublished = (TextView) view.findViewById(R.id.news_date_published);
        if (mNewsItem.getDatePublished() != null) {
            // The stored date is parsed as UTC and formatted into the detail string.
            DateTime dateTime = SCFDateTime.parseDateTimeInUTC(mNewsItem.getDatePublished());
            String dateString = SCFDateTimePrinter.dateTimeToDetailString(new DateTime(dateTime));

            LinearLayout ll_third_item = (LinearLayout) view.findViewById(R.id.ll_third_item);
            // A blank formatted date hides the whole ll_third_item container rather than only the
            // date view.
            if (dateString.trim().isEmpty()) {
                ll_third_item.setVisibility(View.GONE);
            } else {
                articleDatePublished.setText(dateString);
                articleDatePublished.setTypeface(fontMain);
            }
        } else {
            articleDatePublished.setVisibility(View.GONE);
        }

        TextView articleContent = (TextView) view.findViewById(R.id.news_description);
        if (mNewsItem.getDescription() != null && !mNewsItem.getDescription().trim().isEmpty()) {
            // LinkMovementMethod makes the links in the rendered HTML respond to taps.
            articleContent.setMovementMethod(LinkMovementMethod.getInstance());
            articleContent.setTypeface(fontMain);
            String description = mNewsItem.getDescription();
            // if the description has "<iframe src" in it, change that to "<a href" so it becomes a clickable link
            description = description.replace("<iframe src", "<a href");
            String movie = (resources.getString(R.string.movie));
            // Each closing tag becomes the localized movie text plus </a>, so `<iframe
            // src="u"></iframe>` turns into a link to u whose visible text is that movie string.
            description = description.replace("</iframe>", movie + "</a>");

            articleContent.setText(Html.fromHtml(description));
            // Also links plain-text URLs: a run of lowercase letters, "://", then everything up to
            // the next space or newline. The empty scheme prefix leaves the matched text as the
            // link target.
            Linkify.addLinks(articleContent, Pattern.compile("[a-z]+:\\/\\/[^ \\n]*"), "");
        } else {
            articleContent.setVisibility(View.GONE);
        }
    }
}
