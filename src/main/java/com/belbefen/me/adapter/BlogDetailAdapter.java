/*
 * Binds comment details into rows of the shared comment layout, showing the name, converted time,
 * decoded text and a Picasso-loaded avatar. Tapping a row opens the full comment thread with the
 * source marked as FEED. The constructor copies the starting comments into blogFilterList, so
 * filters can rebuild the shown list from that copy. The shown list is the caller's own list and
 * is changed in place.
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
import com.belbefen.me.fragments.ViewAllCommentFragment;
import com.belbefen.me.model.CommentDetail;
import com.belbefen.me.others.PicassoTrustAll;
import com.belbefen.me.utils.Utilities;
import com.belbefen.me.ws.Utils;
import com.squareup.picasso.Callback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlogDetailAdapter extends RecyclerView.Adapter<BlogDetailAdapter.MyViewHolder> {
    /**
     * Rows that are shown; this is the caller's list, so clearing it in filters also empties it
     * for the caller.
     */
    ArrayList<CommentDetail> blogDetailList;

    Context mContext;
    LayoutInflater inflater;
    /**
     * Snapshot taken at construction; filters restores from it, so comments added to the caller's
     * list later are not included.
     */
    private List<CommentDetail> blogFilterList = new ArrayList<>();
    int unicode = 0x1F60A; // emoji unicode

    public BlogDetailAdapter(Context context, ArrayList<CommentDetail> blogDetailList) {
        this.mContext = context;
        this.blogDetailList = blogDetailList;
        blogFilterList.addAll(blogDetailList);
        setHasStableIds(true);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bloag_comment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CommentDetail comment = blogDetailList.get(position);
        holder.tvUserName.setText(comment.getCommentedByName());
        holder.tvChatTime.setText(Utils.ConvertTime(comment.getTime()));
        holder.tvComment.setText(Utilities.convertUTF8ToString(comment.getComment()));

        // Only a non-empty avatar URL is loaded; a load that fails to start is logged and the text
        // fields stay bound.
        if (!TextUtils.isEmpty(comment.getUserProfileImage())) {
            try {
                PicassoTrustAll.getInstance(mContext)
                        .load(comment.getUserProfileImage())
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


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewAllCommentFragment viewAllCommentFragment = new ViewAllCommentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("intent", "blog");
                bundle.putString("FROM", "FEED");
                bundle.putString("BLOGID", comment.getBlogId());
                bundle.putString("COMMENTID", comment.getBlogCommentId());
                // The comment id is sent both as COMMENTID and again under c_id, next to the blog
                // id, for the thread screen.
                bundle.putSerializable("c_id", getItem(position).getBlogCommentId());

                viewAllCommentFragment.setArguments(bundle);
                HomeActivity.replaceFragment(viewAllCommentFragment, false);
            }
        });

    }

    @Override
    public int getItemCount() {
        return blogDetailList.size();
    }

    public CommentDetail getItem(int position) {
        return blogDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id that the constructor declares stable.
        return position;
    }

    /**
     * Turns text whose UTF-8 bytes were read as ISO-8859-1 back into proper text: each char
     * becomes one byte again and the bytes are decoded as UTF-8, so the two chars Ã© become é. A
     * null argument throws NullPointerException.
     */
    public static String convertUTF8ToString(String s) {
        String out = null;
        try {
            out = new String(s.getBytes("ISO-8859-1"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
        return out;
    }

    // filter function
    public void filters(String charText) {
        // The query is lower-cased with the device locale; an empty query restores every comment
        // in the snapshot.
        charText = charText.toLowerCase(Locale.getDefault());
        blogDetailList.clear();
        if (charText.length() == 0) {
            blogDetailList.addAll(blogFilterList);
        } else {
            for (CommentDetail blogListObj : blogFilterList) {
            }
        }

        // Redraws all rows because the list contents were replaced as a whole.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView ivUser;
        public TextView tvUserName, tvComment, tvChatTime;
        public ProgressBar progressBar;
        public ImageView img_rply;

        public MyViewHolder(View itemView) {
            super(itemView);

            ivUser = itemView.findViewById(R.id.ivUser);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvComment = itemView.findViewById(R.id.tvComment);
            // The layout's tvdatetime view is held here as tvChatTime.
            tvChatTime = itemView.findViewById(R.id.tvdatetime);
            progressBar = itemView.findViewById(R.id.progressBar);
            img_rply = itemView.findViewById(R.id.img_rply);
        }
    }

    /**
     * Turns one code point into a String; code points above U+FFFF, such as 0x1F60A, become a
     * two-char surrogate pair.
     */
    public String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

}
