/*
 * Base for fragments that list files in a RecyclerView with an empty-state view, and a sort key
 * and order chosen from the options menu. The recyclerView and emptyView are looked up in
 * onViewCreated, so their getters return null before then. Subclasses implement refreshList, which
 * runs on every resume and after each sort change; it can read getSortBy and getSortOrder and call
 * setTitleWithCount and updateSubtitle for the action bar. The key and order survive recreation
 * through the saved instance state.
 */
package com.ralvoto.autofileorganise.blacklist;

import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.adapters.PreviewAdapter;
import com.ralvoto.autofileorganise.dialog.FileDetailsDialog;
import com.ralvoto.autofileorganise.ui.BaseFragment;
import com.ralvoto.autofileorganise.operations.FileOperation;

public abstract class SortableFileListFragment extends BaseFragment implements PreviewAdapter.PreviewListener, FileDetailsDialog.FileChosenListener, FileDetailsDialog.PathChosenListener {

    private RecyclerView recyclerView;
    private LinearLayoutCompat emptyView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private SortBy sortBy;
    private SortOrder sortOrder;

    /**
     * Lists start sorted by name in descending order until the menu or saved state changes that.
     */
    public SortableFileListFragment() {
        sortBy = SortBy.name;
        sortOrder = SortOrder.dsc;
    }

    public void setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Builds the title, a space, then the plural fileCount string for size in parentheses, and
     * enables the Up arrow.
     */
    protected void setTitleWithCount(String title, Integer size) {
        String fullTitle = title + AppUtils.space();
        fullTitle += "(";
        fullTitle += AppUtils.getPluralString(getContext(), R.plurals.fileCount, size);
        fullTitle += ")";

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(fullTitle);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        String eventName;

        switch (item.getItemId()) {
            case R.id.sortByName:
                // Changing the sort key records it, logs the event and re-sorts the list, as a
                // change of order does.
                this.sortBy = SortBy.name;
                eventName = "change_sort_to_name";
                break;
            case R.id.sortBySize:
                this.sortBy = SortBy.size;
                eventName = "change_sort_to_size";
                break;
            case R.id.sortByType:
                this.sortBy = SortBy.type;
                eventName = "change_sort_to_type";
                break;
            case R.id.sortByDate:
                this.sortBy = SortBy.date;
                eventName = "change_sort_to_date";
                break;
            case R.id.sortByOrganised:
                this.sortBy = SortBy.dateOrganised;
                eventName = "change_sort_to_date_organised";
                break;
            // Order changes refresh the list but, unlike key changes, log no event.
            case R.id.sortAsc:
                this.sortOrder = SortOrder.asc;
                refreshList();
                return true;
            case R.id.sortDesc:
                this.sortOrder = SortOrder.dsc;
                refreshList();
                return true;
            default:
                // Items not about sorting go to BaseFragment.
                return super.onOptionsItemSelected(item);
        }

        logEvent(eventName);
        refreshList();
        return true;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public LinearLayoutCompat getEmptyView() {
        return emptyView;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public SortBy getSortBy() {
        return sortBy;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * The subtitle reads as the sort-by label, the key title and the order title, joined by
     * spaces.
     */
    protected void updateSubtitle() {
        String subTitle = getString(R.string.menuSortBy);
        subTitle += AppUtils.space();
        // Each key puts its menu title after the "sort by" label.
        switch (getSortBy()) {
            case name:
                subTitle += getString(R.string.menuSortByName);
                break;
            case size:
                subTitle += getString(R.string.menuSortBySize);
                break;
            case type:
                subTitle += getString(R.string.menuSortByType);
                break;
            case date:
                subTitle += getString(R.string.menuSortByDate);
                break;
            case dateOrganised:
                subTitle += getString(R.string.menuSortByOrganised);
                break;
        }
        subTitle += AppUtils.space();
        switch (getSortOrder()) {
            case asc:
                subTitle += getString(R.string.menuSortAsc);
                break;
            case dsc:
                subTitle += getString(R.string.menuSortDesc);
                break;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The historylist layout must contain recyclerView and emptyView, which setupRecyclerView
        // looks up.
        return inflater.inflate(R.layout.historylist, container, false);
    }

    /**
     * Opens the details dialog for the path under "sourcePath", with this fragment as listener, so
     * a chosen file comes back through onFileChosen.
     */
    @Override
    public void onPathChosen(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("sourcePath", path);
        FileDetailsDialog dialog = FileDetailsDialog.newInstance(bundle, this);
        dialog.show(getFragmentManager(), FileDetailsDialog.class.getName());
    }

    @Override
    public void onBlackListRequested(FileOperation operation) {
    }


    @Override
    public void onFileChosen(DocumentFile file) {
        AppUtils.openFile(getContext(), file);
        logEvent("open_file");
    }

    /**
     * Needs getView to be non-null, so it runs only from onViewCreated.
     */
    private void setupRecyclerView() {
        recyclerView = getView().findViewById(R.id.recyclerView);
        emptyView = getView().findViewById(R.id.emptyView);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }

    protected abstract void refreshList();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys are the enum class simple names, and both values are always saved together.
        outState.putSerializable(SortBy.class.getSimpleName(), sortBy);
        outState.putSerializable(SortOrder.class.getSimpleName(), sortOrder);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The order is restored only along with the key, which holds because both are written
        // together. This runs before onResume, so the first refreshList already uses the restored
        // sort.
        if (savedInstanceState != null && savedInstanceState.getSerializable(SortBy.class.getSimpleName()) != null) {
            this.sortBy = (SortBy) savedInstanceState.getSerializable(SortBy.class.getSimpleName());
            this.sortOrder = (SortOrder) savedInstanceState.getSerializable(SortOrder.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Initialisation comes before the subclass reloads its data.
        AppUtils.ensureInitialised(getContext());
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Cleared so the sort label does not stay on the action bar for the next screen.
            actionBar.setSubtitle("");
        }
    }

    public enum SortOrder {
        asc, dsc
    }

    /**
     * dateOrganised is offered by the menu and the subtitle; each subclass's comparator decides
     * how it sorts.
     */
    public enum SortBy {
        name, size, date, type, dateOrganised
    }

}
