/*
 * Base for fragments that share three things: a lazily opened RuleStore, a FirebaseAnalytics
 * handle and small show/hide helpers. The analytics handle is fetched in onCreate, and each resume
 * switches its collection on or off from preferences.
 */
package com.ralvoto.autofileorganise.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvoto.autofileorganise.PrefsHelper;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.database.RuleStore;

/**
 * Base for the app's screens: lazy task store access, analytics and show/hide helpers.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Created on the first getTaskManager call and kept for as long as the fragment lives.
     */
    private RuleStore taskManager;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onResume and logEvent, since both use this handle.
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics collection is on unless the user turned off the keyAnalytics preference.
        analytics.setAnalyticsCollectionEnabled(PrefsHelper.getBooleanDefaultTrueByRes(getContext(), R.string.keyAnalytics));
    }

    /**
     * Builds the store on first use with this fragment's context, so the fragment must be
     * attached; later calls reuse the store opened here.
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

    public ActionBar getSupportActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Logs an analytics event, e.g. "View Settings" as "view_settings".
     */
    public void logEvent(String event) {
        // Each space becomes an underscore, not only the first, and the event always carries an
        // empty parameter bundle.
        getAnalytics().logEvent(event.toLowerCase().replace(" ", "_"), new Bundle());
    }

    public void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void hide(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Looks the id up in this fragment's own view, so call it only after onCreateView has returned
     * one.
     */
    public void showView(Integer id) {
        show(getView().findViewById(id));
    }

    public void hideView(Integer id) {
        hide(getView().findViewById(id));
    }
}
