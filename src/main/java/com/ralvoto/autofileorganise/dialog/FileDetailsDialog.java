/*
 * Shows a read-only summary of one document-provider file or folder in an alert dialog and lets
 * the caller open it. onCreate resolves the "sourcePath" argument into a DocumentFile and logs an
 * analytics event. onCreateDialog then inflates the layout, fills it through populateDetails, and
 * adds an Open button only when isOpenable passes. Because getView is overridden to return the
 * inflated layout, the field lookups work while the dialog is still being built. The icon is
 * resolved on a background AsyncTask and set later, while each text field is filled at once on the
 * calling thread.
 */
package com.ralvoto.autofileorganise.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.PrefsHelper;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.filters.FileTypeFilter;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.File;

public final class FileDetailsDialog extends android.support.v4.app.DialogFragment {

  /**
   * Receives the file when Open is pressed; set by newInstance, or looked up again in
   * onCreateDialog after re-creation.
   */
  private FileChosenListener listener;

  /**
   * Set by createDetailsView and returned by getView, so it stays null until onCreateDialog runs.
   */
  private View detailsView;

  /**
   * Resolved in onCreate from the sourcePath argument and read by every later step.
   */
  private DocumentFile fileInfo;

  /**
   * The bundle must carry the file's URI string under the key "sourcePath", which onCreate reads.
   */
  public static FileDetailsDialog newInstance(Bundle sourcePathBundle, FileChosenListener listener) {
    FileDetailsDialog dialog = new FileDetailsDialog();
    dialog.setArguments(sourcePathBundle);
    dialog.listener = listener;
    // A fragment listener is kept as the target fragment, so a re-created dialog finds it again.
    if (listener instanceof android.app.Fragment) dialog.setTargetFragment((android.app.Fragment) listener, 0);
    return dialog;
  }

  private Boolean isOpenable(DocumentFile fileInfo) {
    File cacheDir = getContext().getExternalCacheDir();

    // Usable cache space must exceed 1.5 times the file size, so a 10 MB file needs more than 15
    // MB free; folders, unreadable files and zero-length files all fail.
    return (cacheDir != null
        && cacheDir.exists()
        && cacheDir.canWrite()
        && cacheDir.getUsableSpace() > (fileInfo.length() * 1.5)
        && fileInfo.exists()
        && fileInfo.canRead()
        && fileInfo.isFile()
        && fileInfo.length() > 0);
  }

  private View createDetailsView() {
    detailsView = AppUtils.inflate(getContext(), R.layout.file_details);
    populateDetails();
    return detailsView;
  }

  private void populateDetails() {
    // The icon lookup runs off the main thread and showIcon applies it later, so it must check
    // that the view still exists.
    new AsyncTask<DocumentFile, Void, Integer>() {

      protected Integer getIcon(DocumentFile[] files) {
        return FileTypeFilter.getFileIcon(getContext(), files[0]);
      }

      protected void showIcon(Integer result) {
        super.onPostExecute(result);

        //prevent NPE when task finishes after view is destroyed
        if (getView() != null) {
          AppCompatImageView imageView = getView().findViewById(R.id.appCompactImageViewIcon);
          if (imageView != null) {
            imageView.setImageResource(result);
          }
        }
      }

      @Override
      protected Integer doInBackground(DocumentFile[] files) {
        return getIcon(files);
      }

      @Override
      protected void onPostExecute(Integer result) {
        showIcon(result);
      }
    }.execute(fileInfo);

    ((AppCompatTextView) getView().findViewById(R.id.appCompactTextViewName)).setText(fileInfo.getName());
    ((AppCompatTextView) getView().findViewById(R.id.appCompactTextViewSize)).setText(fileInfo.isFile() ? FileUtils.formatSize(fileInfo.length()) :
        AppUtils.getPluralString(getContext(), R.plurals.fileCount, fileInfo.listFiles().length));
    ((AppCompatTextView) getView().findViewById(R.id.appCompactTextViewType)).setText(fileInfo.isFile() ? fileInfo.getType() :
        getString(R.string.folder));
    ((AppCompatTextView) getView().findViewById(R.id.appCompactTextViewLocation)).setText(FileUtils.toDisplayPath(getContext(), fileInfo.getUri().toString()));
    ((AppCompatTextView) getView().findViewById(R.id.appCompactTextViewDateModified)).setText(TimeUtils.formatDateTimeMillis(getContext(), fileInfo.lastModified()));

    // For a folder, the size field above shows its child count from listFiles and the type field
    // shows the folder label. The extra text lists read and write access, separated by blank
    // lines.
    AppCompatTextView extraInfo = getView().findViewById(R.id.appCompactTextViewExtra);

    String extraText = getString(R.string.fileDetailsExtraCanRead, String.valueOf(fileInfo.canRead()));
    extraText += "\n\n";
    extraText += getString(R.string.fileDetailsExtraCanWrite, String.valueOf(fileInfo.canWrite()));

    // The hidden flag is added only on KitKat and earlier.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      extraText += "\n\n";
      extraText += getString(R.string.fileDetailsExtraHidden, String.valueOf(FileUtils.isHidden(fileInfo)));
    }
    extraInfo.setText(extraText);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // The argument is a URI string; fromUriString turns it into the DocumentFile used everywhere
    // else.
    String path = getArguments().getString("sourcePath");
    fileInfo = FileUtils.fromUriString(getContext(), path);

    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    // Collection follows the analytics preference, which counts as on when unset, and it is
    // applied before the event is logged, so a disabled preference also covers this event.
    firebaseAnalytics.setAnalyticsCollectionEnabled(PrefsHelper.getBooleanDefaultTrueByRes(getContext(), R.string.keyAnalytics));
    firebaseAnalytics.logEvent("view_file_details", new Bundle());
  }

  /**
   * Returns the inflated details view so that populateDetails can use getView() while the dialog is
   * still being built, before any fragment view exists.
   */
  @Override
  public View getView() {
    return detailsView;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A dialog the system re-created has no listener: it is the target fragment, else the host.
    if (listener == null) listener = (FileChosenListener) (getTargetFragment() != null ? getTargetFragment() : getActivity());

    // The Open label is empty when isOpenable fails, and AlertDialog does not show a button with
    // an empty label, which leaves only Cancel.
    return new android.support.v7.app.AlertDialog.Builder(getActivity()).setView(createDetailsView())
                                              .setNegativeButton(R.string.dialogActionCancel, null)
                                              .setPositiveButton(isOpenable(fileInfo) ? getString(R.string.dialogActionOpen) : "",
                                                  new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                      listener.onFileChosen(fileInfo);
                                                    }
                                                  }).create();
  }

  /**
   * Implemented by the caller, or by the target fragment or activity that onCreateDialog falls
   * back to.
   */
  public interface FileChosenListener {
    void onFileChosen(DocumentFile fileInfo);
  }

  public interface PathChosenListener {
    void onPathChosen(String path);
  }
}
