// Stand-in for LicensesDialog (de.psdev.licensesdialog, not usable here): shows a raw text resource in a framework AlertDialog.
package a.a.a;

import android.app.AlertDialog;
import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

public class b_2 {
    private final AlertDialog dialog;

    private b_2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /** show */
    public void b() {
        dialog.show();
    }

    public static class a_2 {
        private final Context context;
        private int notices;
        private boolean includeOwnLicense;

        public a_2(Context context) {
            this.context = context;
        }

        /** setNotices: a raw resource holding the notices text. */
        public a_2 a(int rawNotices) { notices = rawNotices; return this; }
        /** setIncludeOwnLicense: adds this dialog library's own notice. */
        public a_2 a(boolean include) { includeOwnLicense = include; return this; }

        /** build */
        public b_2 a() {
            InputStream in = context.getResources().openRawResource(notices);
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            if (includeOwnLicense) text += "\n\nLicensesDialog\nApache License 2.0";
            return new b_2(new AlertDialog.Builder(context).setTitle("Notices").setMessage(text)
                    .setPositiveButton(android.R.string.ok, null).create());
        }
    }
}
