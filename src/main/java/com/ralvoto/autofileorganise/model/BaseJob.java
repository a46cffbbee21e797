package com.ralvoto.autofileorganise.model;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.Md5Utils;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.database.table.BlackListTable;
import com.ralvoto.autofileorganise.operations.CopyOperation;
import com.ralvoto.autofileorganise.operations.DeleteOperation;
import com.ralvoto.autofileorganise.operations.FileOperation;
import com.ralvoto.autofileorganise.operations.MoveOperation;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.Serializable;

/**
 * Scans profile paths and turns each file into a copy, move or delete operation according to the
 * operation type and the conflict policy.
 */
public abstract class BaseJob extends Task implements Serializable {

    private Boolean fullScan;

    private Boolean isBlacklisted(Context context, String inPath) {
        RuleStore db = new RuleStore();
        db.setContext(context);
        db.open();
        BlackListTable table = db.getBlackListTable();
        // The task id keys the blacklist lookup, and that id is also set on every operation.
        table.setTaskId(getId());

        return table.containsPath(inPath);
    }

    protected DocumentFile resolveTarget(Context context, DocumentFile inFile, DocumentFile outDir) {

        DocumentFile target = FileUtils.findChildByName(outDir, inFile.getName());

        if (target != null && target.exists()) {
            switch (getConflictPolicy().decide(inFile, target)) {
                case "organise":
                    // A file whose size and content already match is skipped, except when moving.
                    if (isRedundant(context, inFile, target)) return null;
                    return target;

                case "rename":
                    // "rename" falls through to create a unique name beside the existing file.
                    break;

                default:
                    return null;
            }
        }

        // Reached when there is no existing target or the policy says rename.
        target = FileUtils.createUniqueFile(context, outDir, inFile.getName());

        return target;
    }

    protected Boolean isValidFile(Context context, String filePath) {
        DocumentFile file = FileUtils.fromUriString(context, filePath);
        return file != null && file.exists();
    }

    public void scan(Context context) {

        for (Profile profile : getProfiles()) {
            for (String inPath : profile.getDestinationPaths()) {

                if (!isValidFile(context, inPath)) continue;

                DocumentFile profileDir = FileUtils.fromUriString(context, inPath);

                // Delete needs no output folder, so each profile path is processed on its own.
                if (getOperation().isDelete()) {
                    processEntry(context, profileDir, null, profile);
                    continue;
                }

                if (getOperation().isSyncAll()) {

                    // In syncAll every path of the profile is synced into every other path. A path
                    // paired with itself is skipped by processTree's equality check.
                    for (String otherPath : profile.getDestinationPaths()) {

                        if (!isValidFile(context, otherPath)) continue;
                        DocumentFile sourceDir = FileUtils.fromUriString(context, otherPath);
                        processEntry(context, sourceDir, profileDir, profile);
                    }

                } else {

                    // Otherwise each source path is fed into each profile path as output.
                    for (String sourcePath : getSourcePaths()) {

                        if (!isValidFile(context, sourcePath)) continue;
                        DocumentFile sourceDir = FileUtils.fromUriString(context, sourcePath);
                        processEntry(context, sourceDir, profileDir, profile);
                    }
                }
            }
        }
    }

