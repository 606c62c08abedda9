package com.belbefen.me.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Wraps a spinner adapter and puts a prompt row ("Select Category") in front of its items, so a
 * spinner can show that nothing is chosen yet. Position 0 is the prompt; position i (i > 0) is the
 * wrapped adapter's item i - 1. The prompt is not offered in the drop-down list.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    /**
     * The number of prompt rows. With 3 wrapped items getCount is 4, and position 2 maps to
     * wrapped item 1.
     */
    protected static final int EXTRA = 1;
    protected SpinnerAdapter adapter;
    protected Context context;
    protected int nothingSelectedLayout;
    protected String prompt;
    protected LayoutInflater layoutInflater;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout,
                                         Context context, String prompt) {
        this.adapter = spinnerAdapter;
        this.context = context;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.prompt = prompt;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The prompt row and the wrapped rows are different views, so convertView is not reused.
        if (position == 0) {
            return getNothingSelectedView(parent);
        }
        return adapter.getView(position - EXTRA, null, parent);
    }

    /**
     * The prompt row: the given layout (a TextView root) showing the prompt text.
     */
    protected View getNothingSelectedView(ViewGroup parent) {
        View view = layoutInflater.inflate(nothingSelectedLayout, parent, false);
        TextView textView = null;
        if (view instanceof TextView) {
            textView = (TextView) view;
        } else {
            // Otherwise the prompt goes into the child android.R.id.text1. If neither is a
            // TextView, the layout is returned without text.
            View text = view.findViewById(android.R.id.text1);
            if (text instanceof TextView) {
                textView = (TextView) text;
            }
        }
        if (textView != null) {
            textView.setText(prompt);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The prompt cannot be picked from the list: an empty view takes its place.
            View empty = new View(context);
            empty.setVisibility(View.GONE);
            return empty;
        }
        return adapter.getDropDownView(position - EXTRA, null, parent);
    }

    @Override
    public int getCount() {
        return adapter.getCount() + EXTRA;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 gives null, so callers must treat a null selection as nothing chosen.
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    @Override
    public int getItemViewType(int position) {
        // With a single view type the spinner may pass the prompt view back as convertView, which
        // is why getView never passes convertView on.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The prompt's id is 0 - EXTRA = -1; the other ids come from the wrapped adapter.
        return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Reports only the wrapped items, so with none it is empty even though getCount is 1.
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers sit on the wrapped adapter, so its data changes refresh the spinner.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because position 0 is disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // The prompt row cannot be clicked.
        return position != 0;
    }
}
