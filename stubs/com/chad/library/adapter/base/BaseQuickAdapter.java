// Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served by the Maven registry): only the members this app calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A RecyclerView adapter over a list of items. Data rows are inflated from the layout id given to
 * the constructor (or made by onCreateDefViewHolder) and bound by convert. Footer views sit in one
 * extra row after the data rows. Positions passed to the click listeners, getItem and the data
 * methods are indexes into the data list; getViewByPosition takes an adapter position, which is the
 * data index plus getHeaderLayoutCount().
 */
public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    /** View type of the load-more row. This stand-in has no load-more module, so it never uses it. */
    public static final int LOAD_MORE_VIEW = 0x10000002;

    /** View type of the row holding the footer views. */
    private static final int FOOTER_VIEW = 0x10000003;

    private final int layoutResId;
    private List<T> data;
    private final Set<Integer> childClickViewIds = new LinkedHashSet<>();
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private LinearLayout footerLayout;
    private RecyclerView recyclerView;
    private Class<?> holderClass;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /**
     * The list is used as the adapter's data as it is (not copied); null starts with an empty list.
     */
    public BaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** Binds one data row. */
    protected abstract void convert(@NonNull VH holder, T item);

    /**
     * View type of the data row at the given data index. All rows share one type unless a subclass
     * overrides this.
     */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** Creates the holder of a data row: by default the constructor's layout, inflated. */
    @NonNull
    protected VH onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return createHolder(view);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == FOOTER_VIEW) {
            // A view can have one parent only; a footer row made earlier gives its layout up.
            ViewParent oldParent = footerLayout.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(footerLayout);
            }
            return createHolder(footerLayout);
        }
        VH holder = onCreateDefViewHolder(parent, viewType);
        bindClickListeners(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (holder.getItemViewType() == FOOTER_VIEW) {
            return;
        }
        convert(holder, getItem(position - getHeaderLayoutCount()));
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + data.size() + (footerLayout != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int dataPosition = position - getHeaderLayoutCount();
        if (dataPosition >= data.size()) {
            return FOOTER_VIEW;
        }
        return getDefItemViewType(dataPosition);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /** Context of the RecyclerView the adapter is attached to. */
    @NonNull
    public Context getContext() {
        if (recyclerView == null) {
            throw new IllegalStateException("The adapter is not attached to a RecyclerView");
        }
        return recyclerView.getContext();
    }

    /**
     * This stand-in has no load-more module, so this always throws IllegalStateException.
     */
    @NonNull
    public Object getLoadMoreModule() {
        throw new IllegalStateException("This adapter has no load-more module");
    }

    /**
     * Number of header rows before the data rows. This stand-in has no way to add header views
     * (the app adds none), so there are none.
     */
    public int getHeaderLayoutCount() {
        return 0;
    }

    /**
     * Adds a view at the end of the footer row, which follows the last data row. The footer views
     * are stacked vertically.
     */
    public void addFooterView(@NonNull View view) {
        boolean firstFooter = footerLayout == null;
        if (firstFooter) {
            footerLayout = new LinearLayout(view.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerLayout.addView(view);
        if (firstFooter) {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /** Registers child view ids whose taps go to the OnItemChildClickListener. */
    public void addChildClickViewIds(int... viewIds) {
        for (int viewId : viewIds) {
            childClickViewIds.add(viewId);
        }
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    /** The adapter's data list itself; changes made to it directly need a notify call. */
    @NonNull
    public List<T> getData() {
        return data;
    }

    /**
     * Replaces the data with a copy of the given items (null means none) and refreshes all rows.
     * Passing the adapter's own data list keeps it and only refreshes.
     */
    public void setList(@Nullable Collection<? extends T> list) {
        if (list != data) {
            data = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        }
        notifyDataSetChanged();
    }

    /** Replaces the item at the given data index. */
    public void setData(int index, T item) {
        data.set(index, item);
        notifyItemChanged(index + getHeaderLayoutCount());
    }

    public void addData(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1 + getHeaderLayoutCount());
    }

    public void addData(int position, T item) {
        data.add(position, item);
        notifyItemInserted(position + getHeaderLayoutCount());
    }

    public void addData(@NonNull Collection<? extends T> items) {
        int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start + getHeaderLayoutCount(), items.size());
    }

    /** Removes the first item equal to the given one; does nothing when there is none. */
    public void remove(T item) {
        int index = data.indexOf(item);
        if (index == -1) {
            return;
        }
        removeAt(index);
    }

    /**
     * Removes the item at the given data index; does nothing when the index is out of range. As in
     * the library, the rows from there on are rebound, so their positions are fresh.
     */
    public void removeAt(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
        notifyItemRangeChanged(position + getHeaderLayoutCount(), data.size() - position);
    }

    /** Item at the given data index. */
    public T getItem(int position) {
        return data.get(position);
    }

    /** Data index of the first item equal to the given one, or -1. */
    public int getItemPosition(@Nullable T item) {
        if (item == null) {
            return -1;
        }
        return data.indexOf(item);
    }

    /**
     * The view with the given id in the row at the given adapter position, or null when that row
     * is not currently laid out or has no such view.
     */
    @Nullable
    public View getViewByPosition(int position, int viewId) {
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (!(holder instanceof BaseViewHolder)) {
            return null;
        }
        return ((BaseViewHolder) holder).getViewOrNull(viewId);
    }

    private void bindClickListeners(final VH holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = dataPositionOf(holder);
                if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        View.OnClickListener childClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = dataPositionOf(holder);
                if (position != RecyclerView.NO_POSITION && onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(BaseQuickAdapter.this, v, position);
                }
            }
        };
        for (int viewId : childClickViewIds) {
            View child = holder.getViewOrNull(viewId);
            if (child != null) {
                child.setOnClickListener(childClick);
            }
        }
    }

    /** Data index the holder is bound to now, or NO_POSITION. */
    private int dataPositionOf(VH holder) {
        int adapterPosition = holder.getBindingAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        int position = adapterPosition - getHeaderLayoutCount();
        if (position < 0 || position >= data.size()) {
            return RecyclerView.NO_POSITION;
        }
        return position;
    }

    /**
     * Makes a holder of the class given as VH by the subclass declaration (for example
     * BaseQuickAdapter&lt;T, MyHolder&gt;) through its (View) constructor, or a plain BaseViewHolder
     * when VH is not fixed there.
     */
    @SuppressWarnings("unchecked")
    private VH createHolder(View view) {
        if (holderClass == null) {
            holderClass = findHolderClass();
        }
        try {
            Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return (VH) constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClass.getName() + " from a View", e);
        }
    }

    private Class<?> findHolderClass() {
        Class<?> type = getClass();
        while (type != null && type != BaseQuickAdapter.class) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == BaseQuickAdapter.class) {
                Type holderType = ((ParameterizedType) superType).getActualTypeArguments()[1];
                if (holderType instanceof Class) {
                    return (Class<?>) holderType;
                }
                break;
            }
            type = type.getSuperclass();
        }
        return BaseViewHolder.class;
    }
}
