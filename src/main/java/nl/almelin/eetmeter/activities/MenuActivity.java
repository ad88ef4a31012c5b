/*
 * Base activity for the app's screens that puts a collapsible navigation list in a left sliding
 * panel behind the content. onCreate binds a MenuAdapter to the shared mMenuItems list. onResume
 * fills that list through createMenu and wires the title bar buttons. Each later rebuild clears
 * and refills the same list from the collapse flags and the selected type. A click on a leaf item
 * maps its type to an Intent, starts that screen and finishes this one. Logout, the exit dialog
 * and server menu-status callbacks (through the IMenuResponseHandler methods) are handled here
 * too.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

import java.util.ArrayList;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Menu.MenuAdapter;
import nl.almelin.eetmeter.Menu.MenuItem;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.Menu.SubMenuItem;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.activities.about.AboutActivity;
import nl.almelin.eetmeter.communication.IMenuResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceOverviewActivity;
import nl.almelin.eetmeter.mynewbalance.NotificationManager;
import nl.almelin.eetmeter.views.TitleBarView;

/**
 * The collapse flags start true on every new instance, and navigation always finishes this
 * instance, so each newly opened screen shows its menu with all groups collapsed.
 */
public class MenuActivity extends SlidingActivity implements IMenuResponseHandler{

    /** The menu items */
    protected ArrayList<MenuItem> mMenuItems = null;
    /** The current selected menu item */
    protected MenuItem mSelectedMenuItem = null;
    /** The type of the current screen, also when the menu has no item of that type */
    protected MenuItemType mSelectedMenuItemType = null;

    /** The title bar view */
    protected TitleBarView mTitleBar = null;

    /** The ListView (menu list) */
    ListView mListView = null;

    /** The MenuAdapter */
    MenuAdapter mAdapter = null;

    /** Collapsed state of the settings menu item */
    protected Boolean mSettingsCollapsed = true;

    /** Collapsed state of the nutrients menu item */
    protected Boolean mNutrientsCollapsed = true;

    /** Collapsed state of the sv5 menu item */
    protected Boolean mSv5Collapsed = true;

    /** Collapsed state of the my exercises menu item */
    protected Boolean mMyExercisesCollapsed = true;

    /** Collapsed state of the my profile menu item */
    protected Boolean mMyProfileCollapsed = true;

    /** Collapsed state of the help menu item */
    protected Boolean mHelpCollapsed = true;

    /** Shortcut for accessing the service client */
    protected ServiceClient client()
    {
        // Resolved through the application object on every call instead of being cached, so it
        // always returns whatever client the application currently holds.
        return MyApplication.getApplication().getClient();
    }

    /** Shortcut for accessing the data store */
    protected DataStore dataStore()
    {
        return MyApplication.getApplication().getDataStore();
    }

    /**
     * The method reference calls the virtual onRefresh, so an override in an extending screen is
     * what runs on a swipe; the base onRefresh does nothing.
     */
    protected SwipeRefreshLayout.OnRefreshListener onSwipeRefreshListener = this::onRefresh;

    /**
     * The left title-bar button is the menu toggle (see its listener in onResume). When it is
     * hidden, back works normally; when it is shown, the first press opens the menu and a press
     * while the menu is open asks whether to exit.
     */
    @Override
	public void onBackPressed() {

		//If the left hand side menu button is not visible, returning to the previous
		//page is allowed; else, user should return to the calling activity through the menu
		//or exit the application
		if (mTitleBar.getLeftButtonVisibility() != View.VISIBLE)
			super.onBackPressed();
		else
		{
			//Check whether menu is already showing
			if (getSlidingMenu().isMenuShowing())
			{
				//When menu is showing, back button press will show exit application confirmation
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();

				alertDialog.setMessage(getResources().getString(R.string.exit_application));
				// Confirming dismisses the dialog and finishes only this activity.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which)	{
						dialog.dismiss();

						//Finish activity
						finish();
					}
				});

