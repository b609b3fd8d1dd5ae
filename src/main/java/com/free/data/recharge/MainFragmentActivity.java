/*
 * Hosts every screen of the app in one main frame, surrounded by a drawer, two tab strips, a
 * progress bar and balance texts. Screens call back into it: showFragment swaps the frame's
 * content, hideMainViews and showMainViews set up the chrome, and showProgress and hideProgress
 * wrap server calls. The static flags are shared with the screens and other activities. Back first
 * closes the drawer, then lets a resumed web task go back, and only then pops the stack. Activity
 * results go to the offer controller and to every added fragment, nested ones included.
 */
package com.free.data.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.ContentController;
import com.free.data.recharge.utils.DialogUtils;
import com.free.data.recharge.utils.PageFactory;
import com.free.data.recharge.utils.TitleBarController;
import com.free.data.recharge.utils.UserSession;
import com.free.data.recharge.view.PagerSlidingTabStrip;

import java.util.List;

/**
 * Main screen: title bar, drawer, tab strips and the frame the screens are shown in. Started with
 * the extra "pageType" (int, and "url" for type 13) it opens PageFactory's page instead of the
 * front page.
 */
public class MainFragmentActivity extends ActionBarActivity {

    public static boolean guestAccess;
    /**
     * Static, so it reflects the last onResume or onPause of whichever instance ran it.
     */
    public static boolean paused;
    /**
     * Set by LoginActivity when it was started for a special campaign; the task list reads and
     * clears it.
     */
    public static boolean showSpecialCampaign;
    public static boolean hasTypedBackStack;
    /**
     * True while a web page is resumed: back then goes back in the page first.
     */
    public static boolean hasHandlerBackStack;

    public RechargeController offerLauncher;
    public MenuFragment drawerFragment;
    public PagerSlidingTabStrip tabStrip;
    public PagerSlidingTabStrip secondaryTabStrip;
    public ContentController contentController;
    public boolean loaded;

    private TitleBarController titleBar;
    private DrawerLayout drawerLayout;
    private View progressView;
    private TextView otherOffersView;
    private TextView walletText, dataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        offerLauncher = new RechargeController();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
        secondaryTabStrip = (PagerSlidingTabStrip) findViewById(R.id.historyTabs);
        progressView = findViewById(R.id.progressPB);
        otherOffersView = (TextView) findViewById(R.id.otherOffersTV);
        walletText = (TextView) findViewById(R.id.walletTV);
        dataText = (TextView) findViewById(R.id.dataBalanceTV);
        titleBar = TitleBarController.create(this);
        // The content controller is built on the title bar, so TitleBarController.create must run
        // first.
        contentController = new ContentController(titleBar);
        contentController.reset();

        FragmentManager manager = getSupportFragmentManager();
        // After a recreation the fragment manager restores the drawer fragment, so a new one is
        // added only when none is found.
        drawerFragment = (MenuFragment) manager.findFragmentById(R.id.drawerFrame);
        if (drawerFragment == null) {
            drawerFragment = new MenuFragment();
            manager.beginTransaction().replace(R.id.drawerFrame, drawerFragment).commit();
            // Running the pending transaction attaches the drawer fragment before setupDrawer is
            // called on it just below.
            manager.executePendingTransactions();
        }
        drawerFragment.setupDrawer(R.id.drawerFrame, drawerLayout);

