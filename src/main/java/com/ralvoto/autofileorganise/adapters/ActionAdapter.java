/*
 * Supplies a RecyclerView with a fixed menu of five file operations and reports which one the user
 * picks. The constructor builds the list and takes the hosting fragment as the listener. Each row
 * is inflated from taskselectionitem, wrapped in an ActionViewHolder and filled from the item at
 * its position. A tap hands that row's operation to the fragment, and a long press shows the row's
 * summary text as a toast.
 */
package com.ralvoto.autofileorganise.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.operations.OperationType;

import java.util.ArrayList;

public class ActionAdapter extends RecyclerView.Adapter<ActionViewHolder> implements View.OnLongClickListener {

    /**
     * Filled once in the constructor; list order sets each row's position.
     */
    private ArrayList<ActionItem> actions;
    private Context context;

    private ActionListener listener;

    @Override
    public int getItemCount() {
        return actions.size();
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createActionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        bindAction(holder, position);
    }

    /**
     * The fragment must implement ActionListener, or the cast throws ClassCastException.
     */
    public ActionAdapter(android.support.v4.app.Fragment fragment) {
        this.context = fragment.getContext();
        this.listener = (ActionListener) fragment;

        actions = new ArrayList<>();
        // Rows appear as copy, delete, move, sync and sync all, each pairing a summary string
        // resource with its operation's byte code.
        actions.add(new ActionItem(R.string.organiseCopy, OperationType.copy.getCode()));
        actions.add(new ActionItem(R.string.organiseDelete, OperationType.delete.getCode()));
        actions.add(new ActionItem(R.string.organiseMove, OperationType.move.getCode()));
        actions.add(new ActionItem(R.string.organiseSync, OperationType.sync.getCode()));
        actions.add(new ActionItem(R.string.organiseSyncAll, OperationType.sync_All.getCode()));

    }

    public void bindAction(ActionViewHolder holder, int position) {
        ActionItem item = actions.get(position);
        // The stored code is mapped back to its operation, which gives the title, the icon, the
        // view id and the value passed to the listener.
        final OperationType operation = OperationType.fromCode(item.getCode());
        holder.getTitle().setText(AppUtils.formatName(operation.toString()));
        holder.getImage().setImageResource(operation.getIcon());
        holder.getView().setId(operation.getCode());
        holder.getView().setOnLongClickListener(this);
        holder.getSummary().setText(item.getSummaryRes());
        // The click handler captures the operation resolved for this position, so a rebound row
        // reports its new operation.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    listener.onActionSelected(operation);
                                                }
                                            }
        );
    }

    public ActionViewHolder createActionViewHolder(ViewGroup parent, int viewType) {
        View view = AppUtils.inflate(parent.getContext(), R.layout.taskselectionitem, parent);
        return new ActionViewHolder(view);
    }

    public interface ActionListener {

        void onActionSelected(OperationType operation);

    }

    /**
     * Reads the text already bound into the row's summary view, so no item lookup is needed;
     * returning true consumes the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        //show tooltip
        String summary = ((AppCompatTextView) v.findViewById(R.id.summary)).getText().toString();
        DialogUtils.showToast(v.getContext(), summary);
        return true;
    }

    /**
     * Immutable pair of a summary string resource and an operation code.
     */
    private class ActionItem {

        public ActionItem(Integer summaryRes, byte code) {
            this.summaryRes = summaryRes;
            this.code = code;
        }

        private Integer summaryRes;
        private byte code;

        public Integer getSummaryRes() {
            return summaryRes;
        }

        public byte getCode() {
            return code;
        }
    }

}
