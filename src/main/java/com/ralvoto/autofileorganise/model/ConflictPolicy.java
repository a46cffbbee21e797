/*
 * Maps a one-byte code, 4 by default, to a verdict on an existing target, which the resolveTarget
 * methods in BaseJob and SyncJob switch on: "organise" uses that target, "rename" passes it by,
 * and anything else skips the file. describe turns the same code into a label.
 */
package com.ralvoto.autofileorganise.model;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.R;

import java.io.Serializable;

public final class ConflictPolicy implements Serializable {

    // Index into R.array.writeOptions
    private Byte mode;
    public ConflictPolicy() {
        // Code 4 organises every conflict regardless of date or size.
        setCode((byte) 4);
    }
    public byte getCode() {
        return mode;
    }

    public String describe(Context context) {
        // The code must be a valid index into writeOptions, or this throws
        // ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.writeOptions)[getCode()];
    }

    // Decides what to do when the target already exists: "organise", "rename" or "ignore"
    public String decide(DocumentFile source, DocumentFile target) {
        if (!target.exists()) return "organise";
        switch (getCode()) {
            // Codes without a case, such as 5, skip the file.
            default:
                return "ignore";

            case 4:
                return "organise";

            // Ties fall on the not-greater side: with both files modified at 100, code 0 ignores
            // and code 1 organises. Codes 2 and 3 treat equal lengths the same way.
            case 0:
                return source.lastModified() > target.lastModified() ?
                        "organise" :
                        "ignore";

            case 1:
                return source.lastModified() > target.lastModified() ?
                        "ignore" :
                        "organise";

            case 2:
                return source.length() > target.length() ?
                        "organise" :
                        "ignore";

            case 3:
                return source.length() > target.length() ?
                        "ignore" :
                        "organise";

            case 6:
                return "rename";
        }
    }

    public void setCode(Byte code) {
        this.mode = code;
    }

}
