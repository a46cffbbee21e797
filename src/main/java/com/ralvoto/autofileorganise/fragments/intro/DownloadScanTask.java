/*
 * Walks the public Downloads folder recursively on a background thread. For each file type it
 * tallies how many files match and their total size. Each file is tested against every type of a
 * fresh FileTypeFilter, so one file can count under several types, and files matching none go to
 * OtherType. After each tally a copy of the map is published and reaches the listener on the UI
 * thread. The map is created in onPreExecute, so the task has to be started through execute().
 */
package com.ralvoto.autofileorganise.fragments.intro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.ralvoto.autofileorganise.filters.FileTypeFilter;
import com.ralvoto.autofileorganise.filters.types.OtherType;
import com.ralvoto.autofileorganise.filters.types.FileFilter;

import java.lang.ref.WeakReference;

public class DownloadScanTask extends AsyncTask {
    /**
     * Held weakly so the running task does not keep the context alive. If the context is cleared,
     * get() yields null for the matches() calls.
     */
    private WeakReference<Context> contextRef;
    private ScanListener listener;
    private android.support.v4.util.ArrayMap<String, FilterStats> resultMap;

    public DownloadScanTask(Context context, BaseIntroFragment listener) {
        this.contextRef = new WeakReference<>(context);
        // The cast throws at construction if the given fragment does not implement ScanListener.
        this.listener = (ScanListener) listener;
    }

    private void scanDirectory(android.support.v4.provider.DocumentFile dir) {
        // Depth-first: a subdirectory is scanned fully before the next entry of this directory.
        android.support.v4.provider.DocumentFile[] files = dir.listFiles();
        for (android.support.v4.provider.DocumentFile file : files) {
            if (file.isDirectory()) {
                scanDirectory(file);
            } else {
                Boolean matched = false;
                // A new filter is built for each file. Every type is tried, without stopping at
                // the first match.
                FileTypeFilter filter = new FileTypeFilter();
                for (FileFilter type : filter.getTypes()) {
                    if (type.matches(contextRef.get(), file)) {
                        recordMatch(type, file.length());
                        matched = true;
                    }
                }

                // Files that match no type are counted under OtherType.
                if (!matched) {
                    recordMatch(new OtherType(), file.length());
                }
            }
            // Checked after each entry, including after a nested directory returns early, so a
            // cancel unwinds the walk at every level.
            if (isCancelled()) {
                return; //stop scanning once the task has been cancelled
            }
        }
    }

    private void recordMatch(FileFilter type, Long fileSize) {

        // Once cancelled, no further tallies or progress updates are made.
        if (isCancelled()) return;
        if (!resultMap.containsKey(type.getKey())) {
            FilterStats stats = new FilterStats();
            stats.setFilter(type);
            resultMap.put(type.getKey(), stats);
        }

        FilterStats stats = resultMap.get(type.getKey());
        stats.setCount(stats.getCount() + 1);

        // Example: a 300-byte file for a type already at count 1 and size 200 gives count 2 and
        // size 500.
        stats.setTotalSize(stats.getTotalSize() + fileSize);
        // Publishes a copy, so the UI thread never walks the map while this thread adds to it.
        android.support.v4.util.ArrayMap<String, FilterStats> snapshot = new android.support.v4.util.ArrayMap<>();
        snapshot.putAll(resultMap);
        publishProgress(snapshot);

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the Downloads folder on external storage is scanned. The task returns null, and
        // results reach the listener only through progress updates.
        scanDirectory(android.support.v4.provider.DocumentFile.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)));

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.resultMap = new android.support.v4.util.ArrayMap<>();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread; values[0] is the snapshot passed to publishProgress.
        listener.onResultsUpdated((android.support.v4.util.ArrayMap<String, FilterStats>) values[0]);
    }

    public interface ScanListener {
        void onResultsUpdated(android.support.v4.util.ArrayMap<String, FilterStats> results);
    }

}
