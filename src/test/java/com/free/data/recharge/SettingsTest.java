/*
 * Exercises the settings screen, the drawer's coupon entry and the profile photo flow against the
 * stub server. Each change is checked on the screen, in UserSession, and in the profile the server
 * returns. openSettings must run first in the settings tests because it sets the main and settings
 * fields that every helper reads. Photo tests answer the picker or camera request the app started
 * for result, and serve the picked content through the Media provider registered under an
 * authority. serverProfile and fetch call the server directly over HTTP to see what it actually
 * stored.
 */
package com.free.data.recharge;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.data.recharge.utils.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's coupon code, and settings and profile opened from the drawer's profile header. */
public class SettingsTest extends AppTestBase {

    private MainFragmentActivity main;
    /**
     * Root view of the SettingFragment shown after openSettings; shown, editName and photoFrom
     * look up their views in it.
     */
    private View settings;

    /** Signs in and taps the drawer's profile header, which opens the settings screen. */
    private void openSettings(String email) {
        main = signIn(email);
        // The drawer fragment's header is clicked directly, without opening the drawer.
        main.drawerFragment.getView().findViewById(R.id.userDetailsRL).performClick();
        // The fragment change is posted; idling commits it so that mainFrame holds the settings
        // fragment.
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
        assertTrue(shown instanceof SettingFragment);
        settings = shown.getView();
    }

    /** Opens the inline name editor, types, and taps the row again, which saves. */
    private void editName(String name) {
        settings.findViewById(R.id.nameFL).performClick();
        ((EditText) settings.findViewById(R.id.nameET)).setText(name);
        // The row toggles: the first click opens the editor and the second saves the typed text,
        // so both clicks are needed.
        settings.findViewById(R.id.nameFL).performClick();
    }

    private String shown(int id) { return ((TextView) settings.findViewById(id)).getText().toString(); }

    /**
     * Always reads the newest dialog, which fits flows where each click opens the next one.
     */
    private static View inDialog(int id) { return ShadowDialog.getLatestDialog().findViewById(id); }

    private static void type(int id, String text) { ((EditText) inDialog(id)).setText(text); }

    private static String nextToast(String previous) {
        // Ends on a toast whose text differs from previous; null accepts any toast. If the new
        // toast repeats the previous text, the wait never ends.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(previous));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A new session object on every call, so each read reflects the latest stored values.
     */
    private UserSession session() { return new UserSession(main); }

    /** The user as the server now holds it: its profile path, posted as the app posts it. */
    private String serverProfile() throws Exception {
        // post takes the profile path the app stored; the tests search the string form of its
        // result for quoted key and value pairs.
        return post(session().getProfilePath()).toString();
    }

    private static byte[] fetch(String url, byte[] post) throws Exception {
        // With post null this is a GET; otherwise setDoOutput turns it into a POST with those
        // bytes as the body.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(post); }
        }
        // getInputStream throws on an HTTP error status, so a missing upload fails the test here.
        try (InputStream in = c.getInputStream()) { return in.readAllBytes(); }
    }

    /**
     * Opens the drawer without animation so its header views can be read at once.
     */
    private ImageView openDrawerPhoto() {
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(main.findViewById(R.id.drawerFrame), false);
        return (ImageView) main.drawerFragment.getView().findViewById(R.id.ivProfile);
    }

    /** Profile photo, change, then the camera or gallery button: answers the request it starts. */
    private ShadowActivity.IntentForResult photoFrom(int button) {
        // Clicks the photo, then the dialog's change button, then camera or gallery; each click
        // opens the next dialog, which inDialog reads as the newest.
        settings.findViewById(R.id.userIV).performClick();
        inDialog(R.id.btChange).performClick();
        inDialog(button).performClick();
        // Taking the request removes it, so the next photoFrom sees only its own.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static void waitForPicture(ImageView view, int width) {
        // The drawable's intrinsic width must equal the test picture's pixel width, which tells
        // the uploaded image apart from a drawable of any other width.
        waitFor(() -> view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == width);
    }

    @Test
    public void nameChangePersistsAndShows() throws Exception {
        openSettings("rich@test.com");
        assertEquals("rich@test.com", shown(R.id.emailTV));
        assertEquals("India", shown(R.id.countryTV));
        editName("Richard Roe");
        // The save toast marks the server's answer; the label and the server profile are checked
        // after it.
        nextToast(null);
        assertEquals("Richard Roe", shown(R.id.nameTV));
        assertTrue(serverProfile().contains("\"name\":\"Richard Roe\""));
        openDrawerPhoto();
        // The drawer header must show the new name too.
        assertEquals("Richard Roe", ((TextView) main.drawerFragment.getView().findViewById(R.id.nameTV)).getText().toString());
    }

