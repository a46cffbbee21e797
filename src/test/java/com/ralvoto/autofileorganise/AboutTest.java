/*
 * Robolectric tests for three screens: the about screen reached from MainActivity's menu, the
 * activation screen behind its "Remove ads" entry, and the rating prompt shown on a later launch.
 * The activation tests type into the email and key fields, press activate and wait for the answer
 * dialog. They run either against LicenceServerStandIn or against a local HttpServer bound on its
 * port, which records the query and replies with a chosen status and body. Each test starts from
 * freshly mounted storage with the intro marked as shown.
 */
package com.ralvoto.autofileorganise;

import static com.ralvoto.autofileorganise.SettingsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.activities.SettingsActivity;
import com.ralvoto.autofileorganise.activities.SplashActivity;
import com.ralvoto.autofileorganise.fragments.settings.DisplaySettingsFragment;
import com.ralvoto.autofileorganise.fragments.settings.ServiceSettingsFragment;
import com.ralvoto.autofileorganise.fragments.settings.TaskBackupFragment;
import com.ralvoto.licenceserver.LicenceServerStandIn;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The about screen, the activation screen against the licence server stand-in, and the rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Set by about() and replaced on every launch in rate, so assertions always read the latest
     * activity.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Storage.mount();
        PrefsHelper.putBoolean(Storage.context(), SplashActivity.INTRO_SHOWN, true);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }


    /**
     * Each call builds a new MainActivity; the menu click and the idle let the fragment
     * transaction run before main_container is read.
     */
    private View about() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuAbout);
        idle();
        return main.findViewById(R.id.main_container);
    }

    /**
     * Looks the label up through SettingsTest.find, clicks it, then idles so the resulting dialog,
     * screen or started activity is in place.
     */
    private void tap(View root, String label) {
        find(root, TextView.class, label).performClick();
        idle();
    }

    @Test
    public void aboutShowsTheCardLinksAndActionsAndEachSettingsActionOpensItsPage() {
        View about = about();
        assertEquals(main.getString(R.string.appsettings), main.getActionBar().getTitle());
        assertNotNull(find(about, TextView.class, main.getString(R.string.devName)));
        assertNotNull(find(about, TextView.class, "GitHub"));
        int[] labels = {R.string.displayHeader, R.string.filesCategory, R.string.serciceCategory, R.string.backUpTitle};
        Class<?>[] pages = {DisplaySettingsFragment.class, SettingsActivity.FileSettingsFragment.class,
                ServiceSettingsFragment.class, TaskBackupFragment.class};
        // Each settings action only starts SettingsActivity. The test builds that activity from
        // the captured intent and checks which fragment it put in android.R.id.content, pairing
        // labels and pages by index.
        for (int i = 0; i < labels.length; i++) {
            tap(about, main.getString(labels[i]));
            Intent intent = shadowOf(main).getNextStartedActivity();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
            assertEquals(pages[i], settings.getFragmentManager().findFragmentById(android.R.id.content).getClass());
        }
        tap(about, main.getString(R.string.licenseTitle));
        // The licences entry opens a plain AlertDialog whose message lists the bundled libraries.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("Joda-Time"));
        tap(about, "Share");
        // Share starts a chooser, so the text intent is the chooser's EXTRA_INTENT, and its text
        // carries the package name.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getPackageName()));
    }

    @Test
    public void theFilePageHoldsTheOptionsNoOtherPageHolds() {
        // The "file" extra selects FileSettingsFragment, whose first category holds exactly three
        // preferences: the three keys checked below.
        Intent intent = new Intent(Storage.context(), SettingsActivity.class).putExtra("fragment", "file");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(3, ((PreferenceCategory) page.getPreferenceScreen().getPreference(0)).getPreferenceCount());
        for (int key : new int[]{R.string.keyInfo, R.string.enableTaskTitle, R.string.keyAnalytics})
            assertNotNull(page.findPreference(page.getString(key)));
    }

    private View activation() {
        tap(about(), "Remove ads");
        return main.findViewById(R.id.main_container);
    }

    private void activate(View screen, String email, String key) {
        ((EditText) screen.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) screen.findViewById(R.id.licenseEditText)).setText(key);
        screen.findViewById(R.id.buttonActivate).performClick();
    }

    /**
     * True once the latest dialog is a showing MaterialDialog, the form the activation answer
     * takes; waitFor polls it because the answer arrives asynchronously.
     */
    private static boolean answered() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing();
    }

    @Test
    public void activationChecksTheFieldsAndTheServerRefusesSoTheAppStaysUnactivated() throws Exception {
        // The fields are checked before any request is sent, in this order: an empty email, then
        // an empty key, then a malformed email. Each failure sets an error on the field concerned.
        View screen = activation();
        EditText email = (EditText) screen.findViewById(R.id.emailEditText);
        EditText key = (EditText) screen.findViewById(R.id.licenseEditText);
        activate(screen, "", "");
        assertEquals(main.getString(R.string.emailFieldEmpty), email.getError().toString());
        activate(screen, "me@example.com", "");
        assertEquals(main.getString(R.string.licenseKeyFieldEmpty), key.getError().toString());
        activate(screen, "me@example", "KEY-1");
        assertEquals(main.getString(R.string.emailFieldInvalid, "me@example"), email.getError().toString());

        // A stored email and key are put in place first, so that the refusal can be seen wiping
        // the key.
        PrefsHelper.putString2(main, "email", "me@example.com");
        PrefsHelper.putString2(main, "license_key", "OLD-KEY");
        LicenceServerStandIn server = LicenceServerStandIn.start();
        try {
            activate(screen, "me@example.com", "KEY-1");
            Storage.waitFor(AboutTest::answered);
        } finally {
            server.stop();
        }
        // The refusal message is the app name, its suffix and activateFailed joined with no
        // separator.
        assertEquals(main.getString(R.string.app_name) + AppUtils.getAppNameSuffix() + main.getString(R.string.activateFailed),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(AppUtils.isActivated(main));
        assertEquals("", PrefsHelper.getString(main, "license_key"));
    }

    @Test
    public void withTheServerDownTheNetworkErrorDialogShows() throws Exception {
        // Nothing listens on the server's port here, so the request fails and the answer dialog
        // shows its error page in a WebView.
        View screen = activation();
        activate(screen, "me@example.com", "KEY-1");
        Storage.waitFor(AboutTest::answered);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null));
        assertFalse(AppUtils.isActivated(main));
    }

    @Test
    public void withNoScannerInstalledTheQrCodeDialogSaysSo() {
        // With nothing installed to handle the scan, the dialog says so instead of starting one.
        activation().findViewById(R.id.scanQrCode).performClick();
        assertEquals(main.getString(R.string.noQrCodeScanner),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** Activates against a test server on the licence server's address answering with the status and body; gives the query sent. */
    private String activateAgainst(int status, String body) throws Exception {
        View screen = activation();
        // A one-element array lets the handler, which runs on the server's thread, pass the query
        // back out of the lambda.
        String[] query = new String[1];
        // Binds the loopback port LicenceServerStandIn uses, so the app's request reaches this
        // handler; a backlog of 0 lets the system choose the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", LicenceServerStandIn.PORT), 0);
        server.createContext("/", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length given is the body's byte count, so the reply goes out with a fixed
            // length; stop(0) below closes the server with no grace period.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            // The key is typed with spaces around it; the query test shows they are trimmed before
            // sending.
            activate(screen, "me@example.com", " KEY-1 ");
            Storage.waitFor(AboutTest::answered);
        } finally {
            server.stop(0);
        }
        return query[0];
    }

    @Test
    public void theRequestCarriesTheEmailAndTrimmedKeyWithThisInstanceAndProduct() throws Exception {
        // Only the raw query matters here. The assertion fixes the parameter order and shows the
        // email's @ sent unencoded.
        String query = activateAgainst(200, "{\"instance\":\"" + LicenseActivator.getInstanceId() + "\",\"activated\":false}");
        assertEquals("email=me@example.com&request=activation&instance=" + LicenseActivator.getInstanceId()
                + "&product_id=com.ralvoto.autofileorganise&license_key=KEY-1&wc-api=software-api"
                + "&secret_key=com.ralvoto.autofileorganise", query);
    }

    @Test
    public void anErrorAnswerShowsTheServersMessage() throws Exception {
        // For a 400 reply carrying an error field, the page shows that field's text alone.
        activateAgainst(400, "{\"error\":\"Invalid licence key\"}");
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null);
        assertEquals("Invalid licence key", shadowOf(page).getLastLoadData().data);
    }

    @Test
    public void anAnswerThatIsNotJsonIsShownAsItCame() throws Exception {
        // A body that is not JSON goes into the page unchanged.
        activateAgainst(200, "<h1>Maintenance</h1>");
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null);
        assertEquals("<h1>Maintenance</h1>", shadowOf(page).getLastLoadData().data);
    }

    @Test
    public void anAnswerWithoutTheActivationFlagGivesTheKeyError() throws Exception {
        // JSON that names this instance but lacks the activated field gives the keyerror message.
        activateAgainst(200, "{\"instance\":\"" + LicenseActivator.getInstanceId() + "\"}");
        assertEquals(main.getString(R.string.keyerror),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** The third start shows the rating prompt; the user then moves the stars one step from {@code from}. */
    private AlertDialog rate(float from, int key) {
        // The number of starts is what brings up the prompt, so three builds in a row show it on
        // the last activity.
        for (int i = 0; i < 3; i++) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof com.codemybrainsout.ratingdialog.RatingDialog && prompt.isShowing());
        RatingBar stars = find(prompt.getWindow().getDecorView(), RatingBar.class, null);
        stars.setRating(from);
        // A D-pad key moves the bar one step; the prompt then closes and its follow-up AlertDialog
        // becomes the latest dialog.
        stars.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        assertFalse(prompt.isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aRatingAtTheThresholdLeadsToTheStore() {
        // Two stars plus one step right gives three, the threshold, so the positive message and
        // the store link follow.
        AlertDialog next = rate(2, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(main.getString(R.string.ratingPositive), shadowOf(next).getMessage().toString());
        next.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The store intent is started from the application, and its data ends with the details
        // query for this package.
        assertTrue(shadowOf(main.getApplication()).getNextStartedActivity().getDataString()
                .endsWith("details?id=com.ralvoto.autofileorganise"));
    }

    @Test
    public void aRatingBelowTheThresholdLeadsToFeedback() {
        // Three stars minus one step left gives two, below the threshold, so the feedback path
        // opens.
        AlertDialog next = rate(3, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(main.getString(R.string.ratingNegative), shadowOf(next).getMessage().toString());
        next.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The feedback mail intent sits inside a chooser's EXTRA_INTENT, and its data is mailto:
        // followed by the txtemail string.
        Intent mail = shadowOf(main.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + main.getString(R.string.txtemail), mail.getDataString());
    }
}
