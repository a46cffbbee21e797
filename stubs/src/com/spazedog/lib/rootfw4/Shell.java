// Stand-in for RootFW's Shell (not served, not rebuilt): files through java.io.File; a root shell never connects.
package com.spazedog.lib.rootfw4;

import com.spazedog.lib.rootfw4.extenders.FileExtender;

public class Shell {
    private final boolean root;

    public Shell(boolean root) {
        this.root = root;
    }

    public boolean isConnected() {
        return !root;
    }

    public FileExtender.File getFile(String path) {
        return new FileExtender.File(path);
    }
}