				// Cancel leaves the menu open and the activity running.
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which)	{
						//Simply dismiss, nothing else to do
						dialog.dismiss();
					}
				});

				alertDialog.show();
			}
			else
			{
				//Show menu
				showMenu();
			}
		}
	}

    /** ListView on item click listener */
    private final AdapterView.OnItemClickListener mListViewOnClickListener = (parent, view, position, id) -> {

        //Get menu attached to the clicked menu item
        MenuItem item = getVisibleMenuItems().get(position);

        //Prepare an intent
        Intent intent = null;

        //If this item is already selected (hilited), do not process anything, just close the menu
        Boolean closeMenu = true;
        // Clicking the item that is already highlighted leaves intent null and closeMenu true, so
        // the only effect is closing the menu.
        if (item.selected)
            closeMenu = true;
        else {
            // Group header types flip their own collapse flag and rebuild the whole list while
            // keeping the menu open. MyProfileLogout opens a dialog, and every other type goes
            // through default to an intent.
            switch (item.type) {
                //The following items are collapsible super items
                case Settings:
                    //Toggle collapsed and rebuild menu
                    mSettingsCollapsed = !mSettingsCollapsed;
                    // Passing mSelectedMenuItemType rather than a fixed type makes the rebuilt
                    // list highlight the current screen again. For example, opening Settings while
                    // on MyFoodDiary keeps MyFoodDiary selected and shows the five settings
                    // entries.
                    createMenu(mSelectedMenuItemType);
                    closeMenu = false;
                    break;

                case Nutrients:
                    //Toggle collapsed and rebuild menu
                    mNutrientsCollapsed = !mNutrientsCollapsed;
                    createMenu(mSelectedMenuItemType);
                    closeMenu = false;
                    break;

                case Sv5:
                    //Toggle collapsed and rebuild menu
                    mSv5Collapsed = !mSv5Collapsed;
                    createMenu(mSelectedMenuItemType);
                    closeMenu = false;
                    break;

                case MyExercises:
                    //Toggle collapsed and rebuild menu
                    mMyExercisesCollapsed = !mMyExercisesCollapsed;
                    createMenu(mSelectedMenuItemType);
                    closeMenu = false;
                    break;

                case MyProfile:
                    //Toggle collapsed and rebuild menu
                    mMyProfileCollapsed = !mMyProfileCollapsed;
                    createMenu(mSelectedMenuItemType);
                    closeMenu = false;
                    break;

                case Help:
                    //Toggle collapsed and rebuild menu
                    mHelpCollapsed = !mHelpCollapsed;
                    createMenu(mSelectedMenuItemType);
                    closeMenu = false;
                    break;

                // The flag is read once, when the dialog is built. Both the message and the cancel
                // branch use this captured value, not a fresh check.
                case MyProfileLogout:
                    //Check whether records need to be synced
                    Boolean hasRecordsToSync = client().hasItemsToSync();

                    //Confirmation dialog
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getResources().getString(R.string.logoutAlertTitle));
                    // The title is the same either way; only the message changes to warn that some
                    // records have not been synced yet.
                    if (hasRecordsToSync)
                        alertDialog.setMessage(getResources().getString(R.string.logoutAlertNotSynced));
                    else
                        alertDialog.setMessage(getResources().getString(R.string.logoutAlert));

                    // Confirming logs out through the client, removes the data store, cancels
                    // notifications, starts MainActivity and then finishes this screen.
                    alertDialog.setButton(
                       AlertDialog.BUTTON_POSITIVE,
                       getString(R.string.ok),
                       (dialog, which) -> {

                           //Dismiss confirmation dialog
                           dialog.dismiss();

                           client().logout();
                           dataStore().removeStore();

                           //Notifications
                           NotificationManager notification = new NotificationManager(this);
                           notification.cancelAll();

                           //Start main activity
                           Intent startupIntent = new Intent(this, MainActivity.class);
                           startActivity(startupIntent);

                           //Finish activity
                           finish();
                       }
                    );

                    // Cancelling the not-synced warning also starts a sync; when nothing was
                    // pending, cancel only dismisses.
                    alertDialog.setButton(
                        AlertDialog.BUTTON_NEGATIVE,
                        getString(R.string.cancel),
                        (dialog, which) -> {
                            //Simply dismiss, nothing else to do
                            dialog.dismiss();

                            if (hasRecordsToSync)
                            //Start syncing
                            client().triggerSync();
                        });
                    alertDialog.show();

                    // The menu stays open behind the dialog; the dialog buttons decide what
                    // happens next.
                    closeMenu = false;
                    break;

                default:
                    // Leaf items get their intent here. For types getIntentForType does not map,
                    // it returns null, so the click just closes the menu.
                    intent = getIntentForType(item.type);
                    break;
            }
        }

        // Navigation replaces this screen: the target is started with a right slide animation and
        // this activity is finished, so menu jumps do not pile up on the back stack.
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            finish();
        } else {
            //If intent is not set, the activity has not changed, but we still need to close the menu...
            if (closeMenu)
            getSlidingMenu().toggle(true);
        }
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // Settings and the application are initialised before anything reads the data store or
        // client. requestWindowFeature must run before any content view is set, which is why it
        // comes before setBehindContentView.
        super.onCreate(savedInstanceState);

        //Initialize shared preferences
        UserSettings.initialize(this);
        MyApplication.getApplication().initialize(this);

        //Remove the title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Color the status bar
        final Window window = getWindow();
        // A custom status bar colour takes effect only when the window draws system bar
        // backgrounds and translucent status is off, so both flag changes must come before
        // setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.BarBackground));

        //Specify behind content design (menu)
        setBehindContentView(R.layout.menu_layout);

        //Customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        // The panel slides in from the left; its offset and shadow width come from dimension
        // resources.
        sm.setMode(SlidingMenu.LEFT);
        sm.setBehindOffsetRes(R.dimen.menu_width);
        sm.setShadowWidthRes(R.dimen.margin);
        sm.setShadowDrawable(R.drawable.menu_shadow);

        //Initialize menu items
        if (mMenuItems == null) {
            // The adapter is given this list instance. createMenu later clears and refills this
            // same instance rather than assigning a new list.
            mMenuItems = new ArrayList<>();
        }

        //Create the adapter
        mAdapter = new MenuAdapter(this, mMenuItems);

        //Set list adapter and onclick listener for the listview
        mListView = sm.findViewById(R.id.menu_listview);
        // The list view is looked up inside the sliding menu's behind view, because the menu
        // layout lives there and not in the content view.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mListViewOnClickListener);
    }

    @Override
    protected void onResume() {
        // onResume runs again each time the screen returns, so initialisation and the login check
        // are repeated here. finish does not stop this method, so the code below still runs; any
        // exception it throws ends in finish as well.
        super.onResume();

        //Initialize shared preferences
        UserSettings.initialize(this);
        MyApplication.getApplication().initialize(this);

        try {

            // A missing data store or user token closes the screen.
            if ((dataStore() == null) || (!UserSettings.hasUserToken()))
                finish();

            //Create menu
            if(mMenuItems.size() == 0)
                createMenu(MenuItemType.MyFoodDiary);

            //Initialize views
            if (mTitleBar == null) {
                // The null guard attaches the title-bar listeners only once per instance, even
                // though onResume runs many times.
                mTitleBar = findViewById(R.id.title_bar);
                TitleBarView titleBarView = mTitleBar;
                titleBarView.getLeftButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggle(true) animates the panel open or closed.
                        getSlidingMenu().toggle(true);

                        // A status request goes out only when the client already holds a menu
                        // status. This activity is passed in as the response handler.
                        if (client().myNewBalanceMenuStatus() != null)
                            client().getMyNewBalanceMenuStatus(MenuActivity.this);
                    }
                });
                // The right button is delegated to the onRightButtonClicked hook, which is empty
                // here.
                titleBarView.getRightButton().setOnClickListener(v -> onRightButtonClicked());
            }

            //Update list adapter
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure while building the menu or wiring the title bar closes the activity
            // instead of showing a half-built screen.
            finish();
        }
    }

    @Override
    protected void onStart()
    {
        // onStart runs before onResume and repeats the same initialisation and login check.
        super.onStart();

        //Initialize shared preferences
        UserSettings.initialize(this);
        MyApplication.getApplication().initialize(this);

        if ((dataStore() == null) || (!UserSettings.hasUserToken()))
            finish();
    }

    @Override
    public void showMenu() {
        // Opening through showMenu (as the back button does) also asks for a fresh MyNewBalance
        // status whenever the client has a status object.
        super.showMenu();

        //Get MyNewBalance status upon opening the menu
        if (client().myNewBalanceStatus() != null)
            client().getMyNewBalanceMenuStatus(this);
    }

    @Override
    public void toggle() {
        // Only delegates to the superclass; unlike showMenu, it sends no status request.
        super.toggle();
    }

    /** Returns the menu items visible */
    protected ArrayList<MenuItem> getVisibleMenuItems()
    {
        // Builds a new list on each call, keeping the order of mMenuItems and dropping hidden
        // entries. Click positions are resolved against this list, so it must match the rows the
        // list view shows.
        ArrayList<MenuItem> items = new ArrayList<>();

        //Loop through all menu items
        for (MenuItem item : mMenuItems) {
            //Visible?
            if (item.visible)
                items.add(item);
        }

        return items;
    }

    protected Intent getIntentForType(MenuItemType type) {

        // Returns null for every type without a case: the group headers, MyProfileLogout and any
        // other value. HelpUserManual yields an implicit ACTION_VIEW intent for a URL string
        // resource; every other case is an explicit intent for a screen class.
        Intent intent = null;

        switch (type) {

            case MyFoodDiary:
                intent = new Intent(this, MyFoodDiaryActivity.class);
                break;

            case SettingsDailyConsumptions:
                intent = new Intent(this, DailyConsumptionActivity.class);
                break;

            case SettingsMyFavorites:
                intent = new Intent(this, MyFavoritesActivity.class);
                break;

            case SettingsMyDishes:
                intent = new Intent(this, MyDishesActivity.class);
                break;

            case SettingsMyProducts:
                intent = new Intent(this, MyProductsActivity.class);
                break;

            case SettingsSnackPeriods:
                intent = new Intent(this, SnackPeriodSettingActivity.class);
                break;

            case NutrientsMonthOverview:
                intent = new Intent(this, GraphActivity.class);
                break;

            case NutrientsDayOrWeekAdvice:
                intent = new Intent(this, MyNutritionalValuesAdviceActivity.class);
                break;

            case NutrientsSettings:
                intent = new Intent(this, MyNutrientsSettingsActivity.class);
                break;

            case Sv5DayOverview:
                intent = new Intent(this, MySv5GraphActivity.class);
                break;

            case Sv5DayAdvice:
                intent = new Intent(this, MySv5AdviceActivity.class);
                break;

            case MyBmiMeter:
                intent = new Intent(this, BMIActivity.class);
                break;

            case MyExercisesDiary:
                intent = new Intent(this, MyExercisesDiaryActivity.class);
                break;

            case MyExercisesWeekOverview:
                intent = new Intent(this, UserExerciseGraphActivity.class);
                break;

            case MyExercisesDailyExercises:
                intent = new Intent(this, DailyExerciseActivity.class);
                break;

            case MyNewBalance:
                intent = new Intent(this, MyNewBalanceOverviewActivity.class);
                break;

            case MyProfileAccountInformation:
                intent = new Intent(this, MySettingsActivity.class);
                break;

            case HelpFaq:
                intent = new Intent(this, FaqActivity.class);
                break;

            case HelpContact:
                intent = new Intent(this, ContactActivity.class);
                break;

            case HelpNews:
                intent = new Intent(this, NewsMessageActivity.class);
                break;

            case HelpUserManual:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.UserManualUrl)));
                break;

            case HelpAbout:
                intent = new Intent(this, AboutActivity.class);
                break;
        }

        return intent;
    }

    /** Returns the menu item of the specified type */
    protected MenuItem getMenuItemOfType(MenuItemType type)
    {
        // Linear scan returning the first item whose type matches. It returns null when the type
        // is not in the current list. Examples are MyNewBalance when it was not added,
        // Sv5DayOverview (which createMenu never adds), or any type before the list is filled.
        for (MenuItem item : mMenuItems)
        {
            if (item.type.equals(type))
                return item;
        }

        return null; //Not found
    }

    /** Sets the selected menu item */
    protected void setSelectedMenuItem(MenuItemType type) {
	// The previous highlight is cleared first so only one item stays selected. After a rebuild,
	// the old reference points to an item already removed from the list, so clearing it has no
	// visible effect.
	if (mSelectedMenuItem != null)
	    mSelectedMenuItem.selected = false;

        // The type is stored even when no item matches. For example,
        // setSelectedMenuItem(Sv5DayOverview) highlights nothing but keeps the type, and later
        // rebuilds pass it on.
        mSelectedMenuItemType = type;
        mSelectedMenuItem = getMenuItemOfType(type);
        if (mSelectedMenuItem != null)
            mSelectedMenuItem.selected = true;
    }

    /**
     * Empty hook that extending screens can override; the swipe listener field calls it.
     */
    protected void onRefresh()
    {
    }

    /**
     * Empty hook for the title bar's right button.
     */
    protected void onRightButtonClicked()
    {
    }

    /**
     * This overload and the two below fill in defaults (no extra, no snack-period animation) and
     * all end in the four-argument version.
     */
    public void showActivityForType(MenuItemType type) {
        showActivityForType(type, null);
    }

    public void showActivityForType(MenuItemType type, String extra) {
        showActivityForType(type, extra, false);
    }

    public void showActivityForType(MenuItemType type, boolean continueInSnackPeriod) {
        showActivityForType(type, null, continueInSnackPeriod);
    }

    /**
     * Nothing happens when the type has no intent; only when one is found is the screen started
     * and this one finished.
     */
    public void showActivityForType(MenuItemType type, String extra, boolean continueInSnackPeriod) {
        Intent intent = getIntentForType(type);
        if (intent != null) {
            // The extra is stored under the fixed key "EXTRA_KEY", which the target screen must
            // read with that same key.
            if (extra != null)
                intent.putExtra("EXTRA_KEY", extra);

            startActivity(intent);
            // With continueInSnackPeriod the transition slides from the left; otherwise it uses
            // the same right slide as menu clicks.
            if (continueInSnackPeriod) {
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            } else {
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }

            finish();
        }
    }

    /** Creates the complete menu */
    protected void createMenu(MenuItemType selectedItem) {
        // Rebuilds the whole list in a fixed order, each header followed by its sub items.
        // Visibility comes from the collapse flags, and the list view gets the adapter again so it
        // redraws. mListView is used at the end, so this must not run before onCreate.
        mMenuItems.clear();

        mMenuItems.add(new MenuItem(MenuItemType.MyFoodDiary, getString(R.string.menuitem_myfooddiary)));

        mMenuItems.add(new MenuItem(MenuItemType.Settings, getString(R.string.menuitem_settings)));
        mMenuItems.add(new SubMenuItem(MenuItemType.SettingsDailyConsumptions, getString(R.string.menuitem_settings_dailyconsumptions)));
        mMenuItems.add(new SubMenuItem(MenuItemType.SettingsMyFavorites, getString(R.string.menuitem_settings_myfavorites)));
        mMenuItems.add(new SubMenuItem(MenuItemType.SettingsMyDishes, getString(R.string.menuitem_settings_mydishes)));
        mMenuItems.add(new SubMenuItem(MenuItemType.SettingsMyProducts, getString(R.string.menuitem_settings_myproducts)));
        mMenuItems.add(new SubMenuItem(MenuItemType.SettingsSnackPeriods, getString(R.string.menuitem_settings_snackperiods)));

        mMenuItems.add(new MenuItem(MenuItemType.Nutrients, getString(R.string.menuitem_nutrients)));
        mMenuItems.add(new SubMenuItem(MenuItemType.NutrientsMonthOverview, getString(R.string.menuitem_nutrients_monthoverview)));
        mMenuItems.add(new SubMenuItem(MenuItemType.NutrientsDayOrWeekAdvice, getString(R.string.menuitem_nutrients_dayorweekadvice)));
        mMenuItems.add(new SubMenuItem(MenuItemType.NutrientsSettings, getString(R.string.menuitem_nutrients_settings)));


        mMenuItems.add(new MenuItem(MenuItemType.Sv5, getString(R.string.menuitem_sv5)));
        // Sv5 gets only the day-advice sub item, so Sv5DayOverview can be opened through
        // getIntentForType but never appears in the menu.
        mMenuItems.add(new SubMenuItem(MenuItemType.Sv5DayAdvice, getString(R.string.menuitem_sv5_dayadvice)));
        // The BMI meter is a plain top-level item with no children and no collapse flag.
        mMenuItems.add(new MenuItem(MenuItemType.MyBmiMeter, getString(R.string.menuitem_mybmimeter)));

        mMenuItems.add(new MenuItem(MenuItemType.MyExercises, getString(R.string.menuitem_myexercises)));
        mMenuItems.add(new SubMenuItem(MenuItemType.MyExercisesDiary, getString(R.string.menuitem_myexercises_diary)));
        mMenuItems.add(new SubMenuItem(MenuItemType.MyExercisesWeekOverview, getString(R.string.menuitem_myexercises_weekoverview)));
        mMenuItems.add(new SubMenuItem(MenuItemType.MyExercisesDailyExercises, getString(R.string.menuitem_myexercises_dailyexercises)));

        //Add MyNewBalance item, but only when this is enabled for the user...
        if (selectedItem == MenuItemType.MyNewBalance ||
           (client().myNewBalanceMenuStatus() != null && client().myNewBalanceMenuStatus().showItem)) {
            // The item is also added when the current screen is MyNewBalance, even if the server
            // says to hide it, so the setSelectedMenuItem call below can find and highlight it.
            mMenuItems.add(new MenuItem(MenuItemType.MyNewBalance, getString(R.string.menuitem_mynewbalance)));

            //Determine if the 'alert' should be visible or not
            MenuItem myNewBalanceItem = getMenuItemOfType(MenuItemType.MyNewBalance);
            myNewBalanceItem.emphasized = true;
            // The alert shows only when the status exists and requires attention; a null status
            // gives false.
            myNewBalanceItem.alertIsVisible = (client().myNewBalanceMenuStatus() != null && client().myNewBalanceMenuStatus().attentionRequired);
        }

        mMenuItems.add(new MenuItem(MenuItemType.MyProfile, getString(R.string.menuitem_myprofile)));
        mMenuItems.add(new SubMenuItem(MenuItemType.MyProfileAccountInformation, getString(R.string.menuitem_myprofile_accountinformation)));
        mMenuItems.add(new SubMenuItem(MenuItemType.MyProfileLogout, getString(R.string.menuitem_myprofile_logout)));

        mMenuItems.add(new MenuItem(MenuItemType.Help, getString(R.string.menuitem_help)));
        mMenuItems.add(new SubMenuItem(MenuItemType.HelpFaq, getString(R.string.menuitem_help_faq)));
        mMenuItems.add(new SubMenuItem(MenuItemType.HelpContact, getString(R.string.menuitem_help_contact)));
        mMenuItems.add(new SubMenuItem(MenuItemType.HelpNews, getString(R.string.menuitem_help_news)));
        mMenuItems.add(new SubMenuItem(MenuItemType.HelpUserManual, getString(R.string.menuitem_help_usermanual)));
        mMenuItems.add(new SubMenuItem(MenuItemType.HelpAbout, getString(R.string.menuitem_help_about)));

        //Set properties for all entries
        //Emphasized
        getMenuItemOfType(MenuItemType.MyFoodDiary).emphasized = true;

        //Can collapse & visible
        MenuItem item = getMenuItemOfType(MenuItemType.Settings);
        // Each collapsible header keeps collapsed equal to its flag, and each of its children is
        // visible only when the flag is false. For example, with mSettingsCollapsed true all five
        // settings entries are hidden.
        item.canCollapse = true;
        item.collapsed = mSettingsCollapsed;
        getMenuItemOfType(MenuItemType.SettingsDailyConsumptions).visible = (!mSettingsCollapsed);
        getMenuItemOfType(MenuItemType.SettingsMyFavorites).visible = (!mSettingsCollapsed);
        getMenuItemOfType(MenuItemType.SettingsMyDishes).visible = (!mSettingsCollapsed);
        getMenuItemOfType(MenuItemType.SettingsMyProducts).visible = (!mSettingsCollapsed);
        getMenuItemOfType(MenuItemType.SettingsSnackPeriods).visible = (!mSettingsCollapsed);

        item = getMenuItemOfType(MenuItemType.Nutrients);
        item.canCollapse = true;
        item.collapsed = mNutrientsCollapsed;
        getMenuItemOfType(MenuItemType.NutrientsMonthOverview).visible = (!mNutrientsCollapsed);
        getMenuItemOfType(MenuItemType.NutrientsDayOrWeekAdvice).visible = (!mNutrientsCollapsed);
        getMenuItemOfType(MenuItemType.NutrientsSettings).visible = (!mNutrientsCollapsed);

        item = getMenuItemOfType(MenuItemType.Sv5);
        item.canCollapse = true;
        item.collapsed = mSv5Collapsed;
        getMenuItemOfType(MenuItemType.Sv5DayAdvice).visible = (!mSv5Collapsed);

        // The BMI item is emphasized but not collapsible.
        getMenuItemOfType(MenuItemType.MyBmiMeter).emphasized = true;

        item = getMenuItemOfType(MenuItemType.MyExercises);
        item.emphasized = true;
        item.canCollapse = true;
        item.collapsed = mMyExercisesCollapsed;
        getMenuItemOfType(MenuItemType.MyExercisesDiary).visible = (!mMyExercisesCollapsed);
        getMenuItemOfType(MenuItemType.MyExercisesWeekOverview).visible = (!mMyExercisesCollapsed);
        getMenuItemOfType(MenuItemType.MyExercisesDailyExercises).visible = (!mMyExercisesCollapsed);

        // The profile group holds logout, so it must be expanded before logout can be clicked.
        item = getMenuItemOfType(MenuItemType.MyProfile);
        item.emphasized = true;
        item.canCollapse = true;
        item.collapsed = mMyProfileCollapsed;
        getMenuItemOfType(MenuItemType.MyProfileAccountInformation).visible = (!mMyProfileCollapsed);
        getMenuItemOfType(MenuItemType.MyProfileLogout).visible = (!mMyProfileCollapsed);

        // Help follows the same pattern with five children, including the external user manual
        // link.
        item = getMenuItemOfType(MenuItemType.Help);
        item.emphasized = true;
        item.canCollapse = true;
        item.collapsed = mHelpCollapsed;
        getMenuItemOfType(MenuItemType.HelpFaq).visible = (!mHelpCollapsed);
        getMenuItemOfType(MenuItemType.HelpContact).visible = (!mHelpCollapsed);
        getMenuItemOfType(MenuItemType.HelpNews).visible = (!mHelpCollapsed);
        getMenuItemOfType(MenuItemType.HelpUserManual).visible = (!mHelpCollapsed);
        getMenuItemOfType(MenuItemType.HelpAbout).visible = (!mHelpCollapsed);

        //Determine which menu item should be selected
        setSelectedMenuItem(selectedItem);

        //Update list adapter
        mListView.setAdapter(mAdapter);
    }

    /** Updates the menu items, based on new data from server */
    @Override
    public void updateMenu() {

        // Called with new server data. The item is added when it becomes enabled but never removed
        // when showItem turns false, and its alert is updated in place. Any exception is
        // swallowed, so a failed update leaves the menu as it was.
        try {
            if (client().myNewBalanceMenuStatus() != null && client().myNewBalanceMenuStatus().showItem) {

                MenuItem myNewBalanceItem = getMenuItemOfType(MenuItemType.MyNewBalance);
                if (myNewBalanceItem == null) {
                    //Create the menu again, as the server may have just enabled this item
                    createMenu(mSelectedMenuItemType);
                    // After the rebuild the lookup finds the item, because showItem was true and
                    // createMenu adds it in that case.
                    myNewBalanceItem = getMenuItemOfType(MenuItemType.MyNewBalance);
                }

                boolean alertIsVisible = client().myNewBalanceMenuStatus().attentionRequired;
                // The adapter is set again only when the alert state actually changed, so
                // unchanged status causes no list redraw.
                if (alertIsVisible != myNewBalanceItem.alertIsVisible) {
                    myNewBalanceItem.alertIsVisible = alertIsVisible;
                    mListView.setAdapter(mAdapter);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Boolean showProgressDialog()
    {
        // Returning false tells the client not to show a progress dialog for requests made from
        // this screen.
        return false;
    }

    @Override
    public Boolean responseReceived(ServerResponse response)
    {
        // Returns false without reading the response.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning false keeps the system options menu from being shown; the sliding menu
        // replaces it.
        return false;
    }
}
