package com.ralvoto.autofileorganise.model;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.operations.OperationType;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.Serializable;

/**
 * A history entry: the URI of the organised file, the URI of the folder it came from, and the
 * time.
 */
public final class Target implements Serializable {

    private String folderPath;
    private String label;
    private Long time;

    public Target() {
        setDestinationPath("");
        setSourcePath("");
        setTime(TimeUtils.currentMinuteMillis());
    }

    /**
     * Undoes the entry. Move moves the file back into a uniquely named child of its source folder,
     * copy deletes the copy, and any other type returns true.
     */
    public Boolean undo(Context context, OperationType operation) {

        // The result may be null; the move and copy branches then report failure.
        DocumentFile target = FileUtils.fromUriString(context, getDestinationPath());

        if (operation.isMove()) {
            return target != null && FileUtils.moveFile(context,
                    target, FileUtils.createUniqueFile(context, FileUtils.fromUriString(context, getSourcePath()),
                            target.getName()));
        }

        if (operation.isCopy()) {
            return target != null && FileUtils.deleteFile(context, target);
        }

        return true;
    }

    public Long getTime() {
        return time;
    }

    public String getDisplayName(Context context) {

        DocumentFile file = FileUtils.fromUriString(context, getDestinationPath());

        // An unresolvable path shows as an empty name instead of failing.
        return file != null ?
                file.getName() : "";
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setSourcePath(String sourcePath) {
        this.label = sourcePath;
    }

    public String getSourcePath() {
        return label;
    }

    public void setDestinationPath(String destinationPath) {
        this.folderPath = destinationPath;
    }

    public String getDestinationPath() {
        return folderPath;
    }
}
