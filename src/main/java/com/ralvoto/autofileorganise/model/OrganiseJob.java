/*
 * Replaces the profile-aware walk with a bare recursive listing that ignores the profile,
 * blacklist and filters. It sends every child, folders included, to the SyncJob listener as an
 * operation holding only its parent folder and name.
 */
package com.ralvoto.autofileorganise.model;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.operations.FileOperation;

public final class OrganiseJob extends SyncJob {
    @Override
    protected void processEntry(Context context, DocumentFile file, DocumentFile outDir, Profile profile) {

        if (file != null && outDir != null) {

            if (file.getUri().toString()
                    .equals(outDir.getUri().toString()))
                return;
        }

        for (DocumentFile child : file.listFiles()) {
            // A folder's contents reach the listener before the folder itself does.
            if (child.isDirectory())
                processEntry(context, child, outDir, profile);

            FileOperation operation = new FileOperation() {
                @Override
                protected Runnable createRunnable(Context c) {
                    return null;
                }
            };
            operation.setParentFolder(file);
            operation.setName(child.getName());
            dispatchAction(context, operation);
        }
    }
}
