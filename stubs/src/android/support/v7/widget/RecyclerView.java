// Stand-in for the support library's RecyclerView (not served): a vertical LinearLayout that holds one real child view per adapter item and scrolls by dragging.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RecyclerView extends LinearLayout {

    private Adapter adapter;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private int contentHeight;
    private float lastY;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Rows are rebuilt from the new adapter at once. */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.view = null;
        this.adapter = adapter;
        if (adapter != null) adapter.view = this;
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Only vertical linear lists are laid out, so the manager carries nothing. */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    public void setHasFixedSize(boolean fixed) {
    }

    void rebuild() {
        removeAllViews();
        holders.clear();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) insert(i);
    }

    /** Adds a row for the item at position (clamped to the rows held), up to the adapter's count. */
    @SuppressWarnings("unchecked")
    void insert(int position) {
        if (holders.size() >= adapter.getItemCount()) return;
        int at = Math.max(0, Math.min(position, holders.size()));
        // viewType is always 0 here; the library passes getItemViewType(position), which adapters
        // may override.
        ViewHolder holder = adapter.onCreateViewHolder(this, 0);
        holder.owner = this;
        holders.add(at, holder);
        addView(holder.itemView, at);
        adapter.onBindViewHolder(holder, at);
    }

    void remove(int position) {
        if (position < 0 || position >= holders.size()) return;
        holders.remove(position).owner = null;
        removeViewAt(position);
    }

    @SuppressWarnings("unchecked")
    void rebind(int start, int count) {
        for (int i = Math.max(0, start); i < start + count && i < holders.size() && i < adapter.getItemCount(); i++)
            adapter.onBindViewHolder(holders.get(i), i);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Rows keep their full height; the view takes what its parent allows and scrolls the rest.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), resolveSize(contentHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollBy(0, 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Scrolling is clamped to the rows here; the library's scrollTo does nothing but log that
        // absolute scrolling is unsupported.
        super.scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = e.getY();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(e.getY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) scrollBy(0, (int) (lastY - e.getY()));
        lastY = e.getY();
        return true;
    }

    /** Supplies the rows: their count, a new holder for a row, and the binding of a row to its holder. */
    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView view;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyItemInserted(int position) {
            if (view != null) view.insert(position);
        }

        public final void notifyItemRemoved(int position) {
            if (view != null) view.remove(position);
        }

        public final void notifyItemRangeChanged(int start, int count) {
            if (view != null) view.rebind(start, count);
        }

        public final void notifyDataSetChanged() {
            if (view != null) view.rebuild();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        RecyclerView owner;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The row's current index, or -1 once it left the list. */
        public final int getAdapterPosition() {
            return owner == null ? -1 : owner.holders.indexOf(this);
        }
    }

    public abstract static class LayoutManager {
    }
}
