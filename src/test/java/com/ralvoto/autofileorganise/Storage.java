package com.ralvoto.autofileorganise;

import android.content.Context;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.android.externalstorage.ExternalStorageProvider;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.operations.OperationType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/**
 * Plays the host's storage for tests: mounted external storage served through the documents
 * provider stand-in, folders as tree Uris, and an opened task store.
 */
final class Storage {
    /**
     * tree() builds Uris under this authority, which must match the one the provider is registered
     * under in mount().
     */
    static final String AUTHORITY = "com.android.externalstorage.documents";

    private Storage() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Mounts external storage and registers the documents provider; returns the storage root. */
    static File mount() {
        File root = Environment.getExternalStorageDirectory();
        // Marks the root mounted, so code that checks the storage state sees it as available.
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(ExternalStorageProvider.class, AUTHORITY);
        return root;
    }

    static File dir(String relativePath) {
        File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
        // mkdirs gives false when the folder already exists; the result is ignored, so asking for
        // the same path twice is fine.
        dir.mkdirs();
        return dir;
    }

    static File file(File dir, String name, String content, long modified) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        // Set after the stream has closed, since writing would update the modification time again.
        file.setLastModified(modified);
        return file;
    }

    /** The tree Uri the system folder picker would hand back for the folder. */
    static String tree(File dir) {
        // For root/Download/in this gives "Download/in/", trimmed to "Download/in", so the
        // document id is "primary:Download/in".
        String relative = Environment.getExternalStorageDirectory().toURI().relativize(dir.toURI()).getPath();
        if (relative.endsWith("/")) relative = relative.substring(0, relative.length() - 1);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + relative).toString();
    }

    /** A task named "Docs" of the operation from src into dst that takes documents. */
    static RenameJob documentsTask(OperationType operation, File src, File dst) {
        RenameJob job = new RenameJob();
        job.setName("Docs");
        job.setOperation(operation);
        job.getSourcePaths().add(tree(src));
        Profile profile = new Profile();
        profile.getDestinationPaths().add(tree(dst));
        profile.getFilterRules().getTypeFilter().setDocumentEnabled(true);
        job.getProfiles().add(profile);
        return job;
    }

    static RuleStore store() {
        RuleStore store = new RuleStore();
        store.setContext(context());
        store.open();
        return store;
    }

    /** Lets the main looper and background work run until done holds, for five seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms make the five seconds; done is checked before each sleep, and the
        // check after the loop fails the test on a timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
