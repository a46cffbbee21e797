package com.ralvoto.autofileorganise.model;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.operations.OperationType;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.Serializable;

/**
 * A destination folder URI paired with a label URI and a timestamp.
 */
public final class Target implements Serializable {

    private String folderPath;
    private String label;
    private Long time;

    public Target() {
        setFolderPath("");
        setLabel("");
        setTime(TimeUtils.startOfTodayMillis());
    }

    /**
     * Despite its name this performs file operations. Move moves the folder into a uniquely named
     * child under the label location, copy deletes the folder, and any other type returns true.
     */
    public Boolean matches(Context context, OperationType options) {

        // The result may be null; the move and copy branches then report failure.
        DocumentFile target = FileUtils.fromUriString(context, getFolderPath());

        if (options.isMove()) {
            return target != null && FileUtils.moveFile(context,
                    target, FileUtils.createUniqueFile(context, FileUtils.fromUriString(context, getLabel()),
                            target.getName()));
        }

        if (options.isCopy()) {
            return target != null && FileUtils.deleteFile(context, target);
        }

        return true;
    }

    public Long getTime() {
        return time;
    }

    public String getDisplayName(Context context) {

        DocumentFile file = FileUtils.fromUriString(context, getFolderPath());

        // An unresolvable path shows as an empty name instead of failing.
        return file != null ?
                file.getName() : "";
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderPath() {
        return folderPath;
    }
}
