/*
 * Shows a feed of posts in a RecyclerView, reading each row by position from the list handed to
 * the constructor. Binding fills the texts, loads the post image and poster avatar through
 * PicassoTrustAll, and wires three taps. The poster name opens a profile fragment through
 * HomeActivity, the image opens a full-width zoomable dialog, and a three-dots menu forwards a
 * delete request to the PostFragment given at construction. The adapter only reads the list and
 * never removes the post itself, so whoever handles the delete must update the list and notify.
 */
package com.belbefen.me.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.jsibbold.zoomage.ZoomageView;
import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.PostFragment;
import com.belbefen.me.fragments.ProfileFragment;
import com.belbefen.me.listener.DeleteBlogListener;
import com.belbefen.me.model.Post;
import com.belbefen.me.others.App;
import com.belbefen.me.others.PicassoTrustAll;
import com.belbefen.me.utils.Utilities;
import com.belbefen.me.ws.Utils;

import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.MyViewHolder> {
    Context mContext;

    LayoutInflater inflater;
    /**
     * The caller's own list, read by position in every bind, count and id lookup, so changes to it
     * need an adapter notify call to show.
     */
    ArrayList<Post> postList;


    /**
     * Set to the PostFragment passed in, which receives the blog id and row position when the user
     * picks delete.
     */
    public DeleteBlogListener deleteBlogListener;

    public PostAdapter(Context mContext, ArrayList<Post> postList, PostFragment postFragment) {
        this.mContext = mContext;
        this.postList = postList;
        // Stable ids come from getItemId, which hashes each post's blog id, so a post keeps its id
        // when rows around it move.
        setHasStableIds(true);
        this.deleteBlogListener = postFragment;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_post, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Post post = postList.get(position);

        // Holders are recycled, so the spinner is shown again on every bind; both Picasso
        // callbacks hide it, whether the image loads or fails.
        holder.progressBar.setVisibility(View.VISIBLE);

        // The top line shows the poster's user type name and tvTitle shows the poster's name,
        // despite the view names.
        holder.tvUserName.setText(post.getRegisterUserTypeByName());
        holder.tvTitle.setText(post.getPostedByName());
        // The post title is run through the UTF-8 conversion helper before it is shown as the
        // description.
        holder.tvDescription.setText(Utilities.convertUTF8ToString(post.getPostTitle()));

        // Passes the raw post time together with the time view, leaving the relative-date text to
        // the Utils helper.
        Utils.getDatesDifferenceInDays(post.getPostTime(), holder.tvTime);
        try {
            // no_image is shown while loading and again if the load fails, so the image slot is
            // never left blank.
            PicassoTrustAll.getInstance(mContext).load(post.getPostImage()).placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image).into(holder.ivImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the poster's name opens their profile, with the poster id and the "profile" mode
        // passed as fragment arguments.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileFragment profileFragment = new ProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("intent", "profile");
                bundle.putString("id", post.getPostedByID());
                profileFragment.setArguments(bundle);
                HomeActivity.replaceFragment(profileFragment,false);
            }
        });

        // The full-size image is read from the list at tap time using the bound position.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialog(postList.get(position).getPostImage());
            }
        });

        // Only the author of a post may delete it
        if (!App.user.getId().equalsIgnoreCase(postList.get(position).getPostedByID())) {
            // Both branches set visibility because a recycled holder may still carry the other
            // state from an earlier post.
            holder.tv_Tdots.setVisibility(View.GONE);
        } else {
            holder.tv_Tdots.setVisibility(View.VISIBLE);
        }

        holder.tv_Tdots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is anchored to the dots view and built from delete_menu; any item
                // picked in it counts as delete.
                PopupMenu pm = new PopupMenu(mContext, holder.tv_Tdots);
                pm.getMenuInflater().inflate(R.menu.delete_menu, pm.getMenu());
                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Returning true marks the click as handled once the blog id and bound
                        // position have been passed on.
                        deleteBlogListener.onDelete(postList.get(position).getBlogId(), position);

                        return true;
                    }
                });
                pm.show();
            }
        });

        // The avatar uses the same load-with-placeholder pattern but with the avatar drawable, and
        // its callbacks do nothing.
        try {
            PicassoTrustAll.getInstance(mContext).load(post.getProfileImage()).placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar).into(holder.ivUser, new com.squareup.picasso.Callback() {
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


    /**
     * Builds a titleless full-image dialog on each tap; the close icon dismisses it, and the image
     * view supports zoom.
     */
    private void createDialog(String url) {
        final Dialog dialog = new Dialog(mContext, R.style.ChatDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view_fullimage);
        ImageView imgClose = dialog.findViewById(R.id.imgPhotoEditorClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the window's current attributes first means only width and height change while
        // the style's other settings are kept.
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height wraps the content, so the dialog is only as tall as the loaded image and its
        // layout.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        ZoomageView imgDialog = dialog.findViewById(R.id.imgDialog);
        try {
            PicassoTrustAll.getInstance(mContext).load(url).placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image).into(imgDialog, new com.squareup.picasso.Callback() {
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
        // The dialog is shown right away, so the placeholder appears until Picasso finishes
        // loading the URL.
        dialog.show();

    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    public Post getItem(int position) {
        return postList.get(position);
    }

    /**
     * Looks up each row view once when the holder is created, and binds reuse these references.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvDescription, tvUserName, tvTime, tvCommentCount, tv_Tdots;
        public ImageView ivImage, ivCloset;
        public CircularImageView ivUser;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);
            ivUser = view.findViewById(R.id.ivUser);
            tvTitle = view.findViewById(R.id.tvTitle);
            tv_Tdots = view.findViewById(R.id.tv_Tdots);
            tvUserName = view.findViewById(R.id.tvUserName);
            tvTime = view.findViewById(R.id.tvTime);
            tvDescription = view.findViewById(R.id.tvDescription);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the blog id's hash as the row id; getBlogId must be non-null for every post or
        // binding ids throws.
        return postList.get(position).getBlogId().hashCode();
    }
}
