/*
 * Shared base for the intro slides. It keeps one analytics handle per fragment, opens a rule store
 * lazily on first request, and offers helpers that toggle view visibility. Each resume re-reads
 * the analytics preference, which defaults to on, and applies it to collection.
 */
package com.ralvoto.autofileorganise.fragments.intro;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;
import com.ralvoto.autofileorganise.PrefsHelper;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.database.RuleStore;

public abstract class BaseIntroFragment extends SlideFragment {
    private RuleStore taskManager;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(getContext());

    }

    /**
     * Call only while the fragment's root view exists, since getView() is dereferenced directly.
     */
    public void showViewById(Integer id) {
        showView(getView().findViewById(id));

    }


    /**
     * The store is created, given the context and opened on the first call only. Later calls
     * return the same instance.
     */
    public RuleStore getTaskManager() {
        if (taskManager == null) {
            taskManager = new RuleStore();
            taskManager.setContext(getContext());
            taskManager.open();
        }
        return taskManager;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public void hideView(View view) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        view.setVisibility(View.GONE);
    }

    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a change to the setting made elsewhere applies when the slide
        // returns. analytics was set in onCreate, which runs before this.
        Boolean analyticsEnabled = PrefsHelper.getBooleanDefaultTrueByRes(getContext(), R.string.keyAnalytics);
        analytics.setAnalyticsCollectionEnabled(analyticsEnabled);
    }

}
