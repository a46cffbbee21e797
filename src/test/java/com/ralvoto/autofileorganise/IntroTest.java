/*
 * Drives the first-run intro end to end under Robolectric. MainActivity starts SplashActivity for
 * a result, and each test advances the slides by clicking the window's button, or by firing the
 * video's completion listener. The test then hands the result back to MainActivity to see which
 * screen it opens. A background scan of the public Download folder fills SplashFilterFragment with
 * per-type counts and sizes, and the tests poll with Storage.waitFor while idling the main looper
 * so the scan's results reach the views.
 */
package com.ralvoto.autofileorganise;

import static com.ralvoto.autofileorganise.SettingsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.activities.SplashActivity;
import com.ralvoto.autofileorganise.filters.FileTypeFilter;
import com.ralvoto.autofileorganise.fragments.intro.AdSplashFragment;
import com.ralvoto.autofileorganise.fragments.intro.DownloadScanTask;
import com.ralvoto.autofileorganise.fragments.intro.FilterStats;
import com.ralvoto.autofileorganise.fragments.intro.SplashFilterFragment;
import com.ralvoto.autofileorganise.fragments.intro.SplashVideoFragment;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.ui.EditTaskFragment;
import com.ralvoto.autofileorganise.ui.TaskListFragment;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The intro MainActivity opens on a first run: the video, the Download scan and the ad slide.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    /**
     * All three are set by openIntro, so slide(), next() and the result checks need openIntro to
     * run first.
     */
    private MainActivity main;
    private Intent request;
    private SplashActivity intro;

    @Before
    public void setUp() {
        // Storage is mounted before each test, so the Download folder and the files written into
        // it exist when the intro scans.
        Storage.mount();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, so posted fragment changes and scan
        // callbacks are applied before a view is checked.
        ShadowLooper.idleMainLooper();
    }


    /** The public Download folder, as the host's storage holds it. */
    private static File downloads() {
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The folder must exist before files are written into it; if it is already there, the
        // false result of mkdirs is ignored.
        download.mkdirs();
        return download;
    }

    /** A first start of the app, which opens the intro for a result. */
    private void openIntro() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The exact request intent is kept because receiveResult later needs it to route the
        // intro's result back to main.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SplashActivity.class.getName(), request.getComponent().getClassName());
        intro = Robolectric.buildActivity(SplashActivity.class, request).setup().get();
        idle();
    }

    private Fragment slide() {
        // The slide on show is taken to be the first fragment the manager holds.
        return intro.getFragmentManager().getFragments().get(0);
    }

    private void next() {
        // Clicks the Button that SettingsTest.find locates in the intro's decor view, then idles
        // so the slide change takes effect.
        find(intro.getWindow().getDecorView(), Button.class, null).performClick();
        idle();
    }

    @Test
    public void aFirstRunShowsTheIntroOnceAndFinishingItReturnsToTheTaskList() {
        openIntro();
        // Three clicks step past the video, filter and ad slides, and the last one finishes the
        // intro.
        next();
        next();
        next();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof TaskListFragment);
        // A second MainActivity that starts nothing for a result shows that the first run is
        // remembered once the intro has completed.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void theVideoPlaysAndTheIntroMovesOnWhenItEnds() {
        openIntro();
        assertTrue(slide() instanceof SplashVideoFragment);
        ShadowVideoView video = shadowOf((VideoView) intro.findViewById(R.id.videoView));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The video URI ends with the raw resource id, so this checks that the packaged intro clip
        // is the one loaded.
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.intro_keyboards));
        // The completion listener is called directly with a null player to simulate the clip
        // ending.
        video.getOnCompletionListener().onCompletion(null);
        idle();
        assertTrue(slide() instanceof SplashFilterFragment);
        // then the slides play on by themselves
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(slide() instanceof AdSplashFragment);
    }

    @Test
    public void theAdSlideHoldsTheAdStandInAndTheIntroMovesPastIt() {
        openIntro();
        next();
        next();
        assertTrue(slide() instanceof AdSplashFragment);
        assertTrue(intro.findViewById(R.id.adView) instanceof AdView);
        next();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void theScanListsEachTypeFoundAndCreatesATaskForTheOneChosen() throws Exception {
        File download = downloads();
        // a.jpg (5 bytes) and b.png (3 bytes) give "2 Images (8.0 B)", and c.mp3 (1 byte) gives "1
        // Music (1.0 B)".
        Storage.file(download, "a.jpg", "12345", 0);
        Storage.file(download, "b.png", "123", 0);
        Storage.file(download, "c.mp3", "1", 0);
        openIntro();
        next();
        View slide = slide().getView();
        // Each poll idles first, because the scan's result is delivered on the main looper and
        // only then adds the tagged rows.
        Storage.waitFor(() -> {
            idle();
            return slide.findViewWithTag("Music") != null;
        });
        assertEquals("2 Images (8.0 B)", ((TextView) slide.findViewWithTag("Images").findViewById(R.id.appCompatTextView)).getText().toString());
        assertEquals("1 Music (1.0 B)", ((TextView) slide.findViewWithTag("Music").findViewById(R.id.appCompatTextView)).getText().toString());

        slide.findViewWithTag("Images").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(intro.isFinishing());
        Intent result = shadowOf(intro).getResultIntent();
        // The created task travels in the "task" extra, and its first profile holds the chosen
        // type filter.
        FileTypeFilter types = ((RenameJob) result.getSerializableExtra("task")).getProfiles().get(0).getFilterRules().getTypeFilter();
        assertTrue(types.isImageEnabled());
        assertFalse(types.isAudioEnabled());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        // A result carrying a task opens EditTaskFragment, whereas the plain result in the first
        // test leads to TaskListFragment.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof EditTaskFragment);
    }

    @Test
    public void matchesFoundAfterThePageShowsReplaceTheEmptyMessage() throws Exception {
        // Clears the filter cache through a throwaway instance, so that the page shown next starts
        // from an empty Download folder.
        new SplashFilterFragment().setFilterCache(null);
        File download = downloads();
        openIntro();
        next();
        SplashFilterFragment page = (SplashFilterFragment) slide();
        View slide = page.getView();
        assertEquals(View.VISIBLE, slide.findViewById(R.id.downloadsCleanTextView).getVisibility());
        Storage.file(download, "a.jpg", "12345", 0);
        // A second scan is run by hand after the file is added, with the page on show as its
        // listener.
        new DownloadScanTask(intro, page).execute();
        Storage.waitFor(() -> {
            idle();
            return slide.findViewWithTag("Images") != null;
        });
        assertEquals(View.GONE, slide.findViewById(R.id.downloadsCleanTextView).getVisibility());
        assertEquals(View.VISIBLE, slide.findViewById(R.id.appCompatTextView).getVisibility());
    }

    @Test
    public void theScanCountsEachFileOnceUnderItsTypeAndTheRestUnderOthers() throws Exception {
        File download = downloads();
        // a.JPG in upper case and Trip/b.jpg in a subfolder both count as Images, giving 2 files
        // and 5 + 3 = 8 bytes. "notes" has no extension and data.xyz has an unknown one, so both
        // fall under Others, and the cache holds only those two keys.
        Storage.file(download, "a.JPG", "12345", 0);
        File trip = new File(download, "Trip");
        trip.mkdirs();
        Storage.file(trip, "b.jpg", "123", 0);
        Storage.file(download, "notes", "12", 0);
        Storage.file(download, "data.xyz", "1", 0);
        SplashFilterFragment listener = new SplashFilterFragment();
        // The listener fragment is never shown, so the test waits for the task status to reach
        // FINISHED instead of polling views.
        DownloadScanTask scan = new DownloadScanTask(Storage.context(), listener);
        scan.execute();
        Storage.waitFor(() -> scan.getStatus() == AsyncTask.Status.FINISHED);
        FilterStats images = listener.getFilterCache().get("Images");
        assertEquals(2, (int) images.getCount());
        assertEquals(8L, (long) images.getTotalSize());
        assertEquals(2, (int) listener.getFilterCache().get("Others").getCount());
        assertEquals(2, listener.getFilterCache().size());
    }
}
