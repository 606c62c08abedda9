/*
 * Shows categories as rows with a name and an image loaded by Picasso. A tap stores the category's
 * id and name in static MyConstants fields, then replaces the home screen with a new
 * PostCategorywiseFragment. The filters method rebuilds the caller's list in place from a copy
 * taken at construction, keeping names that contain the search text in any case, and then rebinds
 * every row. Because that list is cleared and refilled, the caller's list object changes with it.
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
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.PostCategorywiseFragment;
import com.belbefen.me.model.Categories;
import com.belbefen.me.others.PicassoTrustAll;
import com.belbefen.me.ws.MyConstants;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.MyViewHolder> {
    Context mContext;
    /**
     * Unfiltered copy taken in the constructor. The filters method always rebuilds from it, so
     * items added to the caller's list later are dropped on the next filter call.
     */
    private List<Categories> categoryFilterList = new ArrayList<>();
    /**
     * Shared with the caller and rewritten by the filters method.
     */
    ArrayList<Categories> categoryList;

    public CategoriesAdapter(Context mContext, ArrayList<Categories> categoryList) {
        this.mContext = mContext;
        this.categoryList = categoryList;
        categoryFilterList.addAll(categoryList);
        setHasStableIds(true);
    }

    @Override
    public CategoriesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_categories, parent, false);

        return new CategoriesAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CategoriesAdapter.MyViewHolder holder, final int position) {
        final Categories categories = categoryList.get(position);
        holder.tvCategoryName.setText(categories.getCategoryName());
        // Any exception raised while building the image request is printed, and the row still
        // shows its name.
        try {
            PicassoTrustAll.getInstance(mContext).load(categories.getCategoryImageUrl()).into(holder.ivImage, new Callback() {
                @Override
                public void onSuccess() {
                    // The spinner is hidden only after the image has loaded into this holder.
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chosen category is left in static fields, set before the fragment swap,
                // rather than passed as fragment arguments.
                MyConstants.categoryId = categories.getCategoryID();
                MyConstants.categoryName = categories.getCategoryName();
                HomeActivity.replaceFragment(new PostCategorywiseFragment(), false);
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

    public void filters(String text) {
        // Both the search text and each name are lowercased with the default locale. For example,
        // with Shoes, Shirts and Bags, "SH" becomes "sh" and keeps Shoes and Shirts, while ""
        // restores all three. A null text throws NullPointerException here.
        text = text.toLowerCase(Locale.getDefault());
        categoryList.clear();

        if (text.length() == 0) {
            categoryList.addAll(categoryFilterList);
        } else {
            for (Categories categories : categoryFilterList) {
                if (categories.getCategoryName().toLowerCase(Locale.getDefault()).contains(text)) {
                    categoryList.add(categories);
                }
            }
        }
        // The size and contents of the list may both change, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it follows the filtered order and not the category.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCategoryName;
        public ImageView ivImage;
        public ProgressBar progressBar;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            ivImage = itemView.findViewById(R.id.ivImage);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
