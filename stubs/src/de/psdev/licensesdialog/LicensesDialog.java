// Stand-in for LicensesDialog (served, but not usable here without the support library): shows a raw text resource in a framework AlertDialog.
package de.psdev.licensesdialog;

import android.app.AlertDialog;
import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

public class LicensesDialog {
    private final AlertDialog dialog;

    private LicensesDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private int notices;
        private boolean includeOwnLicense;

        public Builder(Context context) {
            this.context = context;
        }

        /** A raw resource holding the notices text. */
        public Builder setNotices(int rawNotices) { notices = rawNotices; return this; }
        /** Adds this dialog library's own notice. */
        public Builder setIncludeOwnLicense(boolean include) { includeOwnLicense = include; return this; }

        public LicensesDialog build() {
            InputStream in = context.getResources().openRawResource(notices);
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            // Shows the resource as plain text, where LicensesDialog parses it as notices XML and
            // renders HTML.
            String text = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            if (includeOwnLicense) text += "\n\nLicensesDialog\nApache License 2.0";
            return new LicensesDialog(new AlertDialog.Builder(context).setTitle("Notices").setMessage(text)
                    .setPositiveButton(android.R.string.ok, null).create());
        }
    }
}
