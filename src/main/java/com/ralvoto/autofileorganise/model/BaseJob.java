package com.ralvoto.autofileorganise.model;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.FileTimes;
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
 * options and the conflict policy.
 */
public abstract class BaseJob extends Task implements Serializable {

    private Boolean fullScan;

    private Boolean isExcluded(Context context, String inPath) {
        RuleStore db = new RuleStore();
        db.setContext(context);
        db.open();
        BlackListTable table = db.getBlackListTable();
        // getDepth is passed as the profile id for the blacklist lookup, and that id is also set
        // on every operation.
        table.setVersion(getId());

        return table.containsPath(inPath);
    }

    protected DocumentFile resolveTarget(Context context, DocumentFile inFile, DocumentFile outDir) {

        DocumentFile target = FileUtils.findChildByName(outDir, inFile.getName());

        if (target != null && target.exists()) {
            switch (getPolicy().decide(inFile, target)) {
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
        DocumentFile path = FileUtils.fromUriString(context, filePath);
        return path != null && path.exists();
    }

    public void scanJobs(Context context) {

        for (Profile profile : getProfiles()) {
            for (String inPath : profile.getPaths()) {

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
                    for (String otherPath : profile.getPaths()) {

                        if (!isValidFile(context, otherPath)) continue;
                        DocumentFile sourceDir = FileUtils.fromUriString(context, otherPath);
                        processEntry(context, sourceDir, profileDir, profile);
                    }

                } else {

                    // Otherwise the excluded list serves as the source set, feeding each profile
                    // path as output.
                    for (String sourcePath : getExcluded()) {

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
        if (isExcluded(context, file.getUri().toString())) return;

        for (DocumentFile child : file.listFiles()) {
            // Entries that no longer exist are skipped.
            if (!child.exists()) continue;

            if (FileUtils.isHidden(child)) {
                // Hidden entries are processed only when the profile is verbose.
                if (!profile.isVerbose()) continue;
            }

            DocumentFile nextOutputRoot = null;

            if (child.isDirectory()) {

                // Output subfolders are mirrored only outside full scan and delete mode, and only
                // for non-empty folders.
                if (!isFullScan() &&
                        !getOperation().isDelete() && child.listFiles().length != 0) {
                    if (profile.isRecursive()) {

                        String outName = child.getName();

                        DocumentFile target = FileUtils.findChildByName(output, outName);

                        // If no child with that name exists, it is looked up or created with
                        // findChild.
                        if (target == null || !target.exists())
                            target = FileUtils.findChild(output, outName);

                        nextOutputRoot = target;

                    } else {

                        // Non-recursive profiles put everything into the output root. With
                        // overwrite set, the output goes into a folder named after the source
                        // root.
                        nextOutputRoot = outputRoot;
                        if (profile.isOverwrite()) {

                            String outName = root.getName();

                            DocumentFile target =
                                    FileUtils.findChildByName(outputRoot, outName);

                            if (target == null || !target.exists())
                                target = FileUtils.findChild(outputRoot, outName);

                            nextOutputRoot = target;

                        }

                        if (nextOutputRoot == null) {
                            continue;
                        }
                    }
                }

                // Subfolders are entered only when the profile is enabled. Otherwise recursion
                // stops at this level.
                if (profile.isEnabled())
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
                if (!profile.getRules().matches(context, getId(), child)) continue;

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
                        copyOperation.setId(getId());
                        copyOperation.setTargetFolder(target);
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
                        moveOperation.setId(getId());
                        moveOperation.setTargetFolder(target);
                        operation = moveOperation;
                        break;
                    }

                    case delete: {

                        DeleteOperation deleteOperation = new DeleteOperation();
                        deleteOperation.setId(getId());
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
        // not while the profile is active or in full scan.
        if ((getOperation().isDelete() || getOperation().isMove())
                && file.listFiles().length == 0 && !profile.isActive() && !isFullScan() &&
                !root.equals(file)) {
            FileUtils.deleteFile(context, file);
        }

        if (!getOperation().isSync()) return;

        if (output == null) return;

        // Remove files from the output that no longer exist in the source
        for (DocumentFile child : output.listFiles()) {

            if (child.getName().toLowerCase().contentEquals(".nomedia"))
                continue;

            // An output entry with no same-named source entry is deleted. While the profile is
            // running, the deletion also has to pass the rules.
            if (FileUtils.findChildByName(file, child.getName()) == null) {
                RuleSet rules = profile.getRules();

                if (profile.isRunning()) {
                    if (!rules.matches(context, getId(), child)) continue;
                }

                DeleteOperation operation = new DeleteOperation();
                operation.setId(getId());
                operation.setParentFolder(output);
                operation.setName(child.getName());
                dispatchAction(context, operation);
            }
        }
    }

    protected void processEntry(Context context, DocumentFile file, DocumentFile output, Profile profile) {
        processTree(context, file, file, output, output, profile);
    }

    protected void dispatchAction(Context context, FileOperation t) {
        t.execute(context);
    }

    /**
     * This copies settings into a new SyncJob. The profile and excluded lists are new lists that
     * hold the same Profile objects.
     */
    public SyncJob copy() {
        SyncJob job = new SyncJob();
        job.setId(getId());
        job.setOperation(getOperation());
        job.getExcluded().addAll(getExcluded());
        job.getProfiles().addAll(getProfiles());
        job.getPolicy().setMode(getPolicy().getMode());
        return job;
    }

    protected Boolean isRedundant(Context context, DocumentFile inFile, DocumentFile target) {
        // Size is compared through Long.equals, and then the source's MD5 is checked against the
        // target's.
        return !getOperation().isMove() &&
                Long.valueOf(inFile.length()).equals(target.length()) &&
                FileTimes.verifyMd5(context,
                        FileTimes.computeMd5(context, inFile), target);
    }

    public void setFullScan(Boolean fullScan) {
        this.fullScan = fullScan;
    }

    public Boolean isFullScan() {
        return fullScan;
    }
}
