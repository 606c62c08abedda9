/*
 * Shows categories as plain-text rows in a popup list and passes each tap to a listener, with the
 * bound position and the tapped view. Each of the three constructors takes a different fragment
 * type and stores it in the CatagoriesPopupListener field, so that fragment is the object notified
 * of taps. The caller's list is kept by reference and drives both the row count and binding.
 */
package com.belbefen.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.fragments.BlogListFragment;
import com.belbefen.me.fragments.MyClosetFragment;
import com.belbefen.me.fragments.VisionBoardLatestFragment;
import com.belbefen.me.listener.CatagoriesPopupListener;
import com.belbefen.me.model.Categories;

import java.util.ArrayList;
import java.util.List;

public class CatagoryPopupAdapter extends RecyclerView.Adapter<CatagoryPopupAdapter.MyViewHolder> {
    BlogListFragment blogListFragment;
    Context mContext;
    /**
     * Copy of the categories taken once in the constructor; later changes to the caller's list do
     * not reach it.
     */
    private List<Categories> categoryFilterList = new ArrayList<>();
    /**
     * The caller's own list, not a copy, so after changing it the caller must call a notify method
     * for the rows to follow.
     */
    ArrayList<Categories> categoryList;
    LayoutInflater inflater;
    public CatagoriesPopupListener catagoriesPopupListener;

    /**
     * The fragment can be assigned to the CatagoriesPopupListener field only because its type is a
     * CatagoriesPopupListener, which the Java compiler checks.
     */
    public CatagoryPopupAdapter(Context mContext, ArrayList<Categories> categoryList, BlogListFragment catagoriesPopupListener) {
        this.mContext = mContext;
        this.categoryList = categoryList;
        categoryFilterList.addAll(categoryList);
        this.catagoriesPopupListener = catagoriesPopupListener;

        // RecyclerView throws IllegalStateException if stable ids are switched on after the
        // adapter has observers, so this has to happen in the constructor.
        setHasStableIds(true);
    }

    public CatagoryPopupAdapter(Context mContext, ArrayList<Categories> categoryList, MyClosetFragment catagoriesPopupListener) {
        this.mContext = mContext;
        this.categoryList = categoryList;
        categoryFilterList.addAll(categoryList);
        this.catagoriesPopupListener = catagoriesPopupListener;

        setHasStableIds(true);
    }

    public CatagoryPopupAdapter(Context mContext, ArrayList<Categories> categoryList, VisionBoardLatestFragment catagoriesPopupListener) {
        this.mContext = mContext;
        this.categoryList = categoryList;
        categoryFilterList.addAll(categoryList);
        this.catagoriesPopupListener = catagoriesPopupListener;

        setHasStableIds(true);
    }

    @Override
    public CatagoryPopupAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_categories_poup, parent, false);

        return new CatagoryPopupAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CatagoryPopupAdapter.MyViewHolder holder, final int position) {
        final Categories categories = categoryList.get(position);
        holder.tvCategoryName.setText(categories.getCategoryName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position as it was when this row was bound, so after the list
                // changes the rows must be rebound for taps to match the item shown.
                catagoriesPopupListener.onPopupItemClick(position, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public Categories getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position: row 3 has id 3, so an item's id changes if items before it are
        // removed.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCategoryName;
        public ImageView ivImage;
        public ProgressBar progressBar;

        public MyViewHolder(View itemView) {
            super(itemView);

            // The name view is looked up once per inflated row, so binding does not search the
            // view tree again.
            tvCategoryName = itemView.findViewById(R.id.catagoryItem);
        }
    }
}
