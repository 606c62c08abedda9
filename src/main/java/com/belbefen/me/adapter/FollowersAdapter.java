/*
 * Binds each Followers entry to a list_item_follower row. Null names and types are replaced by
 * empty text, and the picture falls back to the avatar drawable. A tap swaps the current
 * HomeActivity fragment for a ProfileFragment, with "intent" set to "profile" and "id" set to that
 * follower's Id. The list is kept by reference and not copied, so the caller's changes appear
 * after it notifies the adapter.
 */
package com.belbefen.me.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.ProfileFragment;
import com.belbefen.me.model.Followers;
import com.belbefen.me.others.PicassoTrustAll;

import java.util.ArrayList;

/**
 * Rows of the Followers and Following tabs: picture, full name and user type. A tap opens that
 * user's profile. Reads the model's public fields (the ones JsonParserUniversal fills).
 */
public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.MyViewHolder> {
    Context mContext;
    private ArrayList<Followers> followersList;

    public FollowersAdapter(Context mContext, ArrayList<Followers> followersList) {
        this.mContext = mContext;
        // The list must not be null: getItemCount and getItem call it directly.
        this.followersList = followersList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_follower, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Followers model = followersList.get(position);
        // A null entry resets every view and clears the click listener, since a recycled holder
        // still shows the previous row's values.
        if (model == null) {
            holder.tvName.setText("");
            holder.tvUserType.setText("");
            holder.ivUser.setImageResource(R.drawable.avatar);
            holder.itemView.setOnClickListener(null);
            return;
        }

        // The trim drops the joining space when one name is missing: FirstName "Sam" with LastName
        // null shows "Sam".
        holder.tvName.setText((text(model.FirstName) + " " + text(model.LastName)).trim());
        holder.tvUserType.setText(text(model.RegisterUserTypeByName));

        String image = text(model.UserProfileImage);
        // An empty or null URL shows the avatar at once; for a URL, Picasso shows the avatar while
        // loading and if the load fails.
        if (TextUtils.isEmpty(image)) {
            holder.ivUser.setImageResource(R.drawable.avatar);
        } else {
            try {
                PicassoTrustAll.getInstance(mContext).load(image)
                        .placeholder(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .into(holder.ivUser);
            } catch (Exception e) {
                e.printStackTrace();
                // If building the request throws, the row still gets the avatar and not a stale
                // picture.
                holder.ivUser.setImageResource(R.drawable.avatar);
            }
        }

        // The listener is set again on every bind, so the captured model always matches the row
        // now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileFragment profileFragment = new ProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("intent", "profile");
                bundle.putString("id", model.Id);
                profileFragment.setArguments(bundle);
                HomeActivity.replaceFragment(profileFragment, false);
            }
        });
    }

    /**
     * Turns null into "" so string joins and setText never show "null".
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    @Override
    public int getItemCount() {
        return followersList.size();
    }

    public Followers getItem(int position) {
        return followersList.get(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivUser;
        public TextView tvName, tvUserType;

        public MyViewHolder(View view) {
            super(view);
            ivUser = view.findViewById(R.id.ivUser);
            tvName = view.findViewById(R.id.tvName);
            tvUserType = view.findViewById(R.id.tvUserType);
        }
    }
}
