// Stand-in for the root shell library's file handle (not rebuilt): the same operations over java.io.File.
package com.d.a.a.b;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ShellFile {
    private final File file;

    public ShellFile(String path) {
        file = new File(path);
    }

    public boolean exists() { return file.exists(); }
    public boolean remove() { return file.delete(); }
    public boolean createDirectory() { return file.mkdir(); }
    public String getAbsolutePath() { return file.getAbsolutePath(); }

    /** copy to the given path */
    public boolean copy(String destination) {
        try {
            Files.copy(file.toPath(), new File(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
