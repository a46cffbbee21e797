/*
 * Robolectric tests for DirectoryChooserActivity in its two modes: picking a folder ("selectPath")
 * and picking a file ("selectFile"). Each test mounts storage and creates Download holding a.txt.
 * It lowers Build.VERSION.SDK_INT before building the activity, and tearDown restores it. The
 * helpers work through the visible rows: the root offers Internal Storage, a click opens a folder,
 * and the choice comes back as an OK result whose URI FileUtils turns back into a File.
 */
package com.ralvoto.autofileorganise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvoto.autofileorganise.activities.DirectoryChooserActivity;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own chooser, as the systems without a document picker run it: FileUtils and the
 * callers take their pre-Lollipop branches by Build.VERSION.SDK_INT, so the tests set it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooserTest {
    /**
     * The level before any test changes it; tearDown writes it back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private File download;
    private DirectoryChooserActivity chooser;
    private ActivityController<DirectoryChooserActivity> controller;

    @Before
    public void setUp() throws Exception {
        // As on a device, the app's external files lie on the primary volume
        ShadowEnvironment.setExternalStoragePublicDirectory(Storage.mount().toPath());
        download = Storage.dir("Download");
        Storage.file(download, "a.txt", "alpha", 1000L);
    }

    @After
    public void tearDown() {
        // SDK_INT is a static field changed by reflection, so it is reset here for the tests that
        // follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private RecyclerView start(String action, int sdkInt) {
        // Written before the activity is built, since the branches read it during setup.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        // The intent action alone chooses between folder mode and file mode.
        controller = Robolectric.buildActivity(DirectoryChooserActivity.class, new Intent(action)).setup();
        chooser = controller.get();
        return (RecyclerView) chooser.findViewById(R.id.recyclerView);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads only the rows attached to the RecyclerView, which covers the few entries setUp
        // makes.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.fileName)).getText().toString());
        return names;
    }

    /** Opens Internal Storage, then the folder of that name */
    private void open(RecyclerView list, String name) {
        // At the root, row 0 is Internal Storage; the second click finds the folder by its name
        // among the rows then shown.
        list.getChildAt(0).performClick();
        list.getChildAt(names(list).indexOf(name)).performClick();
    }

    private Intent result() {
        // The chooser must have set RESULT_OK and called finish before its result intent is read.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
        return shadowOf(chooser).getResultIntent();
    }

    @Test
    public void rootsListInternalStorageAndAFolderListsItsChildren() {
        RecyclerView list = start("selectPath", 19);
        assertEquals("[Internal Storage]", names(list).toString());
        open(list, "Download");
        assertEquals("[a.txt]", names(list).toString());
        // The title shows the path from the root, and back goes up one level rather than closing.
        assertEquals("Internal Storage/Download", chooser.getTitle().toString());
        chooser.onBackPressed();
        assertTrue(names(list).contains("Download"));
    }

    @Test
    public void choosingAFolderAnswersItsUri() {
        open(start("selectPath", 19), "Download");
        chooser.findViewById(R.id.chooseFolder).performClick();
        // The returned URI string is turned back into a File, which must be the Download folder
        // itself.
        assertEquals(download, FileUtils.toFile(FileUtils.fromUriString(chooser, result().getData().toString())));
    }

    /** As the system rebuilds the chooser after a rotation, with its dialogs. */
    private void rotate() {
        // Rebuilds the activity as a configuration change does; the field is refreshed because the
        // old instance is gone.
        controller.recreate();
        chooser = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog newFolder(String name, boolean rotate) {
        chooser.findViewById(R.id.newFolder).performClick();
        ShadowLooper.idleMainLooper();
        // Rotating between opening the dialog and typing checks that the restored dialog still
        // works.
        if (rotate) rotate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtfoldername)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void newFolderIsMadeAndListed() {
        RecyclerView list = start("selectPath", 19);
        open(list, "Download");
        newFolder("New", false);
        assertTrue(new File(download, "New").isDirectory());
        // The new folder is listed ahead of a.txt.
        assertEquals("[New, a.txt]", names(list).toString());
    }

    @Test
    public void anEmptyFolderNameIsRefused() {
        RecyclerView list = start("selectPath", 19);
        open(list, "Download");
        newFolder("", false);
        assertEquals(chooser.getString(R.string.createFolderPrompt), ShadowToast.getTextOfLatestToast());
        // An empty name creates nothing, and the listing stays as it was.
        assertEquals("[a.txt]", names(list).toString());
        // The dialog re-created after a rotation still answers the chooser
        ShadowToast.reset();
        newFolder("", true);
        assertEquals(chooser.getString(R.string.createFolderPrompt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingAFileAnswersItsUri() {
        RecyclerView list = start("selectFile", 18);
        open(list, "Download");
        // File mode hides the choose-folder button, so a file is picked through its row's details
        // dialog instead. Inside Download the first row is a.txt, whose view is a Toolbar carrying
        // the info action.
        assertFalse(chooser.findViewById(R.id.chooseFolder).isShown());
        ((Toolbar) list.getChildAt(0)).getMenu().performIdentifierAction(R.id.menuInfo, 0);
        ShadowLooper.idleMainLooper();
        rotate();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        // The details dialog survives the rotation; its positive button reads Open and answers
        // with a.txt's URI.
        assertEquals(chooser.getString(R.string.dialogActionOpen), details.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new File(download, "a.txt"), FileUtils.toFile(FileUtils.fromUriString(chooser, result().getData().toString())));
    }
}
