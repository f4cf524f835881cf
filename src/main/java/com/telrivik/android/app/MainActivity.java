package com.telrivik.android.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android._v2.modules.gallery.album.AlbumFragment;
import com.telrivik.android.app.about.AboutActivity;
import com.telrivik.android.app.about.AboutConferenceFragment;
import com.telrivik.android.app.alerts.list.AlertsListFragment;
import com.telrivik.android.app.community.CommunityLoginFragment;
import com.telrivik.android.app.competition.CompetitionFragment;
import com.telrivik.android.app.documents.DocumentListFragment;
import com.telrivik.android.app.events.list.EventPagerFragment;
import com.telrivik.android.app.exhibitors.list.ExhibitorListFragment;
import com.telrivik.android.app.favorites.FavoritesFragment;
import com.telrivik.android.app.feedback.FeedbackDialogFragment;
import com.telrivik.android.app.home.HomeFragment;
import com.telrivik.android.app.links.Model;
import com.telrivik.android.app.locations.list.LocationsListFragment;
import com.telrivik.android.app.login.LoginActivity;
import com.telrivik.android.app.messages.MessageLoginFragment;
import com.telrivik.android.app.multi.MultiActivity;
import com.telrivik.android.app.myprofile.MyProfileFragment;
import com.telrivik.android.app.navigation.pick_navigation_details.PickNavigationPointsFragment;
import com.telrivik.android.app.offers.OffersFragment;
import com.telrivik.android.app.products.list.ProductListFragment;
import com.telrivik.android.app.speakers.list.SpeakerListFragment;
import com.telrivik.android.app.sponsors.list.SponsorListFragment;
import com.telrivik.android.entities.DrawerItem;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.user.User;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements EventPagerFragment.OnSearchListener, FragmentManagerListener, NavigationView.OnNavigationItemSelectedListener {

  public static final  String TAG_NOTIFICATION    = "TAG_NOTIFICATION";
  private static final String KEY_DRAWER_OPENED   = "KEY_DRAWER_OPENED";
  private static final String CURRENT_TITLE       = "CURRENT_TITLE";
  private static final String TAG_CONTENT         = "FM_TAG_CONTENT";
  public static final  String KEY_NOTIFICATION    = "KEY_NOTIFICATION";
  public static final  String KEY_IS_FROM_NOTIFY  = "KEY_IS_FROM_NOTY";
  public static final  String KEY_NOTIFICATION_ACTION = "KEY_NOTIFICATION_ACTION";

  public Toolbar                   toolbar;
  public DrawerLayout              drawer;

  private ActionBarDrawerToggle mDrawerToggle;
  private DrawerLayout          mDrawerLayout;
  private ListView              mDrawerList;
  private DrawerListAdapter     mDrawerAdapter;
  private ArrayList<DrawerItem> mDrawerItems;
  private LinearLayout          mPoweredByContainer;
  public  NavigationView        navigationView;
  public  NavigationView        filtersView;
  private boolean               mShowNavigation;

  private int     mNavigationMode = 0;
  private boolean mDrawerOpened   = false;
  private PickNavigationPointsFragment mPickNavigationPointsFragment;
  private TextView loggedAsTextView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Each missing permission gets its own request, all with request code 0. A result handler
    // cannot tell them apart by code.
    checkPermissions();
    setContentView(R.layout.activity_main_app);
    toolbar = (Toolbar) findViewById(R.id.toolbar);

    setSupportActionBar(toolbar);

    drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    // Both drawer callbacks hide the soft keyboard of whichever view has focus. When nothing has
    // focus, they leave it alone.
    mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
      /** Called when a drawer has settled in a completely closed state. */
      public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = MainActivity.this.getCurrentFocus();
        if (focus != null) {
          inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
      }

      /** Called when a drawer has settled in a completely open state. */
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // Counters are read again each time the drawer finishes opening, so they show the
        // database's current state.
        updateDrawerMenuCounters();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = MainActivity.this.getCurrentFocus();
        if (focus != null) {
          imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
      }
    };
    drawer.addDrawerListener(mDrawerToggle);
    // This syncs the toggle icon with the drawer's current state after the listener is attached.
    mDrawerToggle.syncState();

    getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    navigationView = (NavigationView) findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);
    navigationView.setItemIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.c_icons_color)));

    filtersView = (NavigationView) findViewById(R.id.filter_view);


    loggedAsTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.loggedAsTextView);


    // The filter drawer starts locked closed. executeSections unlocks it only for the schedule.
    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, filtersView);

    updateDrawerMenuCounters();

    updateDrawer();

    updateFilters();

    attachEvent();

    isDBupdated();

    // Ordering: on a fresh start the default fragment below is committed now, and the notification
    // fragment replaces it 100 ms later.
    if(getIntent() != null)
    {
      Intent intent = getIntent();
      if (intent.getStringExtra(KEY_NOTIFICATION_ACTION) != null) {
        Log.d("!XD", "onCreate + getIntent+ runActivityAfterNotification");
        runActivityAfterNotification(intent);
      }
    }

    // The start fragment is added only on a first launch. After recreation the FragmentManager
    // restores whatever was in contentContainer.
    if (savedInstanceState == null) {
      drawer.closeDrawers();

      // Schedule wins over offers, and offers wins over home, when more than one flag is set.
      if (getResources().getBoolean(R.bool.schedule_at_start)) {
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, new EventPagerFragment()).commit();
      }else if(getResources().getBoolean(R.bool.offers_at_start)) {
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, new OffersFragment()).commit();
      } else {
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, new HomeFragment()).commit();
      }
    }
  }

  private void updateFilters() {

  }

  private void updateDrawer()
  {
    // This only ever makes logout visible. It never hides the item for a logged-out user.
    if(User.isLogged(this)) {
      navigationView.getMenu().findItem(R.id.action_drawer_logout).setVisible(true);

      if(loggedAsTextView!= null) {
        loggedAsTextView.setText("logged");
      }
    }
  }

  private void checkPermissions(){
    int permissionCheck = ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
    permissionCheck = ContextCompat.checkSelfPermission(this,
            Manifest.permission.INTERNET);
    permissionCheck = ContextCompat.checkSelfPermission(this,
            Manifest.permission.CAMERA);
    if(ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED){
      ActivityCompat.requestPermissions(this,
              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

    }
    if(ContextCompat.checkSelfPermission(this,
            Manifest.permission.INTERNET)
            != PackageManager.PERMISSION_GRANTED){
      ActivityCompat.requestPermissions(this,
              new String[]{Manifest.permission.INTERNET}, 0);

    }
    if(ContextCompat.checkSelfPermission(this,
            Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED){
      ActivityCompat.requestPermissions(this,
              new String[]{Manifest.permission.CAMERA}, 0);

    }
  }

  /**
   * A row counts as unread when is_read matches "false" through LIKE. A count of 3 shows "3". A
   * count of 0 shows " " for alerts and events, but "" for products.
   */
  private void updateDrawerMenuCounters()
  {
    Cursor alerts     = getContentResolver().query( TelrivikContract.AlertsEntry.CONTENT_URI,
                                                    null,
                                                    "is_read LIKE ? ",
                                                    new String[] {"false"},
                                                    null
                                                  );
    Cursor events     = getContentResolver().query( TelrivikContract.EventsEntry.CONTENT_URI,
                                                    null,
                                                    "is_read LIKE ? ",
                                                    new String[] {"false"},
                                                    null
                                                  );
    Cursor products   = getContentResolver().query( TelrivikContract.ProductsEntry.CONTENT_URI,
                                                    null,
                                                    "is_read LIKE ? ",
                                                    new String[] {"false"},
                                                    null
                                                  );
    int countAlerts   = alerts.getCount();
    int countEvents   = events.getCount();
    int countProducts = products.getCount();
    // The cursors are only counted, so they are closed at once.
    alerts.close();
    events.close();
    products.close();


    // A menu item without an action view returns null, which the checks below skip.
    TextView alertsCountTV   = (TextView) navigationView.getMenu().findItem(R.id.action_drawer_alerts).getActionView();
    TextView eventsCountTV   = (TextView) navigationView.getMenu().findItem(R.id.action_drawer_schedule).getActionView();
    TextView productsCountTV = (TextView) navigationView.getMenu().findItem(R.id.action_drawer_products).getActionView();

    if(alertsCountTV != null)
      alertsCountTV.setText((countAlerts   > 0)?(""+countAlerts):" ");

    if(eventsCountTV != null)
      eventsCountTV.setText((countEvents   > 0)?(""+countEvents):" ");

    if(productsCountTV != null)
      productsCountTV.setText((countProducts > 0)?(""+countProducts):"");
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls, such as in onPostCreate, see this intent rather than
    // the one that launched the activity.
    setIntent(intent);
    Log.d("!XD", "onNewIntent");
    if (intent.getStringExtra(KEY_NOTIFICATION_ACTION) != null) {
      Log.d("!XD", "onNewIntent + runActivityAfterNotification");
      runActivityAfterNotification(intent);
    }

    // This opens messages at once with TAG_CONTENT. If the intent also has an action, the posted
    // notification fragment replaces it 100 ms later.
    if (intent.getBooleanExtra(KEY_IS_FROM_NOTIFY, false)) {
      DrawerItem mMessagesItem = new DrawerItem(getString(R.string.c_messages), R.drawable.ic_drawer_messages, MessageLoginFragment.class);
      Class clazz = MessageLoginFragment.class;
      Fragment fragment = null;
      try {
        fragment = (Fragment) clazz.getConstructor().newInstance();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
      toolbar.setTitle(getString(R.string.c_messages));
      getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment, TAG_CONTENT).commit();
    }

    int numberOfUnreadMessages = intent.getIntExtra("unread_messages", 0);
  }

  /**
   * The intent must carry KEY_NOTIFICATION_ACTION, because a switch on a null String throws
   * NullPointerException. Both callers check for it before calling. The 100 ms delay lets this
   * replacement land after any start fragment committed in onCreate.
   */
  private void runActivityAfterNotification(final Intent intent) {
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        Class clazz = MainActivity.class;
        String title = "";
        int position = -1;
        // The action strings map to positions 0–4, and the second switch maps those positions to
        // classes. The two switches must stay in step.
        switch (intent.getStringExtra(KEY_NOTIFICATION_ACTION))
        {
          case "alerts" : {
            position = 0;
            break;
          }
          case "events" : {
            position = 1;
            break;
          }
          case "messages" : {
            position = 2;
            break;
          }
          case "exhibitors" :
          {
            position = 3;
            break;
          }
          case "products" :
          {
            position = 4;
            break;
          }
        }
        switch (position) {
          case 0: {
            clazz = AlertsListFragment.class;
            title = getString(R.string.c_alerts);
            break;
          }
          case 1: {
            clazz = EventPagerFragment.class;
            title = getString(R.string.c_schedule);
            break;
          }
          case 2: {
            clazz = MessageLoginFragment.class;
            // Messages is the only target here that sets an empty title.
            title = "";
            break;
          }
          case 3: {
            clazz = ExhibitorListFragment.class;
            title = getString(R.string.c_exhibitors);
            break;
          }
          case 4: {
            clazz = ProductListFragment.class;
            title = getString(R.string.c_products);
            break;
          }
          // Any other action opens nothing: the screen stays as it is.
          default:
            return;
        }

        Fragment fragment = null;
        try {
          fragment = (Fragment) clazz.getConstructor().newInstance();
        } catch (InstantiationException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        }

        if (fragment instanceof PickNavigationPointsFragment) {
          mPickNavigationPointsFragment = (PickNavigationPointsFragment) fragment;
        }

        MainActivity.this.toolbar.setTitle(title);
        // This uses TAG_NOTIFICATION, not TAG_CONTENT, so a lookup by TAG_CONTENT will not find a
        // fragment opened from a notification.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment, TAG_NOTIFICATION).commit();
      }
    }, 100);
  }

  /**
   * db_upgrade is a one-shot flag. It is cleared before the loader starts, so the reload happens
   * once per upgrade and begins from module 0.
   */
  private void isDBupdated() {
    Boolean isUpgrade = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("db_upgrade", false);
    Log.d("MainActivity", "db upgrade" + isUpgrade);
    if (isUpgrade) {
      PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("db_upgrade", false).commit();
      PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("KEY_CONTENT_LOADED", false).commit();
      PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("KEY_LAST_MODULE_LOADED", ContentLoaderActivity.LoadedModules.NOTHING_LOADED).commit();
      startActivity(new Intent(this, ContentLoaderActivity.class));
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // The drawer flag is restored only when it was saved as true. Otherwise it keeps its default
    // of false.
    if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_DRAWER_OPENED, false)) {
      mDrawerOpened = savedInstanceState.getBoolean(KEY_DRAWER_OPENED, false);
      // A factor of 1 leaves the alpha of white_50 unchanged.
      findViewById(R.id.layer).setBackgroundColor(adjustAlpha(getResources().getColor(R.color.white_50), 1));
      Log.d("!XD", "post createinvalidateOptionsMenu");
    }

    if (getIntent().getBooleanExtra(KEY_IS_FROM_NOTIFY, false)) {

    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mDrawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      Log.d("!XD", "onRestore title: " + savedInstanceState.getString(CURRENT_TITLE));
      toolbar.setTitle(savedInstanceState.getString(CURRENT_TITLE));
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(KEY_DRAWER_OPENED, mDrawerOpened);
    // This requires a non-null toolbar title, because toString() is called on it. The title is
    // read back in onRestoreInstanceState.
    outState.putString(CURRENT_TITLE, toolbar.getTitle().toString());
  }

  /**
   * Order matters here. Multi-conference always allows logout. A whitelabel build without
   * multi-conference never does. An open conference does not. Otherwise logout is allowed only
   * when both the email and activation-code strings are empty.
   */
  private Boolean shouldAddLogout() {
    if (getResources().getBoolean(R.bool.c_multi_conference)) {
      return true;
    } else if (getResources().getBoolean(R.bool.c_is_whitelabel) && !getResources().getBoolean(R.bool.c_multi_conference)) {
      return false;
    } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("KEY_CONFERENCE_IS_OPEN", false)) {
      return false;
    } else if (getString(R.string.c_email).isEmpty() && getString(R.string.c_activation_code).isEmpty()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * This also records the result in mShowNavigation, but only ever sets it to true, never back to
   * false.
   */
  private boolean shouldShowNavigation() {
    if (getResources().getBoolean(R.bool.c_show_navigation)) {
      mShowNavigation = true;
      return true;
    } else {
      return false;
    }
  }

  /**
   * The search item takes priority. If search is present and the drawer is closed, control falls
   * through to the navigate branch. Returning true keeps the menu shown.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    if (menu.findItem(R.id.search) != null && mDrawerOpened) {
      menu.findItem(R.id.search).setVisible(false);
    } else if (menu.findItem(R.id.action_navigate) != null) {
      if (mDrawerOpened)
        menu.findItem(R.id.action_navigate).setVisible(false);
      else
        menu.findItem(R.id.action_navigate).setVisible(true);
    }
    else {
      return super.onPrepareOptionsMenu(menu);
    }
    return true;
  }

  private void attachEvent() {

  }

  /**
   * Show the feedback dialogfragment
   */
  private void showFeedback() {
    FragmentManager fm = getSupportFragmentManager();
    FeedbackDialogFragment fddf = FeedbackDialogFragment.newInstance();
    fddf.show(fm, "");
  }

  /**
   * Confirming the switch runs the same full logout as the logout dialog.
   */
  private void showSwitchAlert() {
    new AlertDialog.Builder(this)
      .setMessage(getString(R.string.c_switch_confirm))
      .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          logout();
        }
      })
      .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // do nothing
        }
      })
      .setIcon(android.R.drawable.ic_dialog_alert)
      .show();
  }

  private void showLogoutAlert() {
    new AlertDialog.Builder(this)
      .setMessage(getString(R.string.c_logout_confirm))
      .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          logout();
        }
      })
      .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // do nothing
        }
      })
      .setIcon(android.R.drawable.ic_dialog_alert)
      .show();
  }

  /**
   * This clears all default shared preferences, not only those of the gallery and documents.
   */
  private void clearGalleryAndDocuments() {
    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit();
    getContentResolver().delete(TelrivikContract.DocumentsEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.AlbumsEntry.CONTENT_URI, null, null);
  }

  public void setToolbarTitle(String s) {
    Log.d("!XD", "setToolbarTitle simple: " + s);
    toolbar.setTitle(s);
  }

  public void setToolbarTitle(int resource) {
    Log.d("!XD", "setToolbarTitle: " + resource);
    toolbar.setTitle(getResources().getText(resource));
  }

  /**
   * LoginActivity is started first. Then every default preference and every listed table is wiped,
   * and this activity finishes.
   */
  public void logout() {
    Intent openNextActivity = new Intent(this, LoginActivity.class);
    startActivity(openNextActivity);
    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit();
    getContentResolver().delete(TelrivikContract.UsersEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.EventsEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.TracksEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.OffersEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.RoomsEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.SpeakersEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.ProductsEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.SponsorsEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.ExhibitorsEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.LocationsEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.FloorPlansEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.DocumentsEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.AlbumsEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.AlertsEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.ThreadsEntry.CONTENT_URI, null, null);
    getContentResolver().delete(TelrivikContract.MessagesEntry.CONTENT_URI, null, null);
    finish();
  }

  /**
   * This scales only the alpha channel and rounds it. For example, alpha 200 with factor 0.5 gives
   * 100, while red, green and blue stay the same.
   */
  public int adjustAlpha(int color, float factor) {
    int alpha = Math.round(Color.alpha(color) * factor);
    int red   = Color.red(color);
    int green = Color.green(color);
    int blue  = Color.blue(color);
    return Color.argb(alpha, red, green, blue);
  }

  @Override
  public void replaceWithFragment(Fragment f) {
    replaceFragment(f);
  }

  @Override
  public void replaceWithFragmentAndAddToBS(Fragment f) {
    replaceFragmentAndAddToBS(f);
  }

  @Override
  public void onLogOut() {
    refreshDrawer();
  }

  @Override
  public void onLogIn() {
    refreshDrawer();
  }

  private void refreshDrawer() {
  }

  public void replaceFragmentAndAddToBS(Fragment f) {
    // The back-stack entry has an empty name, so it cannot be popped by a specific name.
    getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, f).addToBackStack("").commit();
  }

  public void replaceFragment(Fragment f) {
    getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, f).commit();
  }

  /**
   * While the navigation fragment is visible with its service running, back cancels the service
   * and unlocks the UI instead of leaving the screen.
   */
  @Override
  public void onBackPressed() {
    if (mPickNavigationPointsFragment != null && mPickNavigationPointsFragment.isVisible() && mPickNavigationPointsFragment.getIntentService() != null) {
      mPickNavigationPointsFragment.cancelService();
      mPickNavigationPointsFragment.unlockUI();
    }
    else {
      super.onBackPressed();
    }
  }



  public void setActionBarBgAlpha(int value) {
  }

  /**
   * Each search builds a new schedule pager that carries the query. It replaces the content
   * without a back-stack entry.
   */
  @Override
  public void onSearch(String s) {
    EventPagerFragment eventPagerFragment = EventPagerFragment.newInstance(0, false, true, s);
    getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, eventPagerFragment, TAG_CONTENT).commit();
  }


  /**
   * Returning true marks the item as selected in the navigation view.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    executeSections(item.getItemId());
    drawer.closeDrawer(Gravity.LEFT);
    return true;
  }

  /**
   * The toolbar is cleared at once, but the section switch is posted 100 ms later. By then
   * onNavigationItemSelected has already called closeDrawer, so the new content is committed after
   * the drawer has started closing.
   */
  private void executeSections(final int id) {

    // The links item opens a browser and leaves the current content in place, so it also keeps the
    // toolbar's custom view and menu.
    if (id != R.id.action_drawer_links) {
      getSupportActionBar().setDisplayShowCustomEnabled(false);
      getSupportActionBar().setCustomView(null);
      toolbar.getMenu().clear();
    }

    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Every selection locks the filter drawer closed first. Only the schedule case below
        // unlocks it, so filters can be opened only on the schedule.
        MainActivity.this.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, MainActivity.this.filtersView);
        Class clazz = null;

        switch (id) {
          case R.id.action_drawer_home:       clazz = HomeFragment.class;           setToolbarTitle(R.string.c_home);         break;
          case R.id.action_drawer_offers:     clazz = OffersFragment.class;         setToolbarTitle(R.string.c_offers);       break;
          case R.id.action_drawer_schedule:   clazz = EventPagerFragment.class;
                                              drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, MainActivity.this.filtersView);
                                              setToolbarTitle(R.string.c_schedule);
                                              break;
          case R.id.action_drawer_speakers:   clazz = SpeakerListFragment.class;    setToolbarTitle(R.string.c_speakers);     break;
          case R.id.action_drawer_community:  clazz = CommunityLoginFragment.class; setToolbarTitle(R.string.c_community);    break;
          case R.id.action_drawer_messages:   clazz = MessageLoginFragment.class;   setToolbarTitle(R.string.c_messages);     break;
          case R.id.action_drawer_favorites:  clazz = FavoritesFragment.class;      setToolbarTitle(R.string.c_favorites);    break;
          case R.id.action_drawer_navigation: clazz = PickNavigationPointsFragment.class; setToolbarTitle(R.string.navigation); break;
          case R.id.action_drawer_alerts:     clazz = AlertsListFragment.class;     setToolbarTitle(R.string.c_alerts);       break;
          case R.id.action_drawer_location:   clazz = LocationsListFragment.class;  setToolbarTitle(R.string.c_locations);    break;
          case R.id.action_drawer_sponsors:   clazz = SponsorListFragment.class;    setToolbarTitle(R.string.c_sponsors);     break;
          case R.id.action_drawer_products:   clazz = ProductListFragment.class;    setToolbarTitle(R.string.c_products);     break;
          case R.id.action_drawer_exhibitors: clazz = ExhibitorListFragment.class;  setToolbarTitle(R.string.c_exhibitors);   break;
          case R.id.action_drawer_about:      clazz = AboutConferenceFragment.class;setToolbarTitle(R.string.c_about);        break;
          case R.id.action_drawer_competition:clazz = CompetitionFragment.class;    setToolbarTitle(R.string.c_competition);  break;
          case R.id.action_drawer_gallery:    clazz = AlbumFragment.class;          setToolbarTitle(R.string.c_gallery);      break;
          case R.id.action_drawer_links: {
            break;
          }
          case R.id.action_drawer_feedback:   break;
          case R.id.action_drawer_profile:    clazz = MyProfileFragment.class;      setToolbarTitle(R.string.c_profile);      break;
          case R.id.action_drawer_documents:  clazz = DocumentListFragment.class;   setToolbarTitle(R.string.c_documents);    break;
          // ContentLoaderActivity is only a marker here. The branch below sees it and starts the
          // activity instead of building a fragment.
          case R.id.action_drawer_refresh:    clazz = ContentLoaderActivity.class;  break;
          case R.id.action_drawer_logout:     break;
          case R.id.action_drawer_switch_conference: break;
        }

        // A null class means the item is an action rather than a screen. An id matched by none of
        // these branches does nothing.
        if (clazz == null) {
          if (id == R.id.action_drawer_logout) {
            showLogoutAlert();
          }
          else if (id == R.id.action_drawer_feedback) {
            showFeedback();
          }
          else if (id == R.id.action_drawer_switch_conference) {
            showSwitchAlert();
          }
          else if (id == R.id.action_drawer_links) {
            runLink();
          }
        }
        else if (clazz == ContentLoaderActivity.class) {
          Tracker t = App.getGaTracker();
          t.send(new HitBuilders.EventBuilder()
            .setCategory("Android")
            .setAction("Refresh Action")
            .setLabel("Refresh")
            .build());

          // Resetting both keys makes the loader start again from module 0. The loader is started
          // before this activity finishes.
          PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("KEY_CONTENT_LOADED", false).commit();
          PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("KEY_LAST_MODULE_LOADED", ContentLoaderActivity.LoadedModules.NOTHING_LOADED).commit();
          MainActivity.this.startActivity(new Intent(MainActivity.this, ContentLoaderActivity.class));
          MainActivity.this.finish();
        }
        else if (clazz == AboutActivity.class) {
          MainActivity.this.startActivity(new Intent(MainActivity.this, AboutActivity.class));
        } else if (clazz == MultiActivity.class) {
          MainActivity.this.startActivity(new Intent(MainActivity.this, MultiActivity.class));
        } else {

          // Every class reached here needs a public no-argument constructor, because it is built
          // by reflection.
          Fragment fragment = null;
          try {
            fragment = (Fragment) clazz.getConstructor().newInstance();
          } catch (InstantiationException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          } catch (InvocationTargetException e) {
            e.printStackTrace();
          } catch (NoSuchMethodException e) {
            e.printStackTrace();
          }
          // A reference is kept so onBackPressed can cancel this fragment's running service.
          if (fragment instanceof PickNavigationPointsFragment) {
            mPickNavigationPointsFragment = (PickNavigationPointsFragment) fragment;
          }
          getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment, TAG_CONTENT).commit();
        }
      }
    }, 100);
  }

  /**
   * Only the first entry's "url" is used. An empty array opens nothing, and JSON errors or request
   * failures are only logged.
   */
  private void runLink() {
    Model links = new Model(getBaseContext());
    links.getAll(new OnDataReceivedListener<String>() {
      @Override
      public void onDataReceived(String data) {
        try {
          JSONArray json = new JSONArray(data);

          if(json.length() > 0){
            String link = json.getJSONObject(0).getString("url");
            // Any URL containing "http" anywhere passes, so both "http" and "https" addresses open
            // in the browser.
            if (link.contains("http")) {
              Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
              startActivity(browserIntent);
            }
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, new OnDataFailureListener() {
      @Override
      public void onFailure(com.telrivik.android.utils.api.Error error) {
        Log.d("!XD", error.toString());
      }
    });
  }
}
