/*
 * Shows blog posts as rows with a title, a description, the post's relative age, an optional image
 * that opens full-screen and zoomable in a dialog, and a nested comment preview through
 * BlogCommentAdapter. The owning fragment acts as the blog listener, as the delete listener and as
 * the mode switch for the nested adapter. The three-dots menu appears only on posts whose author
 * id matches App.user's id, and it reports the blog id and position to onDelete. Tapping a row
 * opens the blog detail screen, and filters narrows the shown list by title using a snapshot taken
 * at construction.
 */
package com.belbefen.me.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jsibbold.zoomage.ZoomageView;
import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.BlogDetailFragment;
import com.belbefen.me.fragments.BlogListFragment;
import com.belbefen.me.listener.BlogListener;
import com.belbefen.me.listener.DeleteBlogListener;
import com.belbefen.me.model.BlogList;
import com.belbefen.me.others.App;
import com.belbefen.me.others.PicassoTrustAll;
import com.belbefen.me.ws.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlogListAdapter extends RecyclerView.Adapter<BlogListAdapter.MyViewHolder> {
    public Context mContext;
    public LayoutInflater inflater;
    public ArrayList<BlogList> blogLists;
    public BlogListener blogListener;
    /**
     * Snapshot of all posts at construction; filters rebuilds blogLists from it, so posts added to
     * the caller's list later are not restored by it.
     */
    public List<BlogList> blogFilterList = new ArrayList<>();
    public BlogListFragment blogListFragment;
    public DeleteBlogListener deleteBlogListener;

    private static final String TAG = "BlogListAdapter";

    /**
     * blogLists stays the caller's list and is edited in place by filters, while blogFilterList
     * gets its own copy of the current posts.
     */
    public BlogListAdapter(Context context, ArrayList<BlogList> blogLists, BlogListFragment blogListener) {

        this.mContext = context;
        this.blogLists = blogLists;
        blogFilterList.addAll(blogLists);
        this.blogListener = blogListener;
        this.blogListFragment = blogListener;
        setHasStableIds(true);
        deleteBlogListener = blogListener;
    }

    @Override
    public BlogListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item__sub_bloag,
                parent, false);
        return new BlogListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BlogListAdapter.MyViewHolder holder, int position) {
        final BlogList blogList = blogLists.get(position);
        // The text view is passed in so the helper can fill in the post's age itself.
        Utils.getDatesDifferenceInDays(blogList.getPostTime(), holder.tvTime);
        holder.tvDescription.setText(blogList.getDescription());
        holder.tv_title.setText(blogList.getBlogTitle());
        // Posts without an image hide the view, and posts with one set it visible again, so
        // recycled rows do not carry over another post's picture.
        if (TextUtils.isEmpty(blogList.getPostImage())) {
            holder.ivImage.setVisibility(View.GONE);
        } else {
            holder.ivImage.setVisibility(View.VISIBLE);
            PicassoTrustAll.getInstance(mContext).load(blogList.getPostImage()).placeholder(R.drawable.no_image).into(holder.ivImage);
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDialog(blogList.getPostImage());
                }
            });
        }
        // Each bind creates a fresh layout manager and nested adapter for this post's comments;
        // passing blogListFragment puts the nested adapter in its two-comment preview mode.
        holder.rvcomment.setLayoutManager(new LinearLayoutManager(mContext));
        holder.rvcomment.setAdapter(new BlogCommentAdapter(mContext, blogList.commentList, blogListFragment));
        // Only the author sees the menu; the ids are compared case-insensitively.
        if (!App.user.getId().equalsIgnoreCase(blogLists.get(position).getBlogByID())) {
            holder.tv_Tdots.setVisibility(View.GONE);
        } else {
            holder.tv_Tdots.setVisibility(View.VISIBLE);
        }

        holder.tv_Tdots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, holder.tv_Tdots);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.delete_menu, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Any item in delete_menu triggers the delete, and the owner receives the
                        // blog id and the position captured when the row was bound.
                        deleteBlogListener.onDelete(blogLists.get(position).getBlogId(), position);
                        return true;
                    }
                });
                //displaying the popup
                popup.show();

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogDetailFragment blogDetailFragment = new BlogDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("intent", "blog");
                // The blog id goes under "blog" and the author id under "user" for the detail
                // screen.
                bundle.putSerializable("blog", getItem(position).getBlogId());
                bundle.putSerializable("user", getItem(position).getBlogByID());

                blogDetailFragment.setArguments(bundle);
                HomeActivity.replaceFragment(blogDetailFragment, false);
            }
        });

    }

    @Override
    public int getItemCount() {
        return blogLists.size();
    }

    public BlogList getItem(int position) {
        return blogLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id that the constructor declares stable.
        return position;
    }

    // filter function
    public void filters(String charText) {
        // Matching is a case-insensitive substring test on the title: the query "rec" keeps "Easy
        // Recipes" and drops "Travel". An empty query restores the full snapshot.
        charText = charText.toLowerCase(Locale.getDefault());
        blogLists.clear();
        if (charText.length() == 0) {
            blogLists.addAll(blogFilterList);
        } else {
            for (BlogList blogListObj : blogFilterList) {
                if (blogListObj.getBlogTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    blogLists.add(blogListObj);
                }
            }
        }
        // Redraws all rows because the list contents were replaced as a whole.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title, tvTime, tvDescription, tv_Tdots;
        public RecyclerView rvcomment;
        public ImageView ivImage;

        public MyViewHolder(View itemView) {
            super(itemView);


            tv_title = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tv_Tdots = itemView.findViewById(R.id.tv_Tdots);
            rvcomment = itemView.findViewById(R.id.rvcomment);
            ivImage = itemView.findViewById(R.id.ivImage);

        }
    }

    private void createDialog(String url) {

        // Copying the current window attributes before changing only the width and height keeps
        // the dialog theme's other settings, and gives a full-width dialog whose height fits the
        // image.
        final Dialog dialogNew = new Dialog(mContext, R.style.ChatDialog);
        dialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNew.setContentView(R.layout.dialog_view_fullimage);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialogNew.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // ZoomageView lets the user pinch-zoom the enlarged image; a load that fails to start is
        // logged and the dialog still opens.
        ZoomageView imgDialog = dialogNew.findViewById(R.id.imgDialog);
        try {
            PicassoTrustAll.getInstance(mContext)
                    .load(url)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .into(imgDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialogNew.show();
    }
}
