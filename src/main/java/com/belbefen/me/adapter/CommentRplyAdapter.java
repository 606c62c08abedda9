/*
 * Binds blog comments to rows that show the poster's name, a formatted time, the decoded comment
 * text and a round profile picture, or a default avatar when there is none. The reply icon is
 * hidden on every row. The ViewAllCommentFragment given to the constructor is stored twice, once
 * as a BlogListener and once under its own type. The comment list is held by reference, so the
 * caller has to notify the adapter after changing it.
 */
package com.belbefen.me.adapter;

import android.content.Context;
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
import com.belbefen.me.fragments.ViewAllCommentFragment;
import com.belbefen.me.listener.BlogListener;
import com.belbefen.me.model.BlogComment;
import com.belbefen.me.others.PicassoTrustAll;
import com.belbefen.me.utils.Utilities;
import com.belbefen.me.ws.Utils;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class CommentRplyAdapter extends RecyclerView.Adapter<CommentRplyAdapter.MyViewHolder> {
    public Context mContext;
    /**
     * The caller's list, read directly for both the count and binding.
     */
    public ArrayList<BlogComment> blogLists;
    public BlogListener blogListener;
    public LayoutInflater inflater;
    public ViewAllCommentFragment blogListFragment;

    public CommentRplyAdapter(Context mContext, ArrayList<BlogComment> blogLists, ViewAllCommentFragment blogListExportListener) {
        this.mContext = mContext;
        this.blogLists = blogLists;
        this.blogListener = blogListExportListener;
        this.blogListFragment = blogListExportListener;
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_bloag_comment, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final BlogComment comment = blogLists.get(position);
        holder.tvUserName.setText(comment.getPostedByName());

        // The raw time from the comment goes through Utils.ConvertTime before it is shown.
        holder.tvchattime.setText(Utils.ConvertTime(comment.getTime()));

        // The stored comment text goes through Utilities.convertUTF8ToString before it is shown.
        holder.tvComment.setText(Utilities.convertUTF8ToString(comment.getComment()));


        // TextUtils.isEmpty is true for both null and "", so both cases go to the avatar branch.
        if (!TextUtils.isEmpty(comment.getProfileImage())) {
            try {
                // The avatar is used both while loading and on failure, so a recycled row never
                // briefly shows the previous comment's picture.
                PicassoTrustAll.getInstance(mContext).load(comment.getProfileImage()).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(holder.ivUser, new Callback() {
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
        } else {
            // Holders are recycled, so a load still running for an earlier comment could finish
            // later and overwrite this row's avatar with another user's image. Cancelling it first
            // prevents that.
            PicassoTrustAll.getInstance(mContext).cancelRequest(holder.ivUser);
            holder.ivUser.setImageResource(R.drawable.avatar);
        }

        // This is set on every bind, so the icon stays hidden whatever state a recycled row was
        // in.
        holder.img_rply.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return blogLists.size();
    }

    public BlogComment getItem(int position) {
        return blogLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when comments before it are added or
        // removed.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUserName;
        public TextView tvComment, tvchattime;
        public CircularImageView ivUser;
        public ProgressBar progressBar;
        public ImageView img_rply;

        public MyViewHolder(View itemView) {
            super(itemView);

            ivUser = itemView.findViewById(R.id.ivUser);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvComment = itemView.findViewById(R.id.tvComment);
            tvchattime = itemView.findViewById(R.id.tvdatetime);
            progressBar = itemView.findViewById(R.id.progressBar);
            img_rply = itemView.findViewById(R.id.img_rply);
        }
    }
}
