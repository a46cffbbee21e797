package com.ralvoto.autofileorganise.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.adapters.FileListAdapter;
import com.ralvoto.autofileorganise.dialog.CreateFolderDialog;
import com.ralvoto.autofileorganise.dialog.FileDetailsDialog;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The app's own chooser where the system has no document picker. Action "selectPath" answers a
 * folder, "selectFile" a file (through its details dialog's Open), as a Uri in the result's data;
 * the extra "paramPath" (a Uri string) names the folder to start in, else the storage roots show.
 */
public class DirectoryChooserActivity extends AppCompatActivity implements FileListAdapter.FileListListener,
        FileDetailsDialog.PathChosenListener, FileDetailsDialog.FileChosenListener,
        CreateFolderDialog.FolderNameListener, View.OnClickListener {

    /** The folder listed; null while the storage roots are listed */
    private File folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directorychooser);
        setSupportActionBar(findViewById(R.id.toolbar));
        ((RecyclerView) findViewById(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.newFolder).setOnClickListener(this);
        findViewById(R.id.chooseFolder).setOnClickListener(this);
        String start = getIntent().getStringExtra("paramPath");
        show(start == null ? null : FileUtils.toFile(FileUtils.fromUriString(this, start)));
    }

    private void show(File folder) {
        this.folder = folder;
        ArrayList<File> files = new ArrayList<>();
        if (folder == null) {
            // The roots carry their display names; the adapter knows them as "/Internal Storage"...
            for (File root : FileUtils.getStorageDirs(this)) files.add(new File(File.separator, root.getPath()));
        } else if (folder.listFiles() != null) {
            files.addAll(Arrays.asList(folder.listFiles()));
            Collections.sort(files);
        }
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(new FileListAdapter(this, files));
        setTitle(folder == null ? getString(R.string.titleChoosePathActivity) : FileUtils.toDisplayPath(this, folder.getPath()));
        findViewById(R.id.newFolder).setVisibility(folder == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.chooseFolder).setVisibility(folder == null || isSelectFile() ? View.GONE : View.VISIBLE);
    }

    private Boolean isSelectFile() {
        return "selectFile".equals(getIntent().getAction());
    }

    private Boolean isRoot(File dir) {
        for (File root : FileUtils.getStorageDirs(this))
            if (new File(FileUtils.toRealPath(this, root.getPath())).equals(dir)) return true;
        return false;
    }

    private void answer(Uri uri) {
        setResult(RESULT_OK, new Intent().setData(uri));
        finish();
    }

    /** A row was opened: the path is a display path */
    @Override
    public void onPathSelected(String path) {
        show(new File(FileUtils.toRealPath(this, path)));
    }

    /** A row's info: the path is a Uri string */
    @Override
    public void onPathChosen(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("sourcePath", path);
        FileDetailsDialog.newInstance(bundle, this).show(getFragmentManager(), FileDetailsDialog.class.getName());
    }

    /** The details dialog's Open: the answer when choosing a file */
    @Override
    public void onFileChosen(DocumentFile file) {
        if (isSelectFile()) answer(file.getUri());
        else AppUtils.openFile(this, file);
    }

    @Override
    public void onNameEntered(String name) {
        if (name.isEmpty()) {
            DialogUtils.showToastByRes(this, R.string.createFolderPrompt);
            return;
        }
        new File(folder, name).mkdir();
        show(folder);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chooseFolder) {
            answer(Uri.fromFile(folder));
        } else {
            Bundle bundle = new Bundle();
            if (isRoot(folder)) bundle.putBoolean(getString(R.string.folderOnRoot), true);
            CreateFolderDialog.newInstance(bundle, this).show(getFragmentManager(), CreateFolderDialog.class.getName());
        }
    }

    /** Back goes up a folder, from a root to the roots, and from the roots out */
    @Override
    public void onBackPressed() {
        if (folder == null) super.onBackPressed();
        else show(isRoot(folder) ? null : folder.getParentFile());
    }
}
