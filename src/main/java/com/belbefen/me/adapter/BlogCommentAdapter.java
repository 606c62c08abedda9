/*
 * Binds blog comments into rows that show the commenter's name, a converted timestamp, the decoded
 * comment text and an avatar loaded through Picasso. The constructor used decides the mode. Built
 * for a list fragment, it shows at most two comments, hides the reply icon, and a tap opens the
 * blog's detail screen. Built for a detail fragment, it shows every comment, and a tap opens the
 * full comment thread. The comment list is kept by reference, so the owner must notify the adapter
 * after changing it.
 */
package com.belbefen.me.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.BlogDetailFragment;
import com.belbefen.me.fragments.BlogListFragment;
import com.belbefen.me.fragments.ViewAllCommentFragment;
import com.belbefen.me.listener.BlogListener;
import com.belbefen.me.model.BlogComment;
import com.belbefen.me.others.PicassoTrustAll;
import com.belbefen.me.utils.Utilities;
import com.belbefen.me.ws.Utils;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class BlogCommentAdapter extends RecyclerView.Adapter<BlogCommentAdapter.MyViewHolder> {
    public Context mContext;
    public LayoutInflater inflater;
    public ArrayList<BlogComment> blogLists;
    public BlogListener blogListener;
    public BlogListFragment blogListFragment;
    public BlogDetailFragment blogDetailFragment;

    /**
     * Stores the fragment both as the generic listener and as blogListFragment; a non-null
     * blogListFragment is what switches on the capped preview mode.
     */
    public BlogCommentAdapter(Context context, ArrayList<BlogComment> blogLists, BlogListFragment blogListener) {
        this.mContext = context;
        this.blogLists = blogLists;
        this.blogListener = blogListener;
        this.blogListFragment = blogListener;
        setHasStableIds(true);
    }

    /**
     * Leaves blogListFragment null, which selects the full-list mode with navigation to the
     * comment thread.
     */
    public BlogCommentAdapter(Context context, ArrayList<BlogComment> blogLists, BlogDetailFragment blogListener) {
        this.mContext = context;
        this.blogLists = blogLists;
        this.blogListener = blogListener;
        this.blogDetailFragment = blogListener;
        setHasStableIds(true);

    }

    @Override
    public BlogCommentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bloag_comment, parent, false);
        return new BlogCommentAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BlogCommentAdapter.MyViewHolder holder, int position) {

        final BlogComment comment = blogLists.get(position);
        holder.tvUserName.setText(comment.getPostedByName());
        holder.tvdatetime.setText(Utils.ConvertTime(comment.getTime()));
        holder.tvComment.setText(Utilities.convertUTF8ToString(comment.getComment()));

        // Only a non-empty URL is loaded; an exception thrown while starting the load is logged
        // and the rest of the row still binds.
        if (!TextUtils.isEmpty(comment.getProfileImage())) {
            try {
                PicassoTrustAll.getInstance(mContext)
                        .load(comment.getProfileImage())
                        .placeholder(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .into(holder.ivUser, new Callback() {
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

        if (blogListFragment != null) {
            holder.img_rply.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlogDetailFragment blogDetailFragment = new BlogDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("intent", "blog");
                    // The blog id goes under key "blog" so the detail screen knows which post to
                    // open.
                    bundle.putSerializable("blog", getItem(position).getBlogId());

                    blogDetailFragment.setArguments(bundle);
                    HomeActivity.replaceFragment(blogDetailFragment, false);
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewAllCommentFragment viewAllCommentFragment = new ViewAllCommentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("intent", "blog");
                    // FROM marks the source as BLOG; the blog and comment ids are sent as plain
                    // strings, and the comment id is sent a second time under c_id.
                    bundle.putString("FROM", "BLOG");
                    bundle.putString("BLOGID", comment.getBlogId());
                    bundle.putString("COMMENTID", comment.getBlogCommentId());
                    bundle.putSerializable("c_id", getItem(position).getBlogCommentId());

                    viewAllCommentFragment.setArguments(bundle);
                    HomeActivity.replaceFragment(viewAllCommentFragment, false);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // In preview mode only the first two comments appear: with 5 comments this returns 2, and
        // with 1 it returns 1.
        if (blogListFragment != null) {
            if (blogLists.size() > 2) {
                return 2;
            } else
                return blogLists.size();
        } else
            return blogLists.size();
    }

    public BlogComment getItem(int position) {
        return blogLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The adapter position serves as the item id that the constructors declare stable.
        return position;
    }

    /**
     * Caches the row's views once per inflated layout so binding does not repeat the findViewById
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView ivUser;
        public TextView tvUserName, tvComment, tvdatetime;
        public ProgressBar progressBar;
        public ImageView img_rply;

        public MyViewHolder(View itemView) {
            super(itemView);

            ivUser = itemView.findViewById(R.id.ivUser);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvComment = itemView.findViewById(R.id.tvComment);
            tvdatetime = itemView.findViewById(R.id.tvdatetime);
            progressBar = itemView.findViewById(R.id.progressBar);
            img_rply = itemView.findViewById(R.id.img_rply);
        }
    }


}
