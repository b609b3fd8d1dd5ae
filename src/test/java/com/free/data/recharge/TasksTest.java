/*
 * Checks the front page's task list and what each task opens, the campaign shown for a campId
 * launch, launch extras that open a task, and the social share tasks, all against the stub server.
 * The task lists are static in UserSession and outlive a test, so clearTaskLists empties them
 * first. tap lays a view out, finds a shown TextView by its exact text, and climbs to the
 * clickable ancestor before clicking. Network answers are awaited with waitFor, and tests that
 * stop the server start a new one before returning.
 */
package com.free.data.recharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.free.data.recharge.utils.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task list and every task type, the special campaign, the social tasks. */
public class TasksTest extends AppTestBase {

    @Before
    public void clearTaskLists() {
        // the lists are static: a list kept from another test would skip the load
        UserSession.tasks.clear();
        UserSession.taskChildren.clear();
        UserSession.socialTasks.clear();
    }

    @Test
    public void taskListLoadsAndOfferWallTaskShowsItsPage() throws Exception {
        MainFragmentActivity main = signIn("rich@test.com");
        RecyclerView list = taskList(main);
        // Nine tasks are loaded; a row's text is its title and subtitle, each followed by a line
        // break, as texts joins them.
        assertEquals(9, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Offer Wall\nComplete offers and earn\n"));

        tap(list, "Offer Wall");
        UserSession session = new UserSession(main);
        // The page loads the stored offer wall URL with the user id and "-1" appended.
        String url = session.getOfferWallUrl() + session.getUserId() + "-1";
        assertEquals(url, shadowOf((WebView) taskPage(main).getView()).getLastLoadedUrl());
    }

    @Test
    public void nativeXTaskShowsNoAd() {
        MainFragmentActivity main = signIn("rich@test.com");
        tap(taskList(main), "NativeX Offers");
        // Tapping this task only gives the no-ad toast.
        assertEquals("No ad to show.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void campIdLaunchShowsTheCampaign() {
        MainFragmentActivity main = signInWithCampaign("camp2");
        // The campaign opens after the main screen loads it, so the test waits for CampaignHolder
        // at the top.
        waitFor(() -> top(main) instanceof CampaignHolder);
        View holder = top(main).getView();
        assertEquals("Music Box\n8\nInstall Music Box and sign up.\n" + main.getString(R.string.campaign_open) + "\n",
                texts(holder));
        holder.findViewById(R.id.campaignOpenBT).performClick();
        // The open button starts an activity whose data is the campaign's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.music",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void unknownCampIdShowsServerMessage() {
        MainFragmentActivity main = signInWithCampaign("nope");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This campaign is not available any more.", ShadowToast.getTextOfLatestToast());
        // The server's refusal shows as a toast, and the front page stays on top.
        assertTrue(top(main) instanceof FrontPageFragment);
    }

    @Test
    public void socialRewardClaimRaisesBalanceOnce() throws Exception {
        MainFragmentActivity main = signIn("rich@test.com");
        UserSession session = new UserSession(main);
        // Read from the server's profile, where the credit is actually kept.
        float before = balance(session);
        RecyclerView list = taskList(main);
        tap(list, "Share and Earn");
        // Expanding Share and Earn inserts its children, growing the list from 9 rows to 13.
        assertEquals(13, list.getAdapter().getItemCount());
        tap(list, "Invite Friends");
        // One loaded social task means the page has its data; idling lets it render.
        waitFor(() -> UserSession.socialTasks.size() == 1);
        ShadowLooper.idleMainLooper();
        View page = taskPage(main).getView();
        assertTrue(texts(page), texts(page).contains("Invite friends\nSend your invite link to friends\n\nRs 3\n"));

        tap(page, main.getString(R.string.share_txt));
        waitFor(() -> dialogText().contains("You earned Rs 3."));
        assertEquals(before + 3, balance(session), 0.001);
        // tap requires the button to be enabled, so the second tap would fail without this advance
        // in time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the button is enabled again after 5 s
        tap(page, main.getString(R.string.share_txt));
        // The server refuses the second claim, and the balance stays at before + 3.
        waitFor(() -> dialogText().contains("You have already earned this reward."));
        assertEquals(before + 3, balance(session), 0.001);
    }

    @Test
    public void googlePlusShareSendsThePictureOfTheShareUrl() {
        MainFragmentActivity main = signIn("rich@test.com");
        RecyclerView list = taskList(main);
        tap(list, "Share and Earn");
        tap(list, "Google+");
        waitFor(() -> UserSession.socialTasks.size() == 1);
        ShadowLooper.idleMainLooper();
        // Clears earlier started activities so the share intent is the next one peeked.
        shadowOf(main).clearNextStartedActivities();
        tap(taskPage(main).getView(), main.getString(R.string.share_txt));
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent share = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("image/jpg", share.getType());
        File picture = new File(Environment.getExternalStorageDirectory(), "attachment.jpeg");
        assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share carries a file URI for attachment.jpeg in external storage, and the file must
        // not be empty.
        assertTrue(picture.length() > 0);
    }

    @Test
    public void pendingTaskIdOpensItsTaskAfterLoad() {
        MainFragmentActivity main = signIn("rich@test.com");
        main.finish();
        // A fresh main screen launched with the pageType and url extras opens the named task once
        // the list loads, using the alternate offer wall URL.
        MainFragmentActivity page = startMain(new Intent(context, MainFragmentActivity.class)
                .putExtra("pageType", 13).putExtra("url", "http://127.0.0.1/task/21"));
        waitFor(() -> top(page) instanceof TaskFragment);
        UserSession session = new UserSession(page);
        assertEquals(session.getAltOfferWallUrl() + session.getUserId() + "-1",
                shadowOf((WebView) taskPage(page).getView()).getLastLoadedUrl());
        // Reset to -1 after use, so the pending task opens only once.
        assertEquals(-1, OffersFragment2.pendingTaskId);
    }

    @Test
    public void taskLoadErrorsShowTheirDialogs() {
        MainFragmentActivity main = signIn("rich@test.com");
        main.finish();
        // Cleared again so the new screen reloads the list and meets the refused token.
        UserSession.tasks.clear();
        new UserSession(main).setToken("wrong");
        startMain(new Intent(context, MainFragmentActivity.class));
        waitFor(() -> dialogText().contains(main.getString(R.string.dlg_session_expired)));

        server.stop();
        startMain(new Intent(context, MainFragmentActivity.class));
        waitFor(() -> dialogText().contains(main.getString(R.string.dlg_network_error)));
        // A failed load leaves the static list empty.
        assertEquals(0, UserSession.tasks.size());
        server = StubServer.start(0);
    }

    @Test
    public void socialTasksRefusedShowEmptyText() {
        MainFragmentActivity main = signIn("rich@test.com");
        RecyclerView list = taskList(main);
        new UserSession(main).setToken("wrong");
        tap(list, "Share and Earn");
        tap(list, "Twitter");
        waitFor(() -> dialogText().contains(main.getString(R.string.dlg_session_expired)));
        // A refused load leaves the social page showing the no-tasks text.
        assertTrue(texts(taskPage(main).getView()).contains(main.getString(R.string.notask_available)));
    }

    @Test
    public void leavingSocialTasksBeforeTheirReplyKeepsTheAppRunning() {
        MainFragmentActivity main = signIn("rich@test.com");
        RecyclerView list = taskList(main);
        tap(list, "Share and Earn");
        // While the test holds this lock, the server's reply is held back, so it lands after the
        // page is gone.
        synchronized (ReflectionHelpers.getField(server, "api")) { // the server answers once the user has left
            tap(list, "Twitter");
            main.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        // Waits until the late reply posts work to the main looper; running it must not crash and
        // must leave the front page on top.
        waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof FrontPageFragment);
    }

    /**
     * Launches login with a campId extra, signs in, and starts the main activity that login
     * requested, as the app would.
     */
    private MainFragmentActivity signInWithCampaign(String campId) {
        addAccount("rich@test.com");
        Intent launch = new Intent(context, LoginActivity.class).putExtra("campId", campId);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        login.findViewById(R.id.btSignin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return startMain(shadowOf(login).getNextStartedActivity());
    }

    /** The loaded task list of the NEW page. */
    private static RecyclerView taskList(MainFragmentActivity main) {
        FrontPageFragment front = (FrontPageFragment) top(main);
        // Waits until homeFragment's adapter has items, so callers always get the loaded list.
        waitFor(() -> front.homeFragment.taskList.getAdapter().getItemCount() > 0);
        return front.homeFragment.taskList;
    }

    private static Fragment top(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    /** The page TaskFragment hosts (web page or social tasks). */
    private static Fragment taskPage(MainFragmentActivity main) {
        // Searches the child fragment manager of whichever fragment is at the top.
        return top(main).getChildFragmentManager().findFragmentById(R.id.taskFrame);
    }

    /** Lays the view out and clicks the clickable row (or button) holding that text. */
    private static void tap(View root, String text) {
        root.measure(0, 0);
        // A 480 by 4000 layout gives the rows real sizes; a RecyclerView only binds rows that fit,
        // so a short height would leave later rows unsearchable.
        root.layout(0, 0, 480, 4000);
        View v = find(root, text);
        // Climbs to the first ancestor with a click listener, or to a RecyclerView's item view; if
        // the text is not found, v is null and this throws.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof RecyclerView))
            v = (View) v.getParent();
        assertTrue(text, v.isEnabled());
        v.performClick();
        // Runs the work the click posts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first; returns the first shown TextView whose whole text equals text, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private float balance(UserSession session) throws Exception {
        // Parses the server profile's main_balance string as a float.
        return Float.parseFloat(post("profile").getString("main_balance"));
    }

}
