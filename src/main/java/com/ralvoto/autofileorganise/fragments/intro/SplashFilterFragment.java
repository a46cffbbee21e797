/*
 * Intro slide that lists the file types found in Downloads, one row per type showing a count and
 * total size, redrawn each time the scan reports. Tapping a row builds a disabled move task whose
 * filter enables only that type, first offering help when no tasks exist. The task is returned as
 * the activity result and the activity is finished. The latest results live in a static map, so a
 * new instance redraws them on resume. Rows are found again by a tag equal to the type key, so
 * later updates rewrite existing rows instead of adding new ones.
 */
package com.ralvoto.autofileorganise.fragments.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.Theme;
import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.model.RuleSet;
import com.ralvoto.autofileorganise.filters.types.OtherType;
import com.ralvoto.autofileorganise.filters.types.FileFilter;
import com.ralvoto.autofileorganise.operations.OperationType;
import com.ralvoto.autofileorganise.storage.FileUtils;

public class SplashFilterFragment extends BaseIntroFragment implements DownloadScanTask.ScanListener {
    /**
     * Static, so every instance shares it and it survives the fragment being re-created. Each scan
     * update replaces it whole.
     */
    private static android.support.v4.util.ArrayMap<String, FilterStats> filterCache;

    private void promptForFilter(final FileFilter filter) {
        // The help offer appears only when no tasks exist yet; otherwise the task is returned
        // without it.
        if (getTaskManager().isEmpty()) {

            // Show help returns the task with showMessage true, and No thanks returns it with
            // false. The neutral Cancel button has no callback, so it only closes the dialog and
            // no task is returned.
            new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                    .content(R.string.helpTutorialFirstTask).title(R.string.txtHelp).theme(Theme.LIGHT).iconRes(R.mipmap.ic_help)
                    .positiveText(R.string.showHelp).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            finishWithFilter(filter, true);
                        }
                    }).
                    neutralText(R.string.dialogActionCancel)
                    .negativeText(R.string.dialogActionNoThanks).onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            finishWithFilter(filter, false);
                        }
                    }).show();
        } else {
            finishWithFilter(filter, false);
        }
    }

    /**
     * Builds a fresh RuleSet and enables exactly the type whose key equals the chosen one,
     * disabling all the others. The job starts disabled, with a move operation and a single
     * profile.
     */
    private void finishWithFilter(FileFilter filter, Boolean showHelp) {
        RuleSet rules = new RuleSet();

        for (FileFilter type : rules.getTypeFilter().getTypes()) {
            // Example: for chosen key K, only the type whose key is K stays enabled. contentEquals
            // is case-sensitive, so keys must match exactly.
            type.setEnabled(type.getKey().contentEquals(filter.getKey()));
        }

        Profile profile = new Profile();
        profile.setFilterRules(rules);

        RenameJob job = new RenameJob();

        job.getProfiles().add(profile);
        job.setEnabled(false);
        job.setOperation(OperationType.move);

        Intent intent = new Intent(getContext(), MainActivity.class);
        // putExtra needs RenameJob to be Serializable or Parcelable for this overload to compile.
        // The receiver reads it back under the key task.
        intent.putExtra("task", job);
        intent.putExtra("showMessage", showHelp);
        // setResult does not launch MainActivity; the intent only carries the extras back to
        // whatever started this activity. Requires the fragment to be attached when a row is
        // tapped.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Redraws from the cached map. It does nothing without a root view, so scan updates that
     * arrive before the view exists, or after it is gone, are safe to call it with.
     */
    private void refreshFilterList() {
        if (getView() != null) {//check we have a rootview
            final android.support.v4.util.ArrayMap<String, FilterStats> filterCache = getFilterCache();

            // Only types that matched at least one file are in the map, so types with no matches
            // get no row.
            final Integer filterCount = filterCache.keySet().size();

            if (filterCount > 0) {
                // Matches may arrive after the empty message was shown, so swap it back for the label.
                showView(getView().findViewById(R.id.appCompatTextView));
                hideView(getView().findViewById(R.id.downloadsCleanTextView));
                for (int i = 0; i < filterCount; i++) {
                    String key = filterCache.keyAt(i);
                    FilterStats filterStats = filterCache.get(key);
                    final FileFilter filter = filterStats.getFilter();
                    Integer fileCount = filterStats.getCount();
                    Long totalSize = filterStats.getTotalSize();
                    // Searched by tag among the root view's descendants. A row made on an earlier
                    // update is reused, and only its label is rewritten below.
                    LinearLayoutCompat view = getView().findViewWithTag(filter.getKey());
                    if (view == null) { //does the UI already exist for this file type?
                        view = (LinearLayoutCompat) AppUtils.inflate(getContext(), R.layout.splash_filter_item);

                        AppCompatImageView imageView = view.findViewById(R.id.imageView);

                        imageView.setImageResource(filter.getIcon());
                        // OtherType rows hide the create-task icon, but the click listener is
                        // still set, so tapping them still calls promptForFilter.
                        if (filter instanceof OtherType) {
                            hideView(view.findViewById(R.id.createTaskImageView));
                        } else {
                            showView(view.findViewById(R.id.createTaskImageView));

                        }

                        view.setTag(filter.getKey());//handy for finding the right UI element in a view later on

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                promptForFilter(filter);
                            }
                        });
                        ((LinearLayoutCompat) getView().findViewById(R.id.linearLayoutCompact)).addView(view);
                    }

                    AppCompatTextView label = view.findViewById(R.id.appCompatTextView);


                    String typeDescription = filter.getKey();
                    // With a count of exactly 1 the trailing s is cut, so a key Videos becomes
                    // Video. The key ends in s here, so lastIndexOf finds that final character.
                    // Any other count keeps the key unchanged.
                    if (fileCount == 1 && typeDescription.endsWith("s")) {
                        typeDescription = typeDescription.substring(0, typeDescription.lastIndexOf("s"));
                    }

                    // Example: 3 matching files give "3 Videos (size)", with the size formatted by
                    // FileUtils.formatSize.
                    label.setText(fileCount + AppUtils.space() + typeDescription + AppUtils.space() + "(" + FileUtils.formatSize(totalSize) + ")");

                }
            } else { //display a generic message saying there are no files in the downloads folder to start with!
                // With an empty map the header is hidden and the clean-folder message is shown.
                // This also happens on a resume before any scan result has arrived.
                hideView(getView().findViewById(R.id.appCompatTextView));
                showViewById(R.id.downloadsCleanTextView);


            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splashfilter, container, false);
    }

    @Override
    public void onResultsUpdated(android.support.v4.util.ArrayMap<String, FilterStats> filterStats) { //the scan task is updating us on matching files.
        // Replaces the static cache with the snapshot, then redraws from it.
        setFilterCache(filterStats);
        refreshFilterList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatTextView onSdCardLabel = view.findViewById(R.id.sdCardContentsTitle);
        // The title is a format string filled with the download folder's label.
        onSdCardLabel.setText(getString(R.string.sdCardContents, getString(R.string.sdCardDownload)));
    }

    public android.support.v4.util.ArrayMap<String, FilterStats> getFilterCache() {
        if (filterCache == null) {
            filterCache = new android.support.v4.util.ArrayMap<>();
        }
        return filterCache;
    }

    public void setFilterCache(android.support.v4.util.ArrayMap<String, FilterStats> filterCache) {
        // Assigns the static field, so every instance sees the new map.
        this.filterCache = filterCache;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the static cache, so results gathered while the slide was off screen, or by
        // an earlier instance, appear at once.
        refreshFilterList();
    }

}
