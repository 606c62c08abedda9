/*
 * Shows a scrolling list of user blog groups. Each row shows a company name, a poster name, an
 * avatar and a nested list of that user's blog entries through SubBlogListAdapter. blogLists is
 * what is displayed, and blogFilterList is a copy of the starting entries that the filter searches
 * and republishes from. Tapping a row's view link opens a BlogListFragment, and tapping its title
 * opens a ProfileFragment, both through HomeActivity.replaceFragment. After each filter pass the
 * fragment, acting as FilterList, gets the new count before the list is redrawn.
 */
package com.belbefen.me.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.BlogListFragment;
import com.belbefen.me.fragments.ProfileFragment;
import com.belbefen.me.fragments.UsreWiseBlogListFragment;
import com.belbefen.me.listener.BlogListener;
import com.belbefen.me.listener.FilterList;
import com.belbefen.me.model.UserBlog;
import com.belbefen.me.others.PicassoTrustAll;
import com.belbefen.me.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class UserBlogListAdapter extends RecyclerView.Adapter<UserBlogListAdapter.MyViewHolder> implements Filterable {
    public Context mContext;
    /**
     * blogLists starts as the caller's list and is replaced wholesale in publishResults.
     * blogFilterList is a separate ArrayList filled once in the constructor, so entries added to
     * the caller's list later never reach the filter.
     */
    public List<UserBlog> blogLists, blogFilterList = new ArrayList<>();
    public LayoutInflater inflater;
    public BlogListener blogListener;
    /**
     * Overwritten on every bind, so it refers only to the nested adapter of the most recently
     * bound row.
     */
    public SubBlogListAdapter adapter;
    public FilterList filterList;
    public UsreWiseBlogListFragment blogListFragment;
    private static final String TAG = "UserBlogListAdapter";

    /**
     * The one fragment argument serves as click listener, filter-count callback and fragment
     * reference, so it must be both a BlogListener and a FilterList for these assignments to
     * compile.
     */
    public UserBlogListAdapter(Context mContext, ArrayList<UserBlog> blogLists, UsreWiseBlogListFragment blogListener) {
        this.mContext = mContext;
        this.blogLists = blogLists;
        this.blogFilterList.addAll(blogLists);
        this.blogListener = blogListener;
        this.filterList = blogListener;
        this.blogListFragment = blogListener;
        // Ids come from getItemId, which returns the position, so an id follows the slot rather
        // than the entry once the list is filtered.
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item__user_bloag, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final UserBlog blogList = blogLists.get(position);
        holder.tvTitle.setText(Utilities.convertUTF8ToString(blogList.getCompanyName()));
        holder.tvUserName.setText("by " + blogList.getPostedByName());
        // A fresh nested adapter and layout manager are built on each bind, so a recycled row
        // shows the current user's blogArray.
        adapter = new SubBlogListAdapter(mContext, blogList.blogArray);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        holder.rvcomment.setLayoutManager(mLayoutManager);
        holder.rvcomment.setHasFixedSize(true);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        holder.rvcomment.setAdapter(adapter);
        holder.tv_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BlogListFragment blogListFragment = new BlogListFragment();
                Bundle b = new Bundle();
                b.putString("intent", "blog");
                // The user id is looked up at click time with the position captured when the row
                // was bound.
                b.putSerializable("user", getItem(position).getId());
                blogListFragment.setArguments(b);
                HomeActivity.replaceFragment(blogListFragment, false);

            }
        });

        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ProfileFragment profileFragment = new ProfileFragment();
                Bundle b = new Bundle();
                b.putString("intent", "profile");
                // Uses the entry captured at bind time, so the opened profile is the one this row
                // showed.
                b.putString("id", blogList.getId());
                profileFragment.setArguments(b);
                HomeActivity.replaceFragment(profileFragment, false);


            }
        });

        // An empty image URL skips the load; while loading or on failure the avatar drawable is
        // shown.
        if (!TextUtils.isEmpty(blogList.getUserProfileImage())) {
            try {
                PicassoTrustAll.getInstance(mContext).load(blogList.getUserProfileImage())
                        .placeholder(R.drawable.avatar).error(R.drawable.avatar)
                        .into(holder.ivUser, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    public int getItemCount() {
        return blogLists.size();
    }


    /**
     * Caches each inflated row's view lookups, so onBindViewHolder does no findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView ivUser;
        public TextView tvTitle, tvUserName, tvDescription, tv_view;
        public RecyclerView rvcomment;


        public MyViewHolder(View view) {
            super(view);
            ivUser = view.findViewById(R.id.ivUser);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvUserName = view.findViewById(R.id.tvUserName);
            tv_view = view.findViewById(R.id.tv_view);
            tvDescription = view.findViewById(R.id.tvDescription);
            rvcomment = view.findViewById(R.id.rvcomment);
        }
    }

    /**
     * Reads the displayed list, so after filtering, positions refer to the filtered order.
     */
    public UserBlog getItem(int position) {
        return blogLists.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query holds comma-separated parts; the third one selects the mode (ALL, NAME or TC)
                String charString = charSequence.toString();
                // For "ann,yoga,ALL" the parts are ["ann","yoga","ALL"]. In ALL mode an entry
                // matches when its title or description contains "yoga" or its poster name
                // contains "ann". NAME and TC modes test only split[0].
                String[] split = charString.split(",");
                // split drops trailing empty parts; a query left without a third part matches nothing.
                String mode = split.length > 2 ? split[2] : "";
                Log.d(TAG, "filterData>: " + charString);
                // Runs off the UI thread, so blogLists is left to publishResults.
                List<UserBlog> result;
                // An empty query restores the full snapshot without testing any entry.
                if (charString.isEmpty()) {
                    result = blogFilterList;
                } else {
                    List<UserBlog> filteredList = new ArrayList<>();
                    for (UserBlog userPostList : blogFilterList) {
                        // Both sides are lower-cased, so matching ignores case. A mode other than
                        // ALL, NAME or TC adds nothing, leaving the result empty.
                        if (mode.equalsIgnoreCase("ALL")) {
                            if (userPostList.getSearchtittle().toLowerCase().contains(split[1].toLowerCase()) ||
                                    userPostList.getSearchDesc().toLowerCase().contains(split[1].toLowerCase()) ||
                                    userPostList.getPostedByName().toLowerCase().contains(split[0].toLowerCase())) {
                                filteredList.add(userPostList);
                            }
                        } else if (mode.equalsIgnoreCase("NAME")) {
                            if (userPostList.getPostedByName().toLowerCase().contains(split[0].toLowerCase())) {
                                filteredList.add(userPostList);
                            }
                        } else if (mode.equalsIgnoreCase("TC")) {
                            if (userPostList.getSearchtittle().toLowerCase().contains(split[0].toLowerCase()) ||
                                    userPostList.getSearchDesc().toLowerCase().contains(split[0].toLowerCase())) {
                                filteredList.add(userPostList);
                            }
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread. After an empty query this assigns blogFilterList itself,
                // so both fields then hold the same list.
                blogLists = (List<UserBlog>) filterResults.values;
                Log.d(TAG, "publishResultsarray size: " + blogLists.size());
                // The fragment gets the new count before the rows are redrawn.
                filterList.onTotalData(blogLists.size());
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Returns the position as the id, which makes stable ids match positions.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
