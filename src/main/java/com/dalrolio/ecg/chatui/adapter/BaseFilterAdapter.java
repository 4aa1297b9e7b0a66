/*
 * List adapter that shows each item's String.valueOf text in one TextView of an inflated row and
 * filters the items by typed text. The constructors and refreshData copy the items into mObjects.
 * The first filter run snapshots them into mOriginalValues, so each later constraint filters the
 * full set and not the previous result. mLock guards the list swaps between refreshData and
 * performFiltering, which Filter runs on a worker thread.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list adapter of T over one row layout, like ArrayAdapter, whose filter keeps the items that a
 * subclass's isFilterCondition accepts for the typed text.
 */
public abstract class BaseFilterAdapter<T> extends BaseAdapter implements Filterable {
    private final Object mLock = new Object();
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * The TextView in the row layout that shows the item; 0 when the whole row is that TextView.
     */
    protected int mFieldId;
    protected Filter mFilter;
    private final int mResource;
    private List<T> mObjects;
    private List<T> mOriginalValues;

    public BaseFilterAdapter(Context context, int resource) {
        this(context, resource, 0, new ArrayList<T>());
    }

    public BaseFilterAdapter(Context context, int resource, int textViewResourceId) {
        this(context, resource, textViewResourceId, new ArrayList<T>());
    }

    /**
     * Arrays.asList only wraps the array, but the main constructor copies it, so later changes to
     * the array do not reach the adapter.
     */
    public BaseFilterAdapter(Context context, int resource, T[] objects) {
        this(context, resource, 0, Arrays.asList(objects));
    }

    public BaseFilterAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        this(context, resource, textViewResourceId, Arrays.asList(objects));
    }

    public BaseFilterAdapter(Context context, int resource, List<T> objects) {
        this(context, resource, 0, objects);
    }

    public BaseFilterAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mFieldId = textViewResourceId;
        mObjects = new ArrayList<>(objects);
    }

    /**
     * Replaces the items; a running filter starts again from these.
     */
    public void refreshData(List<T> list) {
        synchronized (mLock) {
            // Clearing the snapshot makes the next filter run take its snapshot from these new
            // items instead of the old ones.
            mOriginalValues = null;
            // A null list becomes empty, and the list is copied, so the caller may change its own
            // list afterwards.
            mObjects = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay the same across refreshes or filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }

    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        // A recycled row is reused as it is; otherwise the layout is inflated against parent
        // without attaching it, because the list view attaches the row itself.
        View view = convertView != null ? convertView : mInflater.inflate(resource, parent, false);
        // With mFieldId 0 the row's root view must be a TextView, or the cast fails.
        TextView text = mFieldId == 0 ? (TextView) view : (TextView) view.findViewById(mFieldId);
        text.setText(String.valueOf(getItem(position)));
        return view;
    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily once and then reused, so every call returns the same
        // filter.
        if (mFilter == null) {
            mFilter = new CustomFilter();
        }
        return mFilter;
    }

    /**
     * True when the item stays in the list for the typed constraint.
     */
    protected abstract boolean isFilterCondition(T item, String constraint);

    public class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<T> values;
            synchronized (mLock) {
                // The snapshot is taken only on the first run after construction or refreshData,
                // and it keeps the unfiltered items.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(mObjects);
                }
                // The copy is made under the lock, so isFilterCondition runs on a private list
                // without holding mLock.
                values = new ArrayList<>(mOriginalValues);
            }
            List<T> kept = new ArrayList<>();
            // A null constraint keeps every item, while an empty string still goes through
            // isFilterCondition.
            if (constraint == null) {
                kept.addAll(values);
            } else {
                for (T item : values) {
                    if (isFilterCondition(item, constraint.toString())) {
                        kept.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = kept;
            results.count = kept.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list becomes the shown one, and an empty result invalidates the list
            // instead of only signalling a change.
            mObjects = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
