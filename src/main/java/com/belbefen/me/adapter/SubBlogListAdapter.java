/*
 * Binds each BlogList entry to a list_item_sub_blog row. A tap swaps the current HomeActivity
 * fragment for a BlogDetailFragment whose arguments hold "intent" set to "blog", the blog id under
 * "blog" and the getBlogByID value under "user". The list is kept by reference, so the caller's
 * changes show after notify, and a null list counts as zero rows.
 */
package com.belbefen.me.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.BlogDetailFragment;
import com.belbefen.me.model.BlogList;
import com.belbefen.me.ws.Utils;

import java.util.ArrayList;

/**
 * The blogs of one user inside a UserBlogListAdapter row: title, description and time. A tap
 * opens the blog in BlogDetailFragment.
 */
public class SubBlogListAdapter extends RecyclerView.Adapter<SubBlogListAdapter.MyViewHolder> {
    public Context mContext;
    public ArrayList<BlogList> blogLists;

    public SubBlogListAdapter(Context context, ArrayList<BlogList> blogLists) {
        this.mContext = context;
        this.blogLists = blogLists;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sub_blog, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final BlogList blog = blogLists.get(position);
        holder.tvTitle.setText(blog.getBlogTitle());
        // Visibility is set in both branches because the holder may be recycled from a row that
        // hid its description.
        if (TextUtils.isEmpty(blog.getDescription())) {
            holder.tvDescription.setVisibility(View.GONE);
        } else {
            holder.tvDescription.setVisibility(View.VISIBLE);
            holder.tvDescription.setText(blog.getDescription());
        }
        // Utils writes the time text into tvTime directly from the post time.
        Utils.getDatesDifferenceInDays(blog.getPostTime(), holder.tvTime);

        // The listener captures this row's blog, so it is set again on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogDetailFragment blogDetailFragment = new BlogDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("intent", "blog");
                bundle.putSerializable("blog", blog.getBlogId());
                bundle.putSerializable("user", blog.getBlogByID());
                blogDetailFragment.setArguments(bundle);
                HomeActivity.replaceFragment(blogDetailFragment, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder and getItem are never reached with
        // it.
        return blogLists == null ? 0 : blogLists.size();
    }

    public BlogList getItem(int position) {
        return blogLists.get(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvDescription, tvTime;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvTime = itemView.findViewById(R.id.tvTime);
        }
    }
}
