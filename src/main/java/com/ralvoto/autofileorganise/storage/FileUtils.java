/*
 * Static helpers that locate, create, copy, move and delete files behind Android DocumentFile
 * handles. They choose per API level between plain java.io paths, DocumentsContract calls through
 * the content resolver and, on KitKat with root available, a root shell. Copy, move and delete
 * each try the cheapest route first and fall through to the next on failure; moveFile is a rename,
 * or else copyFile followed by deleteFile. Storage volumes are found from the app's external files
 * directories, and paths are translated both ways between real paths and "Internal Storage" or
 * "Removable Storage" labels. Sizes are formatted in 1024-based units, and an operation can be
 * logged to the rule store's history table.
 */
package com.ralvoto.autofileorganise.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.spazedog.lib.rootfw4.Shell;
import com.spazedog.lib.rootfw4.extenders.FileExtender;
import com.stericson.RootTools.RootTools;
import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.model.Target;
import com.ralvoto.autofileorganise.filters.types.FileFilter;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.database.table.HistoryTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;

public class FileUtils {

    /**
     * The unit arrays are parallel: index i in SIZE_UNIT_NAMES, SIZE_UNIT_SUFFIXES and SIZE_UNITS
     * describes the same unit, so an index returned by getUnitIndex is valid in all three.
     */
    public static final String[] SIZE_UNIT_NAMES = {"Byte", "Kilobyte", "Megabyte", "Gigabyte", "Terabyte"};
    public static final String[] SIZE_UNIT_SUFFIXES = {"B", "Kb", "Mb", "Gb", "Tb"};
    public static final Long KILOBYTE = 1024L;
    public static final Long MEGABYTE = KILOBYTE * KILOBYTE;
    public static final Long GIGABYTE = KILOBYTE * KILOBYTE * KILOBYTE;
    /**
     * 1024 to the fourth is 1,099,511,627,776, well inside the long range, so these boxed products
     * do not overflow.
     */
    public static final Long TERABYTE = KILOBYTE * KILOBYTE * KILOBYTE * KILOBYTE;
    private static final Long BYTE = 1L;
    public static final Long[] SIZE_UNITS = {BYTE, KILOBYTE, MEGABYTE, GIGABYTE, TERABYTE};

    /** Returns the primary external storage root when it is built in, mounted and exists,
     *  otherwise null. */
    private static android.support.v4.provider.DocumentFile primaryExternalStorage() {
        // Removable primary storage is not used
        if (Environment.isExternalStorageRemovable()) return null;

        File storageDir = Environment.getExternalStorageDirectory();
        // The root is given only when its storage state is mounted and the directory is present;
        // otherwise null is returned, and callers treat that as having no primary storage.
        return android.support.v4.os.EnvironmentCompat.getStorageState(storageDir).equals(Environment.MEDIA_MOUNTED) && storageDir.exists()
                ? android.support.v4.provider.DocumentFile.fromFile(storageDir) : null;
    }