    @Test
    public void titleBarShowsTheEditIconBesideTheSubmenuAndBackReturns() {
        openSettings("rich@test.com");
        View edit = main.findViewById(R.id.editIV), back = main.findViewById(R.id.backIV);
        assertEquals(View.VISIBLE, main.findViewById(R.id.subMenuIV).getVisibility());
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // lays the title bar out
        // After layout, the edit icon must be visible and sit right of the back button rather than
        // overlapping it.
        assertTrue(edit.isShown() && edit.getLeft() >= back.getRight());
        back.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof FrontPageFragment);
        // Going back to the front page hides the edit icon again.
        assertFalse(edit.isShown());
    }

    @Test
    public void emptyNameShowsFieldsCompulsary() {
        openSettings("rich@test.com");
        editName("");
        // The empty name is refused with an immediate toast, and the stored name stays the one
        // from sign-in.
        assertEquals(main.getString(R.string.fields_compulsary_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("Rich Tester", session().getUserName());
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        openSettings("secure@test.com");
        settings.findViewById(R.id.passwordTR).performClick();
        type(R.id.etoldPass, "9999");
        type(R.id.etnewPass, "5555");
        inDialog(R.id.btChange).performClick();
        // The server rejects the wrong old password, and its message arrives as a toast.
        assertEquals("Your old password is wrong.", nextToast(null));
    }

    @Test
    public void secureModeOnMakesRechargeAskForPassword() throws Exception {
        openSettings("rich@test.com");
        settings.findViewById(R.id.secureModeTR).performClick();
        // Turning on secure mode passes through two confirmation dialogs before the new-password
        // form; each click hits the newest dialog.
        inDialog(R.id.dialogOk).performClick();
        inDialog(R.id.dialogOk).performClick();
        type(R.id.etnewPass, "4321");
        inDialog(R.id.btChange).performClick();
        // isPasswordRequired becomes true once the server answers, and the server's secure_mode
        // field must agree.
        waitFor(() -> session().isPasswordRequired());
        assertTrue(serverProfile().contains("\"secure_mode\":\"1\""));
        // Opening the recharge dialog directly through offerLauncher shows that it now asks for
        // the password.
        main.offerLauncher.showRechargeDialog(main, null);
        assertEquals(View.VISIBLE, inDialog(R.id.passwordTR).getVisibility());
    }

    @Test
    public void galleryPickUploadsAndTheUrlComesBack() throws Exception {
        openSettings("rich@test.com");
        File file = new File(context.getFilesDir(), "picked.png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", file);
        // The gallery authority's provider answers every query with the 7 by 5 PNG written above.
        Robolectric.setupContentProvider(Media.class, "gallery");
        Media.path = file.getAbsolutePath();

        ShadowActivity.IntentForResult pick = photoFrom(R.id.btGal); // first from a provider that answers no cursor
        // No provider is registered for the none authority, so no cursor comes back and the app
        // shows the generic error toast.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
        assertEquals(main.getString(R.string.something_wrong_msg), ShadowToast.getTextOfLatestToast());
        pick = photoFrom(R.id.btGal);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        // The upload is done once the stored image URL points under /images/.
        waitFor(() -> session().getProfileImageUrl().contains("/images/"));
        String url = session().getProfileImageUrl();
        // The bytes served at that URL must equal the picked file, so the file was uploaded
        // unchanged.
        assertArrayEquals(Files.readAllBytes(file.toPath()), fetch(url, null));
        // The profile JSON escapes slashes, so the URL is matched in that form.
        assertTrue(serverProfile().contains(url.replace("/", "\\/")));
        // Width 7 proves that the uploaded picture, not another drawable, shows on the settings
        // screen and in the drawer.
        waitForPicture((ImageView) settings.findViewById(R.id.userIV), 7);
        waitForPicture(openDrawerPhoto(), 7);
    }

    @Test
    public void cameraPhotoUploadsFromTheCameraPathAndCancelShowsMessage() throws Exception {
        openSettings("rich@test.com");
        // The provider's call method answers the scanner call with a file URI for the path it is
        // given.
        Robolectric.setupContentProvider(Media.class, "media"); // the device's media scanner
        // Read before the capture; the test writes its own picture to this path to stand in for
        // the camera.
        String path = session().getCameraImagePath();
        ShadowActivity.IntentForResult shot = photoFrom(R.id.btCam);
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture with no data gets the generic error toast.
        assertEquals(main.getString(R.string.something_wrong_msg), ShadowToast.getTextOfLatestToast());

        shot = photoFrom(R.id.btCam);
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(path));
        // Success carries no intent data, so the app must take the picture from the stored camera
        // path, as the byte comparison proves.
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitFor(() -> session().getProfileImageUrl().contains("/images/"));
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), fetch(session().getProfileImageUrl(), null));
    }

    @Test
    public void refusedAgeKeepsTheStoredAge() throws Exception {
        openSettings("rich@test.com");
        settings.findViewById(R.id.ageTR).performClick();
        ((EditText) settings.findViewById(R.id.ageET)).setText("0");
        // Age 0 is refused with the toast below, and both the session and the label keep 30.
        settings.findViewById(R.id.ageTR).performClick();
        assertEquals("Please enter a valid age.", nextToast(null));
        assertEquals("30", session().getAge());
        assertEquals("30", shown(R.id.ageTV));
    }

    @Test
    public void expiredTokenEndsTheSession() {
        openSettings("rich@test.com");
        // The server will not accept this token, so the next save is answered with session
        // expired.
        session().setToken("stale-token-0000");
        editName("Someone Else");
        waitFor(() -> dialogText().contains(main.getString(R.string.dlg_session_expired)));
        inDialog(R.id.dialogOk).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Confirming the dialog starts LoginActivity and clears the stored user id to the empty
        // string.
        assertEquals("", session().getUserId());
    }

    @Test
    public void noServerShowsNetworkErrorAndKeepsTheName() {
        openSettings("rich@test.com");
        server.stop();
        editName("Offline Name");
        waitFor(() -> dialogText().contains(main.getString(R.string.dlg_network_error)));
        // A failed save leaves the stored name unchanged.
        assertEquals("Rich Tester", session().getUserName());
        // Restarted so that the shared server field again holds a running server.
        server = StubServer.start(0);
    }

    @Test
    public void forgotPasswordResetsTheLoginEmailsAccount() throws Exception {
        openSettings("secure@test.com");
        settings.findViewById(R.id.passwordTR).performClick();
        inDialog(R.id.tvForgotPwd).performClick();
        // The reset asks for a confirmation; after it, the password flag is cleared both in the
        // session and on the server.
        inDialog(R.id.dialogOk).performClick();
        assertTrue(nextToast(null).contains("reset"));
        assertFalse(session().hasPassword());
        assertTrue(serverProfile().contains("\"has_password\":\"0\""));
    }

    @Test
    public void couponCreditsOnce() throws Exception {
        main = signIn("poor@test.com");
        View drawer = main.drawerFragment.getView();
        ((EditText) drawer.findViewById(R.id.couponET)).setText("WELCOME10");
        // The same code is entered twice; nextToast(first) waits for the second answer, and the
        // server balance must end at 15.
        drawer.findViewById(R.id.couponEnter).performClick();
        String first = nextToast(null);
        assertTrue(first, first.startsWith("Coupon applied"));
        ((EditText) drawer.findViewById(R.id.couponET)).setText("WELCOME10");
        drawer.findViewById(R.id.couponEnter).performClick();
        assertEquals("You have already used this coupon.", nextToast(first));
        assertTrue(serverProfile().contains("\"main_balance\":\"15\""));
    }

    @Test
    public void emptyOrUnknownCouponGetsItsMessage() {
        main = signIn("poor@test.com");
        View drawer = main.drawerFragment.getView();
        // With the field empty, the click gets the no_coupon toast immediately, before any
        // request.
        drawer.findViewById(R.id.couponEnter).performClick();
        assertEquals(main.getString(R.string.no_coupon_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) drawer.findViewById(R.id.couponET)).setText("NOSUCHCODE");
        drawer.findViewById(R.id.couponEnter).performClick();
        // nextToast waits past the empty-code toast for the server's answer.
        assertEquals("Invalid coupon code.", nextToast(main.getString(R.string.no_coupon_msg)));
    }

    /** Stands in for the device's media providers: a picked item's DATA path, and the scanner's call. */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can set it before the pick result is delivered; every query answers
         * with it.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Whatever the method, the answer is a Bundle whose EXTRA_STREAM is a file URI built from
         * arg.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Every query gets a one-row cursor with DATA set to path, whatever URI or projection is
         * asked for.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
