/*
 * Checks how the main screen moves between screens: the drawer and its rows, the title-bar popup,
 * launch intents with `pageType`, web history on Back, and logout or session expiry. `shown` runs
 * the main looper so that pending fragment transactions are applied before the `mainFrame`
 * fragment is read. `frames` advances time and calls `computeScroll` by hand so the drawer
 * finishes sliding. `assertLoggedOut` takes the next started activity, so it must come before any
 * other read of the start queue.
 */
package com.free.data.recharge;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.free.data.recharge.utils.UserSession;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's navigation: title bar, drawer, logout and session expiry, web-page back, page types, and
 * the support, about and referral screens.
 */
public class NavigationTest extends AppTestBase {

    private static Fragment shown(MainFragmentActivity main) {
        // Fragment replacements are posted to the main looper; running it first makes the returned
        // fragment the current one.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    /** Runs animation frames: Robolectric draws nothing, so the drawer's slide needs its computeScroll calls. */
    private static void frames(MainFragmentActivity main) {
        // 20 steps of 50 ms give the drawer one second of animation time, with a `computeScroll`
        // call after each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.findViewById(R.id.drawerLayout).computeScroll();
        }
    }

    private static void click(MainFragmentActivity main, int id) {
        // Finds the view inside the drawer fragment, so it works whether or not the drawer is
        // open.
        main.drawerFragment.getView().findViewById(id).performClick();
    }

    private static void assertLoggedOut(MainFragmentActivity main) {
        // Consumes the next started activity, which must be the sign-in screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(new UserSession(main).isLoggedIn());
    }