    protected void processTree(Context context, DocumentFile file, DocumentFile root, DocumentFile output, DocumentFile outputRoot, Profile profile) {

        if (file != null && output != null) {

            // The output folder inside its own source is not walked, which stops the tree feeding
            // on itself.
            if (file.getUri().toString().equals(output.getUri().toString()))
                return;
        }

        if (file == null) return;

        // The blacklist check uses the full URI string of the folder.
        if (isBlacklisted(context, file.getUri().toString())) return;

        for (DocumentFile child : file.listFiles()) {
            // Entries that no longer exist are skipped.
            if (!child.exists()) continue;

            if (FileUtils.isHidden(child)) {
                // Hidden entries are processed only when the profile includes hidden files.
                if (!profile.isIncludeHiddenFiles()) continue;
            }

            DocumentFile nextOutputRoot = null;

            if (child.isDirectory()) {

                // Output subfolders are mirrored only outside full scan and delete mode, and only
                // for non-empty folders.
                if (!isFullScan() &&
                        !getOperation().isDelete() && child.listFiles().length != 0) {
                    if (profile.isKeepHierarchy()) {

                        String outName = child.getName();

                        DocumentFile target = FileUtils.findChildByName(output, outName);

                        // If no child with that name exists, it is created with
                        // createChildDirectory.
                        if (target == null || !target.exists())
                            target = FileUtils.createChildDirectory(output, outName);

                        nextOutputRoot = target;

                    } else {

                        // Profiles that do not keep the hierarchy put everything into the output
                        // root. With keep-parent-folder set, the output goes into a folder named
                        // after the source root.
                        nextOutputRoot = outputRoot;
                        if (profile.isKeepParentFolder()) {

                            String outName = root.getName();

                            DocumentFile target =
                                    FileUtils.findChildByName(outputRoot, outName);

                            if (target == null || !target.exists())
                                target = FileUtils.createChildDirectory(outputRoot, outName);

                            nextOutputRoot = target;

                        }

                        if (nextOutputRoot == null) {
                            continue;
                        }
                    }
                }

                // Subfolders are entered only when the profile includes them. Otherwise recursion
                // stops at this level.
                if (profile.isIncludeSubfolders())
                    processTree(context, child, root, nextOutputRoot, outputRoot, profile);

            } else {

                // ".nomedia" marker files are never copied, moved or deleted.
                if (child.getName().toLowerCase().contentEquals(".nomedia"))
                    continue;

                if (!isFullScan())
                    if (!FileUtils.hasEnoughSpace(child, output)) {
                        continue;
                    }

                // Blacklisted files and files failing the profile rules do not produce an
                // operation.
                if (!profile.getFilterRules().matches(context, getId(), child)) continue;

                FileOperation operation = null;
                switch (super.getOperation()) {

                    case sync:
                    case sync_All:
                    case copy: {

                        DocumentFile target = resolveTarget(context, child, output);

                        // A null target means the conflict policy chose to skip this file.
                        if (target == null) continue;

                        CopyOperation copyOperation = new CopyOperation();
                        copyOperation.setParentFolder(file);
                        copyOperation.setName(child.getName());
                        copyOperation.setDestinationFolder(output);
                        copyOperation.setTaskId(getId());
                        copyOperation.setTargetFile(target);
                        operation = copyOperation;

                        break;
                    }

                    case move: {

                        DocumentFile target = resolveTarget(context, child, output);

                        if (target == null) continue;

                        MoveOperation moveOperation = new MoveOperation();
                        moveOperation.setParentFolder(file);
                        moveOperation.setName(child.getName());
                        moveOperation.setDestinationFolder(output);
                        moveOperation.setTaskId(getId());
                        moveOperation.setTargetFile(target);
                        operation = moveOperation;
                        break;
                    }

                    case delete: {

                        DeleteOperation deleteOperation = new DeleteOperation();
                        deleteOperation.setTaskId(getId());
                        deleteOperation.setParentFolder(file);
                        deleteOperation.setName(child.getName());
                        operation = deleteOperation;
                        break;
                    }
                }

                if (operation != null)
                    dispatchAction(context, operation);
            }
        }

        // An emptied source folder is removed after a move or delete, but never the scan root, and
        // not while the profile keeps empty folders or in full scan.
        if ((getOperation().isDelete() || getOperation().isMove())
                && file.listFiles().length == 0 && !profile.isKeepEmptyFolders() && !isFullScan() &&
                !root.equals(file)) {
            FileUtils.deleteFile(context, file);
        }

        if (!getOperation().isSync()) return;

        if (output == null) return;

        // Remove files from the output that no longer exist in the source
        for (DocumentFile child : output.listFiles()) {

            if (child.getName().toLowerCase().contentEquals(".nomedia"))
                continue;

            // An output entry with no same-named source entry is deleted. When the profile filters
            // the sync destination, the deletion also has to pass the rules.
            if (FileUtils.findChildByName(file, child.getName()) == null) {
                RuleSet rules = profile.getFilterRules();

                if (profile.isSyncFilterDestination()) {
                    if (!rules.matches(context, getId(), child)) continue;
                }

                DeleteOperation operation = new DeleteOperation();
                operation.setTaskId(getId());
                operation.setParentFolder(output);
                operation.setName(child.getName());
                dispatchAction(context, operation);
            }
        }
    }

    protected void processEntry(Context context, DocumentFile file, DocumentFile output, Profile profile) {
        processTree(context, file, file, output, output, profile);
    }

    protected void dispatchAction(Context context, FileOperation operation) {
        operation.execute(context);
    }

    /**
     * This copies settings into a new SyncJob. The profile and source lists are new lists that
     * hold the same Profile objects.
     */
    public SyncJob copy() {
        SyncJob job = new SyncJob();
        job.setId(getId());
        job.setOperation(getOperation());
        job.getSourcePaths().addAll(getSourcePaths());
        job.getProfiles().addAll(getProfiles());
        job.getConflictPolicy().setCode(getConflictPolicy().getCode());
        return job;
    }

    protected Boolean isRedundant(Context context, DocumentFile inFile, DocumentFile target) {
        // Size is compared through Long.equals, and then the source's MD5 is checked against the
        // target's.
        return !getOperation().isMove() &&
                Long.valueOf(inFile.length()).equals(target.length()) &&
                Md5Utils.verifyMd5(context,
                        Md5Utils.computeMd5(context, inFile), target);
    }

    public void setFullScan(Boolean fullScan) {
        this.fullScan = fullScan;
    }

    public Boolean isFullScan() {
        return fullScan;
    }
}
