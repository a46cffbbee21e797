// Stand-in for the support library's DocumentFile (not served): one handle over a java.io.File or over a document Uri of a DocumentsProvider.
package android.support.v4.provider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;

public class DocumentFile {
    private final File file;        // the file-backed kind
    private final Context context;  // the document kind: context and uri
    private final Uri uri;

    private DocumentFile(File file, Context context, Uri uri) {
        this.file = file;
        this.context = context;
        this.uri = uri;
    }

    public static DocumentFile fromFile(File file) { return new DocumentFile(file, null, null); }

    public static DocumentFile fromSingleUri(Context context, Uri uri) { return new DocumentFile(null, context, uri); }

    /** The tree's top document, or the document a tree-document Uri names. */
    public static DocumentFile fromTreeUri(Context context, Uri uri) {
        String id = uri.getPathSegments().size() > 3 ? DocumentsContract.getDocumentId(uri)
                : DocumentsContract.getTreeDocumentId(uri);
        return new DocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(uri, id));
    }

    // Robolectric hands the String-selection query forms to DocumentsProvider's final query, which
    // refuses them, so the Bundle form is used.
    private Cursor query(Uri u, String column) {
        return context.getContentResolver().query(u, new String[]{column}, (Bundle) null, null);
    }

    /** One column of this document, null when it is missing or cannot be read. */
    private String column(String name) {
        try (Cursor c = query(uri, name)) {
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private long number(String name) {
        String s = column(name);
        return s == null ? 0 : Long.parseLong(s);
    }

    private boolean granted(int flag) {
        return context.checkCallingOrSelfUriPermission(uri, flag) == PackageManager.PERMISSION_GRANTED
                && !TextUtils.isEmpty(column(Document.COLUMN_MIME_TYPE));
    }

    public Uri getUri() { return file != null ? Uri.fromFile(file) : uri; }

    public String getName() { return file != null ? file.getName() : column(Document.COLUMN_DISPLAY_NAME); }

    /** Null for folders */
    public String getType() {
        if (file == null) {
            String type = column(Document.COLUMN_MIME_TYPE);
            return Document.MIME_TYPE_DIR.equals(type) ? null : type;
        }
        if (file.isDirectory()) return null;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    public boolean isDirectory() {
        return file != null ? file.isDirectory() : Document.MIME_TYPE_DIR.equals(column(Document.COLUMN_MIME_TYPE));
    }

    public boolean isFile() { return file != null ? file.isFile() : !TextUtils.isEmpty(getType()); }

    public long lastModified() { return file != null ? file.lastModified() : number(Document.COLUMN_LAST_MODIFIED); }

    public long length() { return file != null ? file.length() : number(Document.COLUMN_SIZE); }

    public boolean canRead() { return file != null ? file.canRead() : granted(Intent.FLAG_GRANT_READ_URI_PERMISSION); }

    /** The provider must allow deleting or writing it, or creating in it when a folder */
    public boolean canWrite() {
        if (file != null) return file.canWrite();
        if (!granted(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) return false;
        int allow = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE
                | (isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0);
        return (number(Document.COLUMN_FLAGS) & allow) != 0;
    }

    /** A folder goes with its contents */
    public boolean delete() {
        if (file != null) return erase(file);
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean erase(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File child : children) erase(child);
        return f.delete();
    }

    public boolean exists() { return file != null ? file.exists() : column(Document.COLUMN_DOCUMENT_ID) != null; }

    /** A document must come from a tree to be listed */
    public DocumentFile[] listFiles() {
        ArrayList<DocumentFile> found = new ArrayList<>();
        if (file != null) {
            File[] children = file.listFiles();
            if (children != null) for (File child : children) found.add(fromFile(child));
        } else {
            // A handle from fromSingleUri lists nothing here; the library's single-document file
            // throws UnsupportedOperationException instead.
            try (Cursor c = query(DocumentsContract.buildChildDocumentsUriUsingTree(uri,
                    DocumentsContract.getDocumentId(uri)), Document.COLUMN_DOCUMENT_ID)) {
                while (c != null && c.moveToNext())
                    found.add(new DocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0))));
            } catch (Exception e) {
                // not a tree, or the provider failed: nothing listed
            }
        }
        return found.toArray(new DocumentFile[0]);
    }

    /** A folder when the type is the folder type; null on failure */
    public DocumentFile createFile(String mimeType, String name) {
        try {
            if (file == null) {
                // A handle from fromSingleUri still tries to create here; the library's
                // single-document file throws UnsupportedOperationException.
                Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, name);
                return created == null ? null : new DocumentFile(null, context, created);
            }
            // The folder type makes a folder here; the library's file-backed createFile makes a
            // plain file, and only createDirectory makes folders.
            if (Document.MIME_TYPE_DIR.equals(mimeType)) {
                File dir = new File(file, name);
                return dir.isDirectory() || dir.mkdir() ? fromFile(dir) : null;
            }
            String ext = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            File target = new File(file, ext == null ? name : name + "." + ext);
            target.createNewFile();
            return fromFile(target);
        } catch (Exception e) {
            return null;
        }
    }

    public DocumentFile createDirectory(String name) { return createFile(Document.MIME_TYPE_DIR, name); }

    /** The first child with that name */
    public DocumentFile findFile(String name) {
        for (DocumentFile child : listFiles()) if (name.equals(child.getName())) return child;
        return null;
    }
}