        // The back icon shows while a screen is stacked, the menu icon otherwise.
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    titleBar.showBackButton();
                else
                    titleBar.showMenuButton();
            }
        });

        // On a recreation the fragment manager restores the shown screen, so a first page is
        // chosen only on a fresh start.
        if (savedInstanceState == null) {
            BaseFragment page = null;
            int pageType = getIntent().getIntExtra("pageType", 0);
            // A pageType of 0 or below, a missing extra included, opens the front page; so does a
            // type for which the factory returns null.
            if (pageType > 0) {
                PageFactory factory = PageFactory.getInstance();
                factory.setPageType(pageType);
                if (getIntent().getStringExtra("url") != null)
                    factory.url = getIntent().getStringExtra("url");
                page = factory.createPage(this);
            }
            showFragment(page != null ? page : new FrontPageFragment(), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // DialogUtils gets this activity as the one to show dialogs on, and every resume sets it
        // again.
        DialogUtils.setActivity(this);
        updateBalances();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Replaces the main frame's screen, closing the drawer first. With addToBackStack, back
     * returns to the previous screen; without it, the old screen is dropped. Allowing state loss
     * keeps calls made after onSaveInstanceState, such as those from server callbacks, from
     * throwing, but such a change may be lost on a recreation.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        if (drawerFragment != null && drawerFragment.isDrawerOpen())
            drawerFragment.toggleDrawer();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainFrame, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * The secondary strip is always hidden here, and the title icons are only ever shown by this
     * call, never hidden.
     */
    public void showMainViews(boolean showTabs, boolean showTitleRows) {
        tabStrip.setVisibility(showTabs ? View.VISIBLE : View.GONE);
        secondaryTabStrip.setVisibility(View.GONE);
        if (showTitleRows)
            titleBar.showMainIcons();
        updateBalances();
    }

    public void hideMainViews() {
        tabStrip.setVisibility(View.GONE);
        secondaryTabStrip.setVisibility(View.GONE);
        // The other-offers text hidden here is not shown again by showMainViews.
        otherOffersView.setVisibility(View.GONE);
        titleBar.hideActionIcons();
    }

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Converts the theme's actionBarSize to pixels, or returns 0 when the theme doesn't define it.
     */
    public int getActionBarHeight() {
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        return 0;
    }

    /**
     * Returns true for the items it handles: each opens its screen on the back stack, except
     * logout, which asks in a dialog first. Unknown ids return false so the caller can handle
     * them.
     */
    public boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                showFragment(new SettingFragment(), true);
                return true;
            case R.id.action_history:
                showFragment(new HistoryFragment(), true);
                return true;
            case R.id.action_referral:
                showFragment(new ReferralFragment(), true);
                return true;
            case R.id.action_support:
                showFragment(new SupportFragment(), true);
                return true;
            case R.id.action_about:
                showFragment(new AboutFragment(), true);
                return true;
            case R.id.action_logout:
                DialogUtils.showLogoutDialog(this);
                return true;
            default:
                return false;
        }
    }

    /**
     * A minimum that isn't a number counts as not enough. Example: a main balance of 12.5 with a
     * minimum of "10" gives true.
     */
    public boolean hasEnoughBalance() {
        UserSession session = new UserSession(this);
        try {
            return session.getMainBalance() >= Float.parseFloat(session.getMinimumBalance());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Data can be redeemed from 100 MB on, as the wallet dialog says.
     */
    public boolean isDataAboveLimit() {
        try {
            // A balance that isn't a whole number, such as "99.5", counts as below the limit.
            return Integer.parseInt(new UserSession(this).getDataBalance()) >= 100;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void updateBalances() {
        UserSession session = new UserSession(this);
        // The wallet balance is parsed as HTML, so it may carry markup; the data balance gets "
        // MB" appended.
        walletText.setText(Html.fromHtml(session.getWalletBalance()));
        dataText.setText(session.getDataBalance() + " MB");
    }

    public void startFyberOffers() {
        // No Fyber SDK is bundled, so there is nothing to start: the loads below answer that
        // there are no offers.
    }

    public void loadFyberOffers() {
        Toast.makeText(this, getString(R.string.main_no_ad), Toast.LENGTH_LONG).show();
    }

    public void loadFyberVideos() {
        Toast.makeText(this, getString(R.string.main_no_ad), Toast.LENGTH_LONG).show();
    }

    public void showAarkiOffers() {
        Toast.makeText(this, getString(R.string.main_no_ad), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of requests a fragment started go back to that fragment through super. The
        // others (account picker 1000, auth 1002, contact 1003, Google+ sign-in 5533, Facebook and
        // Twitter logins) were started on the activity: they go to the controller and the screens.
        super.onActivityResult(requestCode, resultCode, data);
        // Nonzero upper 16 bits mark a request started from a fragment; super has already
        // delivered it to that fragment, so it isn't sent again.
        if ((requestCode >> 16) != 0)
            return;
        if (offerLauncher != null)
            offerLauncher.handleActivityResult(requestCode, resultCode, data);
        // Every added fragment and its children get the result, because the activity can't tell
        // which screen started the request; each must ignore codes it doesn't own.
        forwardResult(getSupportFragmentManager().getFragments(), requestCode, resultCode, data);
    }

    private void forwardResult(List<Fragment> fragments, int requestCode, int resultCode, Intent data) {
        // The list may be null when nothing was added, and it may hold null slots, which are
        // skipped.
        if (fragments == null)
            return;
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
                forwardResult(fragment.getChildFragmentManager().getFragments(), requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerFragment != null && drawerFragment.isDrawerOpen()) {
            drawerFragment.toggleDrawer();
            return;
        }
        // The flag alone isn't enough: the press is consumed only by a TaskFragment in the main
        // frame whose web page could go back.
        if (hasHandlerBackStack) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.mainFrame);
            if (current instanceof TaskFragment && ((TaskFragment) current).handleBack())
                return;
        }
        // With nothing stacked, back falls through to the default handling, which finishes the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            popFragment();
        else
            super.onBackPressed();
    }
}
