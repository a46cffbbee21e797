/*
 * Shared base for the filter-editing dialogs. A subclass inflates its layout through setLayoutById
 * or passes a view to setRootView. That view is stored as the one getView returns, and the invert
 * checkbox inside it is wired up. Toggling that checkbox goes through onCheckedChanged to the
 * subclass's updateInvertLabel, so each dialog can supply its own label. Subclasses keep the
 * listener through setListener and call it when the user saves. The root view must be set before
 * getInvertCheckBox is used.
 */
package com.ralvoto.autofileorganise.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.model.Profile;

/**
 * This is the base class for the different filter dialogs. To load a custom layout into the
 * dialog, the {@link #setRootView(View)} method must be called with the appropriate view.
 */
public abstract class BaseFilterDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
    private View rootView;
    /**
     * Called once when the root view is set, with the checkbox's current state, and again on each
     * toggle; subclasses set the checkbox text here.
     */
    protected abstract void updateInvertLabel(Boolean isChecked);
    private AppCompatCheckBox invertCheckBox;


    private FilterSettingsListener listener;
    /**
     * Looks the id up in the root view once one is set, otherwise in the hosting activity's view
     * hierarchy.
     */
    public void hideViewById(Integer id) {
        hideView(getView() != null ? getView().findViewById(id) : getActivity().findViewById(id));
    }
    public FilterSettingsListener getListener() {
        return listener;
    }
    public AppCompatCheckBox getInvertCheckBox() {
        return invertCheckBox;
    }
    public void showViewById(Integer id) {
        showView(getView() != null ? getView().findViewById(id) : getActivity().findViewById(id));
    }
    public void setRootView(View rootView) {
        this.rootView = rootView;
        setupInvertCheckBox();
    }
    protected void setListener(FilterSettingsListener listener) {
        this.listener = listener;
    }
    /**
     * The layout must contain a view with id cbInvertFilter, because installing the root view
     * immediately looks it up and attaches the listener.
     */
    public void setLayoutById(int id) {
        setRootView(AppUtils.inflate(getActivity(), id));
    }

    public void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only the invert checkbox is handled here; other buttons sharing this listener are
        // ignored.
        if (compoundButton.getId() != R.id.cbInvertFilter) {
            return;
        }

        updateInvertLabel(checked);
    }

    private void setupInvertCheckBox() {
        // The listener is attached before the initial label is applied, so the label matches both
        // now and after every later toggle.
        invertCheckBox = rootView.findViewById(R.id.cbInvertFilter);
        invertCheckBox.setOnCheckedChangeListener(this);
        updateInvertLabel(invertCheckBox.isChecked());
    }

    /**
     * Returns the view built by setRootView, not the fragment's own view, so this is null until a
     * layout is set; the dialogs hand this view to their AlertDialog.
     */
    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Each dialog in this package mutates the Profile it was given and passes that same object
     * back through this callback.
     */
    public interface FilterSettingsListener {
        /**
         * Called when the user saves the changes made in a filter dialog.
         */
        void onFilterChanged(Profile filterSettings);
    }

}
