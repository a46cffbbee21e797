/*
 * Turns the scan into a planning pass: full scan is on, and each operation goes to a listener
 * instead of running, so setListener must come before scan. resolveTarget never creates files.
 * toOrganiseJob copies the id, operation, conflict code and both lists.
 */
package com.ralvoto.autofileorganise.model;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.operations.FileOperation;
import com.ralvoto.autofileorganise.storage.FileUtils;

public class SyncJob extends BaseJob {
    private Listener listener;

    public SyncJob() {
        setFullScan(true);
    }

    @Override
    protected DocumentFile resolveTarget(Context context, DocumentFile inFile, DocumentFile outDir) {

        DocumentFile target = FileUtils.findChildByName(outDir, inFile.getName());

        if (target != null && target.exists()) {
            switch (getConflictPolicy().decide(inFile, target)) {
                case "organise":
                    return target;

                case "rename":
                    break;

                default:
                    return null;
            }
        }

        // A missing target or a rename verdict gives the source file itself as target, unlike
        // BaseJob, which creates a uniquely named file.
        return inFile;
    }

    public OrganiseJob toOrganiseJob() {

        OrganiseJob job = new OrganiseJob();
        job.setId(getId());
        job.setOperation(getOperation());
        job.getSourcePaths().addAll(getSourcePaths());
        job.getProfiles().addAll(getProfiles());
        job.getConflictPolicy().setCode(getConflictPolicy().getCode());
        return job;
    }

    @Override
    protected void dispatchAction(Context context, FileOperation operation) {
        listener.onAction(operation);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public SyncJob copy() {
        // Because of this override, copying any SyncJob, including an OrganiseJob, gives an
        // OrganiseJob.
        return toOrganiseJob();
    }

    public interface Listener {
        void onAction(FileOperation operation);
    }
}
