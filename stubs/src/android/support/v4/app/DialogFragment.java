// Stand-in for the support library's DialogFragment (not served): a support Fragment that, once added
// without a container, builds its Dialog (onCreateDialog), shows it while started, and removes itself
// from its FragmentManager when the dialog is dismissed.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean gone;

    /**
     * Built with the default theme; the real class passes getTheme().
     */
    public Dialog onCreateDialog(Bundle state) { return new Dialog(getActivity()); }

    public void show(android.app.FragmentManager manager, String tag) {
        gone = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    /** Closes the dialog and removes this fragment. */
    public void dismiss() {
        if (dialog != null) dialog.dismiss(); else onDismiss(null);
    }

    @Override
    public void onDismiss(DialogInterface d) {
        if (!gone && isAdded()) {
            gone = true;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Framework view (not a subclass's getView override), used as content when a subclass builds one.
        View view = super.getView();
        dialog = onCreateDialog(state);
        if (view != null) dialog.setContentView(view);
        dialog.setOwnerActivity(getActivity());
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) dialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            gone = true; // torn down with the fragment: the dismissal must not remove it again
            dialog.dismiss();
            dialog = null;
        }
    }
}
