// Stand-in for the root shell library's file handle (not rebuilt): the same operations over java.io.File.
package com.d.a.a.b;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class a_2 {
    private final File file;

    public a_2(String path) {
        file = new File(path);
    }

    /** exists */
    public boolean g() { return file.exists(); }
    /** remove */
    public boolean d() { return file.delete(); }
    /** createDirectory */
    public boolean e() { return file.mkdir(); }
    /** getAbsolutePath */
    public String k() { return file.getAbsolutePath(); }

    /** copy to the given path */
    public boolean c(String destination) {
        try {
            Files.copy(file.toPath(), new File(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
