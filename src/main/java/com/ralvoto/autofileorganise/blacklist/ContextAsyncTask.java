/*
 * Base for AsyncTasks that take SyncJobs and report FileOperations both as progress and as the
 * result. It keeps the Context only through a weak reference, so a running task does not hold it.
 */
package com.ralvoto.autofileorganise.blacklist;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvoto.autofileorganise.model.SyncJob;
import com.ralvoto.autofileorganise.operations.FileOperation;

import java.lang.ref.WeakReference;

public abstract class ContextAsyncTask extends AsyncTask<SyncJob, FileOperation, FileOperation> implements SyncJob.Listener {

    private WeakReference<Context> contextRef;

    ContextAsyncTask(Context context) {
        super();
        contextRef = new WeakReference<>(context);
    }

    public WeakReference<Context> getContextRef() {
        return contextRef;
    }

    @Override
    public void onAction(FileOperation operation) {
        // Forwards each operation the job reports to onProgressUpdate on the UI thread.
        publishProgress(operation);
    }

}
