/*
 * Shows one page of configurable content as a list of tappable items, which can open a link, a
 * mail draft, the dialer, a map or a nested page of the same kind. The page id comes from the
 * page_id argument or, on the root page, from the root_page_id setting of the
 * menu_customer_dynamic_content module. onResume resolves it before each load, and getResourceUrl
 * and getFileSaveName both build on it. Loaded data arrives in updateContent, which fills the
 * shared list adapter from the first page and sets the toolbar title. The home button goes back or
 * toggles the drawer depending on whether rootPageId was set.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.content.SCFDynamicContent;
import com.velsazo.framework.content.SCFDynamicContentItem;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.DynamicContentAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;

public class CustomerDynamicContentFragment extends DefaultFragment
{
  /**
   * The last loaded result; only its first element is displayed.
   */
  private ArrayList<SCFDynamicContent> dynamicContent;
  /**
   * Created once in onCreate and kept across view recreation because the instance is retained;
   * onCreateView attaches it to each new ListView.
   */
  private DynamicContentAdapter adapter;

  private View placeholderViewResults;
  /**
   * Set only when no page_id argument was given; onOptionsItemSelected treats null here as a
   * nested page.
   */
  private String rootPageId;
  private String fragmentTitle;
  /**
   * Starts empty rather than null so the equals check in onResume works on the first call.
   */
  private String pageId = "";
  /**
   * The label passed to every analytics call made by the item click listener.
   */
  protected String TAG = "DynamicContent";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    dynamicContent = new ArrayList<>();

    ArrayList<SCFDynamicContentItem> items = new ArrayList<>();
    adapter = new DynamicContentAdapter(getActivity(), items);
    setHasOptionsMenu(true);
    setRetainInstance(true);
  }

  @Override
  public void onResume()
  {
    super.onResume();

    if(getArguments() != null)
    {
      // A missing key gives the empty string, which is treated the same as having no argument.
      pageId = getArguments().getString("page_id", "");

      if(!pageId.isEmpty())
      {
        // A non-empty page_id marks a nested page, which gets a back arrow as its home indicator.
        setBackButton();
      }
    }

    SCFModule moduleConfig = SCFConfigHandler.getInstance().getMenu().getModule("menu_customer_dynamic_content");

    // Root case: the page id falls back to the configured root page, and setting rootPageId is
    // what later makes the home button toggle the drawer.
    if(pageId.equals(""))
    {
      rootPageId = SCFAttributeUtils.getValueWithVisibilityCheck(moduleConfig, "root_page_id");

      pageId = rootPageId;
    }

    // Runs on every resume, after pageId is settled, because both the resource URL and the save
    // name read it.
    forceUpdateContent(ForceLoad.DONT_FORCE);
  }

  private void setBackButton()
  {
    if(activity.getSupportActionBar() != null)
    {
      SCFConfigHandler config = SCFConfigHandler.getInstance();

      Drawable backButton = ContextCompat.getDrawable(activity, R.drawable.ic_menu_back);
      // mutate gives this drawable its own state, so tinting it with the toolbar text colour does
      // not recolour other uses of the same icon resource.
      backButton = DrawableCompat.wrap(backButton).mutate();
      DrawableCompat.setTint(backButton, config.getToolbarTextColor());
      activity.getSupportActionBar().setHomeAsUpIndicator(backButton);
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.dynamic_content, container, false);

    loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
    swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        // 1 forces a reload
        forceUpdateContent(ForceLoad.SOFT_FORCE);
      }
    });

    swipeLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

    placeholderViewResults = rootView.findViewById(R.id.placeholder_dynamic_content);
    TextView placeholderViewText = (TextView) placeholderViewResults.findViewById(R.id.placeholder_text);
    placeholderViewText.setText(resources.getString(R.string.placeholder_no_dynamic_content));

    ListView rootList = (ListView) rootView.findViewById(R.id.dynamic_content_list);
    rootList.setOnItemClickListener(new DynamicListItemOnClickListener());

    rootList.setAdapter(adapter);

    return rootView;
  }

  @Override
  public String getFileSaveName()
  {
    // Each page gets its own name; for example, pageId 42 gives dynamic_content_42.
    return "dynamic_content_" + pageId;
  }

  private void setToolbarTitle()
  {
    // Reached only from updateContent after the list is known to be non-empty; a page without a
    // title falls back to the generic title string.
    if(dynamicContent.get(0) != null)
    {
      fragmentTitle = dynamicContent.get(0).getTitle();

      if(fragmentTitle != null)
      {
        activity.setActionBarTitle(fragmentTitle);
      }
      else
      {
        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_dynamic_content));
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = false;

    switch(item.getItemId())
    {
      case android.R.id.home:
        // rootPageId stays null for pages opened with a page_id, so home goes back to the parent
        // page; on the root page it opens or closes the drawer. A root page whose configured id is
        // null also takes the back path.
        if(rootPageId == null)
        {
          activity.onBackPressed();
        }
        else
        {
          activity.openOrCloseDrawer();
        }

        // The event is consumed only for the home item; every other id returns false so other
        // handlers can process it.
        result = true;
    }

    return result;
  }

  @Override
  public Loader<ArrayList<?>> onCreateLoader(int pid, Bundle args)
  {
    // args must not be null; its forced entry is handed to the loader as the force level and
    // defaults to 0 when absent.
    return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"));
  }

  @Override
  public void updateContent(ArrayList<?> data)
  {
    // Null is treated as an empty result; otherwise the list is cast unchecked, so a wrong element
    // type fails only when an element is used.
    dynamicContent = data == null ? new ArrayList<SCFDynamicContent>() : (ArrayList<SCFDynamicContent>) data;
    adapter.clear();

    // A first page with null items leaves the list empty and the title unchanged, yet still counts
    // as non-empty for the placeholder check below.
    if(!dynamicContent.isEmpty() && dynamicContent.get(0).getItems() != null)
    {
      setToolbarTitle();
      adapter.addAll(dynamicContent.get(0).getItems());
    }

    adapter.notifyDataSetChanged();
    // Ends any swipe refresh animation, whether or not anything was loaded.
    setRefreshing(false);
    setViewVisibility(dynamicContent.isEmpty(), placeholderViewResults);
  }

  @Override
  public String getResourceUrl()
  {
    String resourceUrl = resources.getString(R.string.terra_resource_dynamic_content);

    if(pageId != null && !pageId.isEmpty())
    {
      // For example, pageId 42 turns the base resource into base?pageId=42; a null or empty id
      // requests the base resource alone.
      resourceUrl += "?pageId=" + pageId;
    }

    return resourceUrl;
  }

  @Override
  protected String nameInMenu()
  {
    return resources.getString(R.string.config_menu_dynamic_content);
  }

  @Override
  public boolean useExplorer()
  {
    SCFModule moduleConfig = SCFConfigHandler.getInstance().getModule("menu").getModule("menu_customer_dynamic_content");

    // Decided on each call from the endpoint_type_is_institution attribute of the module config
    // that onResume also reads.
    return SCFAttributeUtils.getBooleanWithVisibilityCheck(moduleConfig, "endpoint_type_is_institution");
  }

  private class DynamicListItemOnClickListener implements AdapterView.OnItemClickListener
  {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
      // Types other than the five cases below fall through with no action.
      SCFDynamicContentItem item = (SCFDynamicContentItem) adapterView.getItemAtPosition(position);

      switch(item.getType())
      {
        case "url":
          String link = item.getLink();

          // Invalid links are dropped silently, and only links that are actually opened are
          // tracked.
          if(URLUtil.isValidUrl(link))
          {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            startActivity(intent);

            Analytics.getInstance().trackUrlOpened(TAG, "Url", link);
          }

          break;
        case "mailto":
          String content = item.getContent();

          if(content != null && !content.equals(""))
          {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // The item content is the bare address; the mailto scheme is added here.
            intent.setData(Uri.parse("mailto:" + content));
            startActivity(intent);

            Analytics.getInstance().trackUrlOpened(TAG, "Mail", content);
          }

          break;
        case "phone":
          String phone = item.getContent();

          if(phone != null && !phone.equals(""))
          {
            // ACTION_DIAL only fills in the number in the dialer and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            try
            {
              startActivity(intent);
            }
            catch(ActivityNotFoundException e)
            {
              // No app on the device can dial, so the item does nothing.
            }

          }

          break;
        case "address":
          String address = item.getContent();

          if(address != null && !address.equals(""))
          {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // geo:0,0 with a q parameter asks the map app to search for the address text; the
            // intent is limited to the package set on the next line.
            intent.setData(Uri.parse("geo:0,0?q=" + address));
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
          }

          break;
        case "page":
          // The item's link holds the target page id, which the new fragment reads in its
          // onResume.
          CustomerDynamicContentFragment dynamicContentFragment = new CustomerDynamicContentFragment();
          Bundle bundle =  new Bundle();
          bundle.putString("page_id", item.getLink());
          dynamicContentFragment.setArguments(bundle);

          FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
          ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
          ft.replace(R.id.container, dynamicContentFragment, "dynamicContentFragment");
          // The back-stack entry lets the back button return to this page.
          ft.addToBackStack(null);
          ft.commit();

          break;
      }
    }
  }
}
