/*
 * Builds the settings screen as a preference list and handles what each entry does when tapped.
 * onCreate reads the stored configuration's settings modules, adds one preference category per
 * visible module in the configured order, and always ends with the account category. onCreateView
 * adds a credits footer with the app version label. Tapping an entry opens a URL, mail, share
 * sheet, activity or fragment inside the host SettingsActivity. Logout sends a server request,
 * then clears image cache and local storage and restarts at the login screen.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.SCFPicassoUtils;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.config.SCFConfig;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.constants.environment.SCFEnvironmentConstants;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFClassLoader;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.framework.utils.SCFVisibilityUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.controller.activities.LoginActivity;
import com.velsazo.mijnstucommapp.controller.activities.NotificationSettingsActivity;
import com.velsazo.mijnstucommapp.controller.activities.SettingsActivity;
import com.velsazo.mijnstucommapp.controller.activities.SettingsParentLoginActivity;
import com.velsazo.mijnstucommapp.customer_modules.saml.SSOActivity;
import com.velsazo.mijnstucommapp.utils.EnvironmentUtils;

public class SettingsFragment extends PreferenceFragment
{
    /**
     * Screen name passed to Analytics.trackUrlOpened for every URL, mail or share tracked from
     * this screen.
     */
    private final String TAG = "Settings";
    /**
     * Root screen that every create method appends its category to, so it must be assigned in
     * onCreate before any of them run.
     */
    private PreferenceScreen preferenceScreen;
    /**
     * Taken from the activity in onCreate and used by the create methods and the logout requests
     * to look up strings.
     */
    private Resources resources;
    /**
     * Configuration read once in onCreate; createSocialCategory reads its store URL from this
     * field, while createAboutCategory fetches its own copy.
     */
    private SCFConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        resources = getActivity().getResources();
        // Create PreferenceScreen that fills the entire window
        preferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());
        // The settings module list from the stored configuration decides which categories appear
        // and in what order.
        config = SCFFileLocalStorage.getInstance().getConfig();
        SCFModule[] modules = config.getSettingsModule().getModules();

        // With no module list, only the account category is built.
        if(modules != null)
        {
            // Arrange categories according to module visibility list
            for(SCFModule module : modules)
            {
                // Invisible modules are skipped entirely, so their category never appears.
                if(SCFVisibilityUtils.isVisible(module))
                {
                    // Each visible module name maps to at most one category, and categories are
                    // appended in the order the modules are listed; a name that matches none of
                    // these adds nothing, and a repeated name adds its category again.
                    if (module.getName().equals("module_settings_section_about"))
                        createAboutCategory();
                    if (module.getName().equals("module_settings_section_legal"))
                        createLegalCategory(module);
                    if (module.getName().equals("module_settings_section_social"))
                        createSocialCategory();
                    if (module.getName().equals("module_settings_section_notifications"))
                        createNotificationsCategory();
                    if (module.getName().equals("module_settings_section_timetable"))
                        createTimetableCategory();
                    if (module.getName().equals("module_settings_section_wearable"))
                        createWearableCategory();
                    if (module.getName().equals("module_settings_limit_image_downloads"))
                        createDataCategory();
                    if (module.getName().equals("module_settings_section_external_access"))
                        createParentLoginCategory();
                }
            }
        }
        // Added after the loop and outside the visibility check, so the logout entry is always
        // present and always last.
        createAccountCategory();

        setPreferenceScreen(preferenceScreen);
        // Keeping the instance across configuration changes means onCreate, and so this whole
        // screen build, is not repeated when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The list with the standard android.R.id.list id is the one the preference framework
        // fills, so the footer added below appears after the last preference.
        View view = inflater.inflate(R.layout.settings_layout, container, false);
        ListView listView = (ListView)view.findViewById(android.R.id.list);

        // Create credits
        View credit = inflater.inflate(R.layout.settings_credits_layout, null);
        ((ImageButton)credit.findViewById(R.id.button_logo_velsazo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = resources.getString(R.string.velsazo_website);
                Analytics.getInstance().trackUrlOpened(TAG, "VelsaZo", url);
                Intent intent = new Intent (Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        // The opening parenthesis is left unclosed here because each build-type branch below
        // appends its own marker and the closing parenthesis.
        String versionName = "1.12.2 (39";
        String buildType = "release";
        String versionText = versionName;
        TextView versionLabel = (TextView)credit.findViewById(R.id.app_version);

        // Version suffix depends on build type and, for internal builds, on the environment
        if (buildType.equals("internal"))
        {
            // Internal builds add an alpha marker plus the environment name; an environment not
            // listed in this switch leaves versionText equal to versionName.
            switch (EnvironmentUtils.getInstance(getResources()).getEnvironment())
            {
                case SCFEnvironmentConstants.ENVIRONMENT_TEST:
                    versionText = versionName + "α) test";
                    break;
                case SCFEnvironmentConstants.ENVIRONMENT_ACCEPTANCE:
                    versionText = versionName + "α) acceptatie";
                    break;
                case SCFEnvironmentConstants.ENVIRONMENT_PRODUCTION:
                    versionText = versionName + "α)";
                    break;
            }
        } else
        {
            // A build type other than "external" or "release" also leaves versionText equal to
            // versionName.
            switch (buildType)
            {
                case "external":
                    versionText = versionName + "β)";
                    break;
                case "release":
                    versionText = versionName + ")";
                    break;
            }
        }
        versionLabel.setText(versionText);

        credit.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_light_gray));
        // Footer views must be added to the list before it is drawn, which holds here because this
        // runs while the view is being created.
        listView.addFooterView(credit);

        return view;
    }

    /**
     * Create Data category
     */
    private void createDataCategory()
    {
        PreferenceCategory aboutCategory = new PreferenceCategory(getActivity());
        final CharSequence string = getString(R.string.settings_data_title);
        Spannable newSpannable = new SpannableString(string);
        // Colours the whole title, from index 0 to its length, with the platform tab indicator
        // text colour; every category title on this screen uses the same span.
        newSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                        android.R.color.tab_indicator_text)), 0, string.length(), 0);
        aboutCategory.setTitle(newSpannable);

        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getActivity());
        checkBoxPreference.setKey(resources.getString(R.string.preference_key_news_images));
        // The default applies only when no value is stored yet under this key.
        checkBoxPreference.setDefaultValue(true);
        checkBoxPreference.setTitle(resources.getString(R.string.settings_data_news_title));
        checkBoxPreference.setSummary(resources.getString(R.string.settings_data_news_detail));

        // The category is attached to the screen before the checkbox is added, so the checkbox
        // joins a group that already has the screen's preference manager and can load its stored
        // value.
        preferenceScreen.addPreference(aboutCategory);
        aboutCategory.addPreference(checkBoxPreference);
        // Each category except account ends with a divider row from createCategoryDivider.
        aboutCategory.addPreference(createCategoryDivider());
    }

    /**
     * Create Timetable category
     */
    private void createTimetableCategory()
    {
        PreferenceCategory createCategory = new PreferenceCategory(getActivity());
        final CharSequence string = getString(R.string.settings_timetable_title);
        Spannable newSpannable = new SpannableString(string);
        newSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                android.R.color.tab_indicator_text)), 0, string.length(), 0);
        createCategory.setTitle(newSpannable);

        Preference subscriptionPreference = new Preference(getActivity());
        subscriptionPreference.setTitle(resources.getString(R.string.settings_timetable_subscriptions_title));
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_timetable);
        // SRC_IN keeps the icon's shape and replaces its colours with the tint, so icons match the
        // category title colour.
        drawable.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text),
                PorterDuff.Mode.SRC_IN));
        subscriptionPreference.setIcon(drawable);
        subscriptionPreference.setSummary(resources.getString(R.string.settings_timetable_subscriptions_detail));
        subscriptionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The cast requires the host to be SettingsActivity, whose support fragment
                // manager and R.id.container hold the pushed fragment.
                SettingsActivity activity = (SettingsActivity)getActivity();
                // The fragment is created from its class name at run time; when loadFragment
                // returns null, the tap does nothing but is still reported as handled.
                Fragment fragment = (Fragment)SCFClassLoader.loadFragment(
                        "com.velsazo.mijnstucommapp.controller.fragments." + "Subscription");
                if(fragment != null)
                {
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.container, fragment, "Subscription");
                    // Putting the transaction on the back stack lets the back button return to
                    // this settings list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                return true;
            }
        });

        preferenceScreen.addPreference(createCategory);
        createCategory.addPreference(subscriptionPreference);
        createCategory.addPreference(createCategoryDivider());
    }

    /**
     * Create External Access category
     */
    private void createParentLoginCategory()
    {
        PreferenceCategory createCategory = new PreferenceCategory(getActivity());
        final CharSequence categoryTitle = getString(R.string.settings_parent_login_category_title);
        Spannable newSpannable = new SpannableString(categoryTitle);
        newSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                android.R.color.tab_indicator_text)), 0, categoryTitle.length(), 0);
        createCategory.setTitle(newSpannable);

        Preference parentPreference = new Preference(getActivity());
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_person);
        drawable.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text),
                PorterDuff.Mode.SRC_IN));
        parentPreference.setIcon(drawable);
        parentPreference.setTitle(resources.getString(R.string.settings_parent_login_title));
        parentPreference.setSummary(resources.getString(R.string.settings_parent_login_detail));
        parentPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                SettingsActivity activity = (SettingsActivity)getActivity();
                startActivity(new Intent(getActivity(), SettingsParentLoginActivity.class));
                return true;
            }
        });

        preferenceScreen.addPreference(createCategory);
        createCategory.addPreference(parentPreference);
        createCategory.addPreference(createCategoryDivider());
    }

    /**
     * Create Wearable category
     */
    private void createWearableCategory()
    {
        PreferenceCategory wearableCategory = new PreferenceCategory(getActivity());
        final CharSequence wearableTitle = getString(R.string.settings_wearable_category_title);
        Spannable newSpannable = new SpannableString(wearableTitle);
        newSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                android.R.color.tab_indicator_text)), 0, wearableTitle.length(), 0);
        wearableCategory.setTitle(newSpannable);

        Preference wearablePreference = new Preference(getActivity());
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_wearable);
        drawable.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text),
                PorterDuff.Mode.SRC_IN));
        wearablePreference.setIcon(drawable);
        wearablePreference.setTitle(resources.getString(R.string.settings_wearable_title));
        wearablePreference.setSummary(resources.getString(R.string.settings_wearable_detail));
        wearablePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                SettingsActivity activity = (SettingsActivity)getActivity();
                startActivity(new Intent(getActivity(), SettingsParentLoginActivity.class));
                return true;
            }
        });

        preferenceScreen.addPreference(wearableCategory);
        wearableCategory.addPreference(wearablePreference);
        wearableCategory.addPreference(createCategoryDivider());
    }

    /**
     * Create NotificationSettings category
     */
    private void createNotificationsCategory()
    {
        PreferenceCategory timetableNotificationsCategory = new PreferenceCategory(getActivity());
        final CharSequence categoryTitle = getString(R.string.settings_notifications_timetable_category_title);
        Spannable newSpannable = new SpannableString(categoryTitle);
        newSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                android.R.color.tab_indicator_text)), 0, categoryTitle.length(), 0);
        timetableNotificationsCategory.setTitle(newSpannable);
        // Unlike most other create methods, the category is attached to the screen before its
        // entry is built rather than after; either way it is on the screen before any child is
        // added.
        preferenceScreen.addPreference(timetableNotificationsCategory);

        Preference notificaionSettings = new Preference(getActivity());
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_notification_center);
        drawable.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text),
                PorterDuff.Mode.SRC_IN));
        notificaionSettings.setIcon(drawable);
        notificaionSettings.setTitle(R.string.settings_notifications);
        notificaionSettings.setSummary(R.string.settings_notifications_detail);
        notificaionSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Launch Notification Settings screen
                startActivity(new Intent(getActivity(), NotificationSettingsActivity.class));
                return true;
            }
        });


        timetableNotificationsCategory.addPreference(notificaionSettings);
        timetableNotificationsCategory.addPreference(createCategoryDivider());
    }

    /**
     * Create AboutCategory
     */
    private void createAboutCategory()
    {
        // A fresh configuration is read here and captured by both click listeners, so a null
        // configuration makes both taps do nothing.
        final SCFConfig config = SCFFileLocalStorage.getInstance().getConfig();

        PreferenceCategory aboutCategory = new PreferenceCategory(getActivity());
        final CharSequence categoryTitle = getString(R.string.settings_about);
        Spannable newSpannable = new SpannableString(categoryTitle);
        newSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                android.R.color.tab_indicator_text)), 0, categoryTitle.length(), 0);
        aboutCategory.setTitle(newSpannable);
        preferenceScreen.addPreference(aboutCategory);

        Preference tutorialPreference = new Preference(getActivity());
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_help);
        drawable.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text),
                PorterDuff.Mode.SRC_IN));
        tutorialPreference.setIcon(drawable);
        tutorialPreference.setTitle(R.string.help_faq);
        tutorialPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                if (config != null)
                {
                    String url = config.getSettings().getUrlSupport();
                    // The URL is logged to analytics before validation, so an invalid URL is still
                    // tracked but no activity is started.
                    if (url != null)
                    {
                        Analytics.getInstance().trackUrlOpened(TAG, "FAQ", url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // URLUtil.isValidUrl rejects strings without a recognised scheme, such as
                        // a bare host name, which keeps malformed configuration values out of the
                        // ACTION_VIEW intent.
                        if (URLUtil.isValidUrl(url))
                            startActivity(intent);
                    }
                }
                return true;
            }
        });

        Preference feedbackPreference = new Preference(getActivity());
        drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_mailto);
        drawable.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text),
                PorterDuff.Mode.SRC_IN));
        feedbackPreference.setIcon(drawable);
        feedbackPreference.setTitle(R.string.help_feedback);
        feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                if (config != null)
                {
                    String email = config.getSettings().getEmailSupport();
                    if (email != null)
                    {
                        Analytics.getInstance().trackUrlOpened(TAG, "Email feedback", email);
                        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps; an
                        // address of support@host becomes the URI mailto:support@host.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:" + email));
                        startActivity(intent);
                    }
                }
                return true;
            }
        });


        aboutCategory.addPreference(tutorialPreference);
        aboutCategory.addPreference(feedbackPreference);
        aboutCategory.addPreference(createCategoryDivider());
    }

    /**
     * Builds privacy and disclaimer entries but adds only those named by the module's submodules,
     * in submodule order; the category is shown only when the module has at least one submodule.
     */
    private void createLegalCategory(SCFModule module)
    {
        PreferenceCategory legalCategory = new PreferenceCategory(getActivity());
        final CharSequence legalTitle = getString(R.string.settings_legal_title);
        Spannable newSpannable = new SpannableString(legalTitle);
        newSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                android.R.color.tab_indicator_text)), 0, legalTitle.length(), 0);
        legalCategory.setTitle(newSpannable);

        final Preference privacyPreference = new Preference(getActivity());
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_folder);
        drawable.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text),
                PorterDuff.Mode.SRC_IN));
        privacyPreference.setIcon(drawable);
        privacyPreference.setTitle(R.string.legal_privacy);
        privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens PrivacyFragment in the host's container and puts it on the back stack, so
                // back returns to this list.
                FragmentTransaction fragmentTransaction = ((SettingsActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.container, new PrivacyFragment(), "privacyFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return true;
            }
        });

        final Preference disclaimerPreference = new Preference(getActivity());
        drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_disclaimer);
        drawable.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text),
                PorterDuff.Mode.SRC_IN));
        disclaimerPreference.setIcon(drawable);
        disclaimerPreference.setTitle(R.string.legal_disclaimer);
        disclaimerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Opens DisclaimerFragment in the host's container and puts it on the back stack,
                // as the privacy entry does.
                FragmentTransaction fragmentTransaction = ((SettingsActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.container, new DisclaimerFragment(), "disclaimerFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return false;
            }
        });

        // A module with an empty submodule list adds no legal category at all.
        if(module.getModules().length > 0)
        {
            preferenceScreen.addPreference(legalCategory);
            for (SCFModule sub_module : module.getModules())
            {
                // Submodule names other than the two below are ignored; if none match, the
                // category holds only its divider.
                switch (sub_module.getName())
                {
                    case "module_settings_privacy_statement":
                        legalCategory.addPreference(privacyPreference);
                        break;

                    case "module_settings_disclaimer":
                        legalCategory.addPreference(disclaimerPreference);
                        break;
                }
            }
            legalCategory.addPreference(createCategoryDivider());
        }
    }

    /**
     * Create SocialCategory
     */
    private void createSocialCategory()
    {
        final Resources resources = getResources();
        // The URL is read once, when the category is built, and captured by both listeners, so
        // later configuration changes do not reach these taps.
        final String url = config.getSettings().getUrlStoreAndroid();

        PreferenceCategory socialCategory = new PreferenceCategory(getActivity());
        final CharSequence categoryTitle = getString(R.string.settings_social_title);
        Spannable newSpannable = new SpannableString(categoryTitle);
        newSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                android.R.color.tab_indicator_text)), 0, categoryTitle.length(), 0);
        socialCategory.setTitle(newSpannable);

        Preference ratePreference = new Preference(getActivity());
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_grade_star);
        drawable.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text),
                PorterDuff.Mode.SRC_IN));
        ratePreference.setIcon(drawable);
        ratePreference.setTitle(R.string.social_rate_app);
        ratePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference)
            {
                Analytics.getInstance().trackUrlOpened(TAG, "Rate", url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // With a null URL the intent gets no data and URLUtil.isValidUrl(null) returns
                // false, so nothing is started.
                if (url != null)
                    intent.setData(Uri.parse(url));
                if (URLUtil.isValidUrl(url))
                    startActivity(intent);
                return true;
            }
        });

        Preference sharePreference = new Preference(getActivity());
        drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_heart);
        drawable.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text),
                PorterDuff.Mode.SRC_IN));
        sharePreference.setIcon(drawable);
        sharePreference.setTitle(R.string.social_share_app);
        sharePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference)
            {
                Analytics.getInstance().trackUrlOpened(TAG, "Share", url);
                // The share intent is sent even when the URL is null; the chooser is titled with
                // the share_via string.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, resources.getString(R.string.share_via)));
                return true;
            }
        });

        preferenceScreen.addPreference(socialCategory);
        socialCategory.addPreference(ratePreference);
        socialCategory.addPreference(sharePreference);
        socialCategory.addPreference(createCategoryDivider());
    }

    /**
     * Create AccountCategory
     */
    private void createAccountCategory()
    {
        PreferenceCategory accountCategory = new PreferenceCategory(getActivity());
        final CharSequence categoryTitle = getString(R.string.settings_account_title);
        Spannable newSpannable = new SpannableString(categoryTitle);
        newSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                android.R.color.tab_indicator_text)), 0, categoryTitle.length(), 0);
        accountCategory.setTitle(newSpannable);

        Preference logout = new Preference(getActivity());
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_logout);
        drawable.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text),
                PorterDuff.Mode.SRC_IN));
        logout.setIcon(drawable);
        logout.setTitle(R.string.settings_account_logout_title);

        logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_logout_title)
                    .setMessage(R.string.dialog_logout_message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Only the positive button logs out; the negative button just lets the
                            // dialog close.
                            performLogoutActions();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    }).show();
                return false;
            }
        });

        // No divider follows, because this category is always the last one on the screen.
        preferenceScreen.addPreference(accountCategory);
        accountCategory.addPreference(logout);
    }

    /**
     * Returns a non-interactive row drawn from the divider layout; each call creates a new
     * preference, since one preference can sit in only one group.
     */
    private Preference createCategoryDivider()
    {
        Preference preference = new Preference(getActivity());
        preference.setLayoutResource(R.layout.preferencecategory_divider_layout);
        return preference;
    }

    /**
     * Logs out in a fixed order and replaces the whole task with the login screen.
     */
    private void performLogoutActions()
    {
        // The logout request runs first because logout and logoutRequest read the parent flag and
        // device id from SCFPreferencesLocalStorage, which flush is called on afterwards.
        logoutRequest();
        deleteImages();
        flush();
        // Passing null for every field clears the environment details held by Analytics after
        // logout.
        Analytics.getInstance().changeEnvironment(null, null, null, null, null);

        // Launch login screen
        Intent intent;
        // The wants_saml_login boolean resource chooses between the single sign-on screen and the
        // normal login screen.
        if (SCFUtils.getBoolTrueForResource("wants_saml_login", R.bool.class, getResources()))
            intent = new Intent(getActivity(), SSOActivity.class);
        else
            intent = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the old task, so back from the login
        // screen cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        // Finishing the host activity also ends this fragment.
        getActivity().finish();
    }

    /**
     * Clears the Picasso image cache for this activity's Picasso instance, so images downloaded
     * during the session do not stay in that cache after logout.
     */
    public void deleteImages()
    {
        SCFPicassoUtils.clearCache(Picasso.with(getActivity()));
    }

    /**
     * Chooses the logout call by account type: an external-access (parent) session uses
     * logoutParent, any other uses logout.
     */
    public void logoutRequest()
    {
        if (SCFPreferencesLocalStorage.getInstance().isParent())
            logoutParent();
        else
            logout();
    }

    /**
     * Sends a DELETE to the external access logout resource with no extra data; the response goes
     * to a new LogoutHandler.
     */
    private void logoutParent()
    {
        SCFExplorerApi.getInstance().deleteRequest(
                resources.getString(R.string.explorer_resource_external_access_logout),
                null,
                new LogoutHandler());
    }

    /**
     * Ends a normal session through one of two server calls chosen by the uses_new_explorer
     * boolean resource.
     */
    private void logout()
    {
        // The stored device id is read here, before flush runs in performLogoutActions.
        int pushNotificationId = SCFPreferencesLocalStorage.getInstance().getDeviceId();

        if (getResources().getBoolean(R.bool.uses_new_explorer))
        {
            // HARD_FORCE is passed on the logout GET, the ForceLoad option named for forcing a
            // server request.
            SCFExplorerApi.getInstance().getRequest(
                    resources.getString(R.string.explorer_resource_logout),
                    ForceLoad.HARD_FORCE,
                    null,
                    new LogoutHandler());
        } else {

            // The device id fills the placeholder in the device token resource string, so an id of
            // 42 produces that resource path with 42 inserted, and the DELETE targets this
            // device's token.
            SCFExplorerApi.getInstance().deleteRequest(
                    getString(R.string.explorer_resource_device_tokens_update, pushNotificationId),
                    null,
                    new LogoutHandler());
        }
    }

    /**
     * Calls flush on the preferences store and then on the file store.
     */
    private void flush()
    {
        SCFPreferencesLocalStorage.getInstance().flush();
        SCFFileLocalStorage.getInstance().flush();
    }

    /**
     * Receives the result of every logout request; only a successful response triggers any work,
     * while start, failure and completion are ignored.
     */
    private class LogoutHandler implements SCFInstitutionResponseHandler
    {
        @Override
        public void onStart()
        {

        }

        @Override
        public void onSuccess(Object... response)
        {
            // On success the stored survey and its saved progress are both removed from file
            // storage.
            SCFFileLocalStorage.getInstance().deleteSurvey();
            SCFFileLocalStorage.getInstance().removeSurveyProgress();
        }

        @Override
        public void onFailure(String message, boolean accessDenied)
        {

        }

        @Override
        public void onComplete()
        {

        }
    }
}
