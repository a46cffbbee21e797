package com.ralvoto.autofileorganise.activities;

import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.ralvoto.autofileorganise.PrefsHelper;
import com.ralvoto.autofileorganise.fragments.intro.AdSplashFragment;
import com.ralvoto.autofileorganise.fragments.intro.DownloadScanTask;
import com.ralvoto.autofileorganise.fragments.intro.SplashFilterFragment;
import com.ralvoto.autofileorganise.fragments.intro.SplashVideoFragment;

/**
 * The intro: a short video, a scan of the Download folder with a "create task" shortcut per file
 * type, and an ad. It answers RESULT_OK, with the "task" to create when a shortcut was chosen.
 */
public class SplashActivity extends IntroActivity {
    /**
     * Set once the intro has finished, so MainActivity shows it on the first run only
     */
    public static final String INTRO_SHOWN = "introShown";

    private DownloadScanTask scanTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashFilterFragment filterSlide = new SplashFilterFragment();
        addSlide(new SplashVideoFragment());
        addSlide(filterSlide);
        addSlide(new AdSplashFragment());
        // The scan runs while the video plays; the filter slide lists its results
        scanTask = new DownloadScanTask(this, filterSlide);
        scanTask.execute();
    }

    @Override
    public void finish() {
        // Stored in finish() so the flag is set whichever slide ends the intro, not only the last
        // one.
        PrefsHelper.putBoolean(this, INTRO_SHOWN, true);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the scan when the intro closes before it is done, so it no longer reports to a
        // filter slide that is gone.
        scanTask.cancel(true);
        super.onDestroy();
    }
}