    /* Create unique file (automatically increments file name) */
    public static android.support.v4.provider.DocumentFile createUniqueFile(Context con, android.support.v4.provider.DocumentFile directory, String fileName) {
        // The first pass tries the name unchanged; later passes insert a counter before the
        // extension. If "photo.jpg" and "photo(1).jpg" both exist, the loop tries photo.jpg and
        // photo(1).jpg, then stops at photo(2).jpg; a name with no extension, such as "notes",
        // becomes "notes(1)".
        int count = 0;
        String extension = FileFilter.getExtension(fileName);
        String baseName = FileFilter.getBaseName(fileName);
        android.support.v4.provider.DocumentFile child;
        do {
            if (count > 0)
                fileName = baseName + "(" + count + ")" + (extension.isEmpty() ? "" : "." + extension);
            // findChildByName lists the whole directory on every pass, so the cost grows with both
            // the directory size and the number of clashes.
            child = findChildByName(directory, fileName);
            count++;
        } while (child != null && child.exists());
        android.support.v4.provider.DocumentFile newFile = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The MIME type passed is null, and the returned Uri is wrapped as a
                // single-document handle rather than a tree.
                Uri newFileUri = DocumentsContract.createDocument(con.getContentResolver(), directory.getUri(), null, fileName);
                newFile = android.support.v4.provider.DocumentFile.fromSingleUri(con, newFileUri);
            } else {
                // Will create file if does not exist
                newFile = directory.createFile(null, fileName);
                // When createFile fails on KitKat, a handle is built by appending the name to the
                // directory Uri; this only wraps the Uri and creates nothing on disk.
                if (newFile == null && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    Uri uri = directory.getUri().buildUpon().appendPath(fileName).build();
                    newFile = android.support.v4.provider.DocumentFile.fromSingleUri(con, uri);
                }
            }
        } catch (FileNotFoundException e) {}
        // Null when creation failed or when createDocument threw FileNotFoundException, which is
        // caught silently.
        return newFile;
    }

    public static android.support.v4.provider.DocumentFile fromUriString(Context con, String uriString) {
        Uri uri = Uri.parse(uriString);
        android.support.v4.provider.DocumentFile doc = null;
        // On Lollipop and later every content Uri is handled here: a document Uri naming a
        // directory, or any non-document content Uri, is opened with fromTreeUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && "content".equals(uri.getScheme())) {
            if (DocumentsContract.isDocumentUri(con, uri)) {
                doc = android.support.v4.provider.DocumentFile.fromSingleUri(con, uri);
                // A document URI that is not a directory is returned as a single document;
                // otherwise it is opened as a tree.
                if (!doc.isDirectory())
                    return doc;
            }
            return android.support.v4.provider.DocumentFile.fromTreeUri(con, uri);
        }
        // KitKat has no tree Uris, so a document Uri there is always opened as a single document.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(con, uri)) {
            return android.support.v4.provider.DocumentFile.fromSingleUri(con, uri);
        }

        // Before KitKat, for KitKat non-document URIs and for plain paths or file URIs, the URI path
        // is read as a plain file path.
        return android.support.v4.provider.DocumentFile.fromFile(uriToFile(uri));
    }

    public static android.support.v4.provider.DocumentFile createChildDirectory(android.support.v4.provider.DocumentFile parent, String name) {
        // createDirectory returns null on failure, and that null is what triggers the root
        // fallback below.
        android.support.v4.provider.DocumentFile directory = parent.createDirectory(name);
        // On KitKat fall back to creating it through a root shell
        if (directory == null && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && RootTools.isRootAvailable()) {
            Shell shell = new Shell(true);
            if (shell.isConnected()) {
                FileExtender.File file;
                // The shell path is the parent Uri's path with the name appended, so this works
                // only where that Uri path is a filesystem path.
                file = shell.getFile(parent.getUri().buildUpon().appendPath(name).build().getPath());

                // The directory is created before its existence decides whether its path is used.
                file.createDirectory();
                if (file.exists()) {
                    // The returned handle is file-based, built from the absolute path the shell
                    // reports, not a document Uri.
                    directory = android.support.v4.provider.DocumentFile.fromFile(new File(file.getAbsolutePath()));
                }
            }
        }
        return directory;
    }

    public static File uriToFile(Uri uri) {
        // A relative Uri path is resolved against the process working directory; an absolute one
        // is returned as is.
        File file = new File(uri.getPath());
        return !file.isAbsolute() ? file.getAbsoluteFile() : file;
    }

    public static File toFile(android.support.v4.provider.DocumentFile file) {
        // For a content Uri this is only the Uri's path component, such as
        // "/tree/primary:Download", not a location on disk.
        return uriToFile(file.getUri());
    }

    public static Boolean deleteFile(Context con, android.support.v4.provider.DocumentFile file) {
        Boolean success = false;
        // isFile is read before deleting because it cannot be known afterwards; it decides below
        // whether the media scanner is notified.
        Boolean wasFile = file.isFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // deleteDocument throws for a Uri that is not a document Uri, such as a file Uri,
                // and the catch then deletes through the handle directly.
                success = DocumentsContract.deleteDocument(con.getContentResolver(), file.getUri());
            } catch (Exception e) {
                success = file.delete();
            }
        }
        else
            success = file.delete();
        // On KitKat fall back to deleting through a root shell
        if (!success && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && RootTools.isRootAvailable())
        {
            Shell shell = new Shell(true);
            if (shell.isConnected()) {
                FileExtender.File deleted = shell.getFile(file.getUri().getPath());
                // A root result that does not exist counts as deleted.
                success = deleted.exists() ? deleted.remove() : true;
            }
        }
        // Only on KitKat and below, and only when it was a file before the delete, is the media
        // scanner told that the path changed.
        if (success && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && wasFile)
            MediaScannerConnection.scanFile(con, new String[]{file.getUri().getPath()}, new String[]{ file.getType() }, null);
        return success;
    }

    public static Boolean moveFile(Context con, android.support.v4.provider.DocumentFile file, android.support.v4.provider.DocumentFile newFile) {
        Boolean success = false;
        // Rename is tried only on KitKat and below, through File paths. On later levels success
        // stays false, so the move always becomes a copy plus a delete.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            success = toFile(file).renameTo(toFile(newFile));

        if (success) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                MediaScannerConnection.scanFile(con, new String[]{newFile.getUri().getPath(), file.getUri().getPath()}, new String[]{ newFile.getType() }, null);
        }
        else
        {
            // If the copy succeeds but deleting the source fails, false is returned while the copy
            // remains at newFile.
            success = copyFile(con, file, newFile);
            if (success)
                success = deleteFile(con, file);
        }
        return success;
    }

    public static Boolean hasEnoughSpace(android.support.v4.provider.DocumentFile source, android.support.v4.provider.DocumentFile destFolder) {
        // On Lollipop and later no check is made, and true is always returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return true;
        // Free space must strictly exceed the source length: a 100-byte file with exactly 100
        // usable bytes reports false.
        return toFile(destFolder).getUsableSpace() > toFile(source).length();
    }

    private static Boolean copyFileChannel(File sourceFile, File destFile) {
        FileInputStream inStream = null;
        OutputStream outStream  = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inStream = new FileInputStream(sourceFile);
            outStream = new FileOutputStream(destFile);
            inChannel = inStream.getChannel();
            // outStream is declared as OutputStream, so the cast is needed to reach its channel.
            outChannel = ((FileOutputStream) outStream).getChannel();
            // A single transferTo call; a short transfer is reported as failure, so the caller
            // falls back to the content resolver.
            return inChannel.transferTo(0, inChannel.size(), outChannel) == inChannel.size();
        } catch (Exception e) {}
        finally {
            // Each close has its own catch, so a stream left null by an earlier failure throws
            // only inside its own block and the others are still closed.
            try {
                inStream.close();
            } catch (Exception e) {}
            try {
                outStream.close();
            } catch (Exception e) {}
            try {
                inChannel.close();
            } catch (Exception e) {}
            try {
                outChannel.close();
            } catch (Exception e) {}
        }
        // Reached only when opening or transferring threw.
        return false;
    }

    public static String formatSize(Long bytes) {
        // For 1536 bytes, getSizeInUnits gives 1.5 (after AppUtils.round) and getUnitIndex gives
        // 1. The text is therefore 1.5, the AppUtils.space separator, then "Kb".
        return getSizeInUnits(bytes) + AppUtils.space() +
                SIZE_UNIT_SUFFIXES[getUnitIndex(bytes)];
    }

    public static ArrayList<android.support.v4.provider.DocumentFile> getStorageRoots(Context con) {
        ArrayList<android.support.v4.provider.DocumentFile> paths = new ArrayList<>();
        // The primary root may be null here; getOtherVolumes then compares each volume against an
        // empty path, because getFilePath(null) returns "".
        android.support.v4.provider.DocumentFile primaryExternalStorage = primaryExternalStorage();
        if (primaryExternalStorage != null && toFile(primaryExternalStorage).exists())
            paths.add(primaryExternalStorage);
        ArrayList<android.support.v4.provider.DocumentFile> otherVolumes = getOtherVolumes(con, primaryExternalStorage);
        // The primary root, when present, always comes first, followed by the other mounted
        // volumes.
        paths.addAll(otherVolumes);
        return paths;
    }

    public static void logOperation(Context con, Integer taskId, android.support.v4.provider.DocumentFile source, android.support.v4.provider.DocumentFile destFolder) {
        Target target = new Target();
        target.setSourcePath(source.getUri().toString());
        // A null destination is stored as an empty string, which toDisplayPath returns unchanged.
        target.setDestinationPath(destFolder == null ? "" : destFolder.getUri().toString());
        // A new RuleStore is created and opened on every call, and the task id is set on the
        // history table before the row is inserted.
        RuleStore store = new RuleStore();
        store.setContext(con);
        store.open();
        HistoryTable table = store.getHistoryTable();
        table.setTaskId(taskId);
        table.insert(target);
    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[4096];
        int numRead = 0;
        // read returns -1 only at end of stream. A short read writes just numRead bytes, so the
        // final partial buffer is not padded.
        while ((numRead = is.read(buf)) != -1) {
            os.write(buf, 0, numRead);
        }
        // Both streams are closed here only when the copy finishes; if read or write throws,
        // copyFile closes them.
        is.close();
        os.flush();
        os.close();
    }

    public static android.support.v4.provider.DocumentFile findChildByName(android.support.v4.provider.DocumentFile searchFolder, String name) {
        if (searchFolder != null) {
            // Each call lists the folder afresh; the search is linear and returns the first child
            // whose name matches exactly.
            android.support.v4.provider.DocumentFile[] existingFiles = searchFolder.listFiles();
            for (final android.support.v4.provider.DocumentFile file : existingFiles) {
                String childName = file.getName();
                // getName can be null for a document without a display name, so it is checked
                // before comparing.
                if (childName != null && childName.equals(name)) return file;
            }
        }
        // Null for a null folder or when no child matches.
        return null;
    }

    public static Boolean isRemovable(Context con, android.support.v4.provider.DocumentFile file) {
        // Anything not on primary storage counts as removable, including every file when no
        // primary storage is available.
        return isOnRemovableStorage(con, file);
    }

    public static Boolean copyFile(Context con, android.support.v4.provider.DocumentFile file, android.support.v4.provider.DocumentFile newFile) {
        Boolean success = false;
        // Attempts run in order: a file channel copy on KitKat and below, then streams from the
        // content resolver, then on KitKat a root shell copy.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            success = copyFileChannel(toFile(file), toFile(newFile));
        if (!success) {
            InputStream input = null;
            OutputStream output = null;
            try {
                input = con.getContentResolver().openInputStream(file.getUri());
                output = con.getContentResolver().openOutputStream(newFile.getUri());
                // copyStream closes both streams on success. If it throws, the catch below closes
                // them, ignoring the nulls left when opening failed.
                copyStream(input, output);
                success = true;
            } catch (Exception e) {
                try {
                    input.close();
                } catch (Exception ignored) {}
                try {
                    output.close();
                } catch (Exception ignored) {}
                // On KitKat fall back to copying through a root shell
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && RootTools.isRootAvailable())
                {
                    Shell shell = new Shell(true);
                    if (shell.isConnected()) {
                        success = shell.getFile(file.getUri().getPath()).copy(newFile.getUri().getPath());
                    }
                }
            }
            // A failed copy deletes newFile so that an empty or partial destination is not left
            // behind.
            if (!success) deleteFile(con, newFile);
        }
        if (success && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            MediaScannerConnection.scanFile(con, new String[]{newFile.getUri().getPath()}, new String[]{ newFile.getType() }, null);
        return success;
    }

    public static Integer getUnitIndex(Long size) {
        for (int i = 0; i < SIZE_UNITS.length; i++) {
            // Picks the first unit whose integer quotient is below 1024. For 1536 bytes the byte
            // quotient is 1536, which is too large, and the kilobyte quotient is 1, so index 1 is
            // returned.
            if (size / SIZE_UNITS[i] < KILOBYTE) return i;
        }
        // Reached only when even the terabyte quotient is 1024 or more.
        return 0;
    }

    public static String toDisplayPath(Context con, String path) {
        String translation = "";
        if (path.isEmpty()) return path;
        android.support.v4.provider.DocumentFile file = FileUtils.fromUriString(con, path);
        // On Lollipop and later the label is the second Uri path segment. For a tree Uri with path
        // /tree/primary:Download, the segments are "tree" and "primary:Download", so
        // "primary:Download" is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return file.getUri().getPathSegments().get(1);
        android.support.v4.provider.DocumentFile primary = primaryExternalStorage();
        if (FileUtils.isOnPrimaryStorage(con, file)) {
            // Below Lollipop, the primary root prefix is swapped for the label: with root
            // "/storage/emulated/0", the path "/storage/emulated/0/Download" becomes "Internal
            // Storage/Download".
            translation = FileUtils.getFilePath(file).replace(getFilePath(primary), "Internal Storage");
        }
        else if (FileUtils.isOnRemovableStorage(con, file)) {
            ArrayList<android.support.v4.provider.DocumentFile> other = getOtherVolumes(con, primary);
            for (int i = 0; i < other.size(); i++) {
                String rootPath = getFilePath(other.get(i));
                if (getFilePath(file).contains(rootPath)) {
                    // With one other volume the label is plain; with several, the volume's index i
                    // in getOtherVolumes is appended, and toRealPath reverses this using the same
                    // list. The loop does not break, so a later matching root replaces an earlier
                    // translation; translation stays empty when no root matches.
                    translation = other.size() == 1 ?
                            getFilePath(file).replace(rootPath, "Removable Storage")
                            : getFilePath(file).replace(rootPath, "Removable Storage" + AppUtils.space() + i);
                }
            }
        }
        return translation;
    }

    public static String getFilePath(android.support.v4.provider.DocumentFile file) {
        // A null handle gives an empty string, which callers rely on when primary storage is
        // absent.
        return file != null ? toFile(file).getAbsolutePath() : "";
    }

    public static ArrayList<File> getStorageDirs(Context context) {
        ArrayList<android.support.v4.provider.DocumentFile> rootPaths = getStorageRoots(context);
        ArrayList<File> files = new ArrayList<>();
        for (android.support.v4.provider.DocumentFile root : rootPaths)
            files.add(new File(toDisplayPath(context, getFilePath(root))));
        return files;
    }

    private static Boolean isOnRemovableStorage(Context con, android.support.v4.provider.DocumentFile file) {
        return !isOnPrimaryStorage(con, file);
    }

    private static Boolean isSameVolume(Context con, android.support.v4.provider.DocumentFile first, android.support.v4.provider.DocumentFile second) {
        boolean same = false;
        // On Lollipop and later, volumes are compared by the storage provider's root id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            same = getRootId(con, first).contentEquals(getRootId(con, second));
        else {
            // Below Lollipop, both real paths must contain the same external root, checked with
            // contains rather than a prefix match.
            for (String externalRoot : getExternalStorageRoots(con))
                if (toRealPath(con, getFilePath(first)).contains(externalRoot) &&
                        toRealPath(con, getFilePath(second)).contains(externalRoot)) {
                    same = true;
                    break;
                }
        }
        return same;
    }

    /** The id the storage documents provider gives the volume a handle lies on: for a document or
     *  tree Uri the part of its document id before ':' ("primary" in "primary:Download"), for a
     *  plain file "primary" on the primary storage, else the folder name of its volume's root. */
    private static String getRootId(Context con, android.support.v4.provider.DocumentFile file) {
        Uri uri = file.getUri();
        if (DocumentsContract.isDocumentUri(con, uri)) return DocumentsContract.getDocumentId(uri).split(":")[0];
        // A content Uri that is not a document Uri is read as a tree Uri.
        if ("content".equals(uri.getScheme())) return DocumentsContract.getTreeDocumentId(uri).split(":")[0];
        String path = getFilePath(file);
        if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) return "primary";
        for (String root : getExternalStorageRoots(con))
            if (path.startsWith(root)) return new File(root).getName();
        // With no known root the whole path is returned, so it matches only an identical path.
        return path;
    }

    public static Boolean isHidden(android.support.v4.provider.DocumentFile file) {
        // On Lollipop and later false is always returned; below that, File.isHidden decides.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? toFile(file).isHidden() : false;
    }

    public static Double getSizeInUnits(Long size) {
        // Scans from terabytes down and uses the largest unit whose integer quotient is positive;
        // a size of 0 or a negative size returns 0.0.
        for (int i = SIZE_UNITS.length - 1; i > -1; i--) {
            if (size/SIZE_UNITS[i] > 0)
                return AppUtils.round(Double.valueOf(size.doubleValue() / SIZE_UNITS[i].doubleValue()));
        }
        return 0.0;
    }

    public static String toRealPath(Context con,String displayPath) {
        String realPath = displayPath;
        android.support.v4.provider.DocumentFile primaryStorage = primaryExternalStorage();
        // Primary storage is tested first, so a path containing "Internal Storage" is never
        // treated as removable.
        if (primaryStorage != null && displayPath.contains("Internal Storage"))
            realPath = displayPath.replace("Internal Storage", getFilePath(primaryStorage));
        else if (displayPath.contains("Removable Storage")) {
            ArrayList<android.support.v4.provider.DocumentFile> removablePaths = getOtherVolumes(con, primaryStorage);
            for (int i = 0; i < removablePaths.size(); i++) {
                String removableRoot = getFilePath(removablePaths.get(i));
                String storageName = removablePaths.size() == 1 ? "Removable Storage" : "Removable Storage" + AppUtils.space() + i;
                // Every volume's label is replaced in turn, reversing toDisplayPath: with one
                // volume, "Removable Storage/Music" becomes that volume's root followed by
                // "/Music".
                realPath = realPath.replace(storageName, removableRoot);
            }
        }
        // The result is the path of a file Uri built from the File.
        return Uri.fromFile(new File(realPath)).getPath();
    }

    private static HashSet<String> getExternalStorageRoots(Context con) {
        HashSet<String> externalPaths = new HashSet<String>();
        File[] paths = null;
        // KitKat calls the platform method directly; other levels go through ContextCompat.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            paths = con.getExternalFilesDirs(null);
        else
            paths = android.support.v4.content.ContextCompat.getExternalFilesDirs(con, null);
        for (File file : paths) {
            // Entries are null for volumes that are currently unavailable, and those are skipped.
            if (file != null) {
                String path = file.getAbsolutePath();
                // Each external files directory lies under its volume root, so cutting at
                // "/Android/data" leaves the root: "/storage/emulated/0/Android/data/pkg/files"
                // gives "/storage/emulated/0".
                String rootPath = path.substring(0,
                        path.indexOf("/Android/data"));
                // The HashSet removes duplicate roots, but its iteration order is not defined, and
                // that order sets the volume indexes used in display labels.
                externalPaths.add(rootPath);
            }
        }
        return externalPaths;
    }

    private static Boolean isOnPrimaryStorage(Context con, android.support.v4.provider.DocumentFile file) {
        android.support.v4.provider.DocumentFile primaryStorage = primaryExternalStorage();
        // With no primary storage, nothing counts as being on primary storage.
        return primaryStorage != null ? isSameVolume(con, primaryStorage, file) : false;
    }

    private static ArrayList<android.support.v4.provider.DocumentFile> getOtherVolumes(Context con, android.support.v4.provider.DocumentFile primary) {
        ArrayList<android.support.v4.provider.DocumentFile> paths = new ArrayList<>();
        for (String path : getExternalStorageRoots(con)) {
            // Roots are plain paths, so fromUriString yields file-based handles for them.
            android.support.v4.provider.DocumentFile file = fromUriString(con, path);
            // The primary volume is excluded by comparing absolute paths.
            if (file != null && !getFilePath(file).contentEquals(getFilePath(primary))) {
                File realFile = toFile(file);
                // Only volumes that are mounted and present are kept.
                if (android.support.v4.os.EnvironmentCompat.getStorageState(realFile).equals(Environment.MEDIA_MOUNTED) && realFile.exists())
                    paths.add(file);
            }
        }
        return paths;
    }
}