    @Test
    public void drawerRowsOpenTheirScreensAndTaskRowOpensPageZero() {
        MainFragmentActivity main = signIn("rich@test.com");
        main.findViewById(R.id.menuIV).performClick();
        frames(main);
        assertTrue(main.drawerFragment.isDrawerOpen());
        String header = texts(main.drawerFragment.getView());
        assertTrue(header, header.startsWith("Rich Tester\nrich@test.com\n"));
        // Back with the drawer open only closes the drawer; no back-stack entry is added or
        // popped.
        main.onBackPressed();
        frames(main);
        assertFalse(main.drawerFragment.isDrawerOpen());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        click(main, R.id.copyright);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        click(main, R.id.row_payout);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        click(main, R.id.row_history);
        assertTrue(shown(main) instanceof HistoryFragment);
        // Sub-screens replace the menu icon with a back icon.
        assertEquals(View.VISIBLE, main.findViewById(R.id.backIV).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menuIV).getVisibility());
        click(main, R.id.row_support);
        WebView support = (WebView) shown(main).getView().findViewById(R.id.supportWV);
        assertEquals(new UserSession(main).getBaseUrl() + "support", shadowOf(support).getLastLoadedUrl());
        click(main, R.id.row_about);
        assertEquals(main.getString(R.string.app_name) + "\nVersion 1.0\n", texts(shown(main).getView()));
        click(main, R.id.userDetailsRL);
        assertTrue(shown(main) instanceof SettingFragment);
        click(main, R.id.row_task);
        FrontPageFragment front = (FrontPageFragment) shown(main);
        // The task row returns to the front page on page 0.
        assertEquals(0, front.currentPage);
        assertEquals(0, FrontPageFragment.pager.getCurrentItem());
    }

    @Test
    public void titleBarMenuOpensScreensAndReferralShares() {
        MainFragmentActivity main = signIn("rich@test.com");
        UserSession session = new UserSession(main);
        assertTrue(((TextView) main.findViewById(R.id.dataBalanceTV)).getText().toString().startsWith(session.getDataBalance()));
        main.findViewById(R.id.subMenuIV).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_about));
        assertTrue(shown(main) instanceof AboutFragment);
        // The wallet row is hidden while the About screen shows, and visible again on the front
        // page.
        assertEquals(View.GONE, main.findViewById(R.id.walletTR).getVisibility());
        main.findViewById(R.id.referralTR).performClick();
        View referral = shown(main).getView();
        assertEquals(session.getReferralCode(), ((TextView) referral.findViewById(R.id.referralCodeTV)).getText().toString());
        referral.findViewById(R.id.referralShareBT).performClick();
        // The share starts a chooser, and the actual send intent is inside its `EXTRA_INTENT`.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(session.getReferralCode()));
        // Two backs: the first leaves the referral screen for About, the second returns to the
        // front page.
        main.findViewById(R.id.backIV).performClick();
        main.findViewById(R.id.backIV).performClick();
        assertTrue(shown(main) instanceof FrontPageFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuIV).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.walletTR).getVisibility());
    }

    @Test
    public void pageTypesOpenTheirPages() {
        // The first sign-in stores the session; later activities start from intents alone.
        signIn("rich@test.com").finish();
        MainFragmentActivity main = startMain(new Intent(context, MainFragmentActivity.class).putExtra("pageType", 5));
        assertTrue(shown(main) instanceof HistoryFragment);
        main.finish();

        // With `pageType` 3 the front page opens on pager item 2, the deals tab, and loads its
        // three rows.
        main = startMain(new Intent(context, MainFragmentActivity.class).putExtra("pageType", 3));
        final MainFragmentActivity m = main;
        assertEquals(2, FrontPageFragment.pager.getCurrentItem());
        waitFor(() -> ((RecyclerView) m.findViewById(R.id.dealsRV)).getAdapter().getItemCount() == 3);
    }

    @Test
    public void pageWithoutTaskIdOrUnknownTypeShowsTheList() {
        signIn("rich@test.com").finish();
        // Neither URL ends in a numeric id, so the offers list opens with no pending task (-1).
        MainFragmentActivity main = startMain(new Intent(context, MainFragmentActivity.class).putExtra("pageType", 13)
                .putExtra("url", "http://app-home.example/task/"));
        assertTrue(shown(main) instanceof OffersFragment2);
        assertEquals(-1, OffersFragment2.pendingTaskId);
        main.finish();
        main = startMain(new Intent(context, MainFragmentActivity.class).putExtra("pageType", 13)
                .putExtra("url", "http://app-home.example/task/latest"));
        assertTrue(shown(main) instanceof OffersFragment2);
        assertEquals(-1, OffersFragment2.pendingTaskId);
        main.finish();
        // `pageType` 6 falls back to the front page.
        main = startMain(new Intent(context, MainFragmentActivity.class).putExtra("pageType", 6));
        assertTrue(shown(main) instanceof FrontPageFragment);
    }

    @Test
    public void tabsShowTheirOwnPagesWhenAPageAboveTheLimitStandsBetween() {
        signIn("rich@test.com").finish();
        // The page with id 9 is skipped, so only two tabs remain and the FREE DATA page moves to
        // position 1.
        new UserSession(context).setPages("[{\"id\":\"1\",\"name\":\"NEW\"},{\"id\":\"9\",\"name\":\"LATER\"},"
                + "{\"id\":\"6\",\"name\":\"FREE DATA\"}]");
        startMain(new Intent(context, MainFragmentActivity.class));
        assertEquals(2, FrontPageFragment.pager.getAdapter().getCount());
        assertTrue(((FrontPageFragment.FrontPagerAdapter) FrontPageFragment.pager.getAdapter()).getItem(1) instanceof DealsFragment2);
    }

    @Test
    public void backGoesThroughWebHistoryThenPopsTheScreen() {
        MainFragmentActivity main = signIn("rich@test.com");
        TaskFragment task = new TaskFragment();
        task.url = new UserSession(main).getOfferWallUrl() + "1";
        task.isWebPage = true;
        main.showFragment(task, true);
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) task.getChildFragmentManager().findFragmentById(R.id.taskFrame).getView();
        assertEquals(task.url, shadowOf(web).getLastLoadedUrl());
        // Two history entries mean the web view can go back once before the screen itself is
        // popped.
        shadowOf(web).pushEntryToHistory(task.url);
        shadowOf(web).pushEntryToHistory(new UserSession(main).getBaseUrl() + "support");
        main.onBackPressed();
        // The first Back is used by the web view's `goBack`, so the task screen stays.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(shown(main) instanceof TaskFragment);
        main.onBackPressed();
        assertTrue(shown(main) instanceof FrontPageFragment);
        // After the pop the handler back stack is cleared, so a third Back finishes the activity.
        assertFalse(MainFragmentActivity.hasHandlerBackStack);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutClearsSessionAndReturnsToSignIn() {
        MainFragmentActivity main = signIn("rich@test.com");
        click(main, R.id.logoutIV);
        // Cancel leaves the session in place; only OK on the confirm dialog logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCancel).performClick();
        assertTrue(new UserSession(main).isLoggedIn());
        click(main, R.id.logoutIV);
        assertTrue(dialogText().contains(main.getString(R.string.dlg_logout_confirm)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        assertLoggedOut(main);
    }

    @Test
    public void staleTokenShowsSessionExpiredThenLogsOut() {
        MainFragmentActivity main = signIn("rich@test.com");
        // The coupon request below sends this token, and the server rejects it, which raises the
        // session-expired dialog; its OK logs out.
        new UserSession(main).setToken("stale-token-0000");
        ((TextView) main.drawerFragment.getView().findViewById(R.id.couponET)).setText("WELCOME10");
        click(main, R.id.couponEnter);
        waitFor(() -> dialogText().contains(main.getString(R.string.dlg_session_expired)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        assertLoggedOut(main);
    }
}
