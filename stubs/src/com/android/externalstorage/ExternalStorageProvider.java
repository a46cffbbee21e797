// Stand-in for the host's external storage documents provider (absent under Robolectric): serves Environment.getExternalStorageDirectory() as root "primary".
package com.android.externalstorage;

import android.Manifest;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

/**
 * Document ids are "primary:" plus the path relative to the storage root ("primary:" is the root,
 * "primary:Download/a.txt" a file in it), as on a device. Register with
 * Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents").
 */
public class ExternalStorageProvider extends DocumentsProvider {
    private static final String PRIMARY = "primary:";
    private static final String[] ROOT_COLUMNS = {Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_TITLE,
            Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES};
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

    /**
     * DocumentsProvider.attachInfo refuses a ProviderInfo that is not exported, does not grant Uri
     * permissions and is not guarded by MANAGE_DOCUMENTS. Robolectric's setupContentProvider passes a
     * bare ProviderInfo holding only the authority, so the declaration a manifest would carry is filled
     * in here. (The app's own calls still pass: a provider lets its own uid in.)
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() { return true; }

    private static File root() { return Environment.getExternalStorageDirectory(); }

    private static File toFile(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith(PRIMARY)) throw new FileNotFoundException("No root for " + documentId);
        String path = documentId.substring(PRIMARY.length());
        File file = path.isEmpty() ? root() : new File(root(), path);
        if (!file.exists()) throw new FileNotFoundException("Missing " + documentId);
        return file;
    }

    private static String toId(File file) {
        return PRIMARY + file.getPath().substring(root().getPath().length()).replaceFirst("^/", "");
    }

    private static void addRow(MatrixCursor cursor, File file) {
        String name = file.getName();
        String type = Document.MIME_TYPE_DIR;
        // These flags ignore File.canWrite; the device's provider grants write, delete and move
        // only to writable documents, and adds rename.
        int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_COPY | Document.FLAG_SUPPORTS_MOVE;
        if (file.isDirectory()) {
            flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
        } else {
            flags |= Document.FLAG_SUPPORTS_WRITE;
            int dot = name.lastIndexOf('.');
            type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (type == null) type = "application/octet-stream";
        }
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, toId(file)).add(Document.COLUMN_DISPLAY_NAME, name)
                .add(Document.COLUMN_MIME_TYPE, type).add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_SIZE, file.length()).add(Document.COLUMN_FLAGS, flags);
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : ROOT_COLUMNS);
        cursor.newRow().add(Root.COLUMN_ROOT_ID, "primary")
                .add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_LOCAL_ONLY | Root.FLAG_SUPPORTS_IS_CHILD)
                .add(Root.COLUMN_TITLE, "Internal storage").add(Root.COLUMN_DOCUMENT_ID, PRIMARY)
                .add(Root.COLUMN_AVAILABLE_BYTES, root().getUsableSpace());
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        addRow(cursor, toFile(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File[] children = toFile(parentDocumentId).listFiles();
        if (children != null) for (File child : children) addRow(cursor, child);
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        String prefix = parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/";
        return documentId.startsWith(prefix);
    }

    /** Makes the folder or (any other or no type) empty file under the name given; an existing name fails. */
    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        // The name is used as given and an existing one fails; the device's provider adds the
        // type's extension and makes the name unique, as "a (1).txt".
        File file = new File(toFile(parentDocumentId), displayName);
        boolean made;
        try {
            made = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
        } catch (java.io.IOException e) {
            made = false;
        }
        if (!made) throw new FileNotFoundException("Cannot create " + file);
        return toId(file);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!erase(toFile(documentId))) throw new IllegalStateException("Cannot delete " + documentId);
    }

    /** A document here has one parent, so taking it out of its parent deletes it. */
    @Override
    public void removeDocument(String documentId, String parentDocumentId) throws FileNotFoundException {
        deleteDocument(documentId);
    }

    private static boolean erase(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) erase(child);
        return file.delete();
    }

    /** Copies a file (a folder without its contents) into the target folder; an existing name fails. */
    @Override
    public String copyDocument(String sourceDocumentId, String targetParentDocumentId) throws FileNotFoundException {
        File source = toFile(sourceDocumentId);
        File target = new File(toFile(targetParentDocumentId), source.getName());
        try {
            Files.copy(source.toPath(), target.toPath());
        } catch (java.io.IOException e) {
            throw new FileNotFoundException("Cannot copy to " + target + ": " + e);
        }
        return toId(target);
    }

    /** Moves into the target folder; an existing name fails. */
    @Override
    public String moveDocument(String sourceDocumentId, String sourceParentDocumentId, String targetParentDocumentId)
            throws FileNotFoundException {
        File source = toFile(sourceDocumentId);
        File target = new File(toFile(targetParentDocumentId), source.getName());
        if (target.exists() || !source.renameTo(target)) throw new FileNotFoundException("Cannot move to " + target);
        return toId(target);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(toFile(documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
