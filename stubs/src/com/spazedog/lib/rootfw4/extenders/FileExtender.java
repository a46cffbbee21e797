// Stand-in for RootFW's FileExtender, whose File is a file handle (not served, not rebuilt): the same operations over java.io.File.
package com.spazedog.lib.rootfw4.extenders;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileExtender {

    public static class File {
        private final java.io.File file;

        public File(String path) {
            file = new java.io.File(path);
        }

        public boolean exists() { return file.exists(); }
        public boolean remove() { return file.delete(); }
        public boolean createDirectory() { return file.mkdir(); }
        public String getAbsolutePath() { return file.getAbsolutePath(); }

        /** copy to the given path */
        public boolean copy(String destination) {
            try {
                Files.copy(file.toPath(), new java.io.File(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
