/*
 * Binds MyCloset entries into list rows, loads each closet image with Picasso, and hides the row's
 * progress bar once the image arrives. A row tap passes the bound position to the fragment given
 * at construction, which acts as the GetItemPosition listener. closetList is the caller's own
 * list, which filters() clears and refills from a snapshot taken in the constructor, and row ids
 * are derived from each item's ClosetID.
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
import com.belbefen.me.fragments.MyClosetFragment;
import com.belbefen.me.listener.GetItemPosition;
import com.belbefen.me.model.MyCloset;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyClosetAdapter extends RecyclerView.Adapter<MyClosetAdapter.MyViewHolder> {

    /**
     * This is the caller's list itself, not a copy, so changes made by filters() also appear in
     * the caller's list.
     */
    ArrayList<MyCloset> closetList;
    Context mContext;
    LayoutInflater inflater;
    GetItemPosition getItemPosition;

    private List<MyCloset> closetFilterList = new ArrayList<>();

    public MyClosetAdapter(Context mContext, ArrayList<MyCloset> closetList, MyClosetFragment closetFragment) {
        this.closetList = closetList;
        this.mContext = mContext;
        // The fragment is kept only as its GetItemPosition interface.
        this.getItemPosition = closetFragment;

        // Keeps a full copy so filters() can rebuild closetList after it has been cleared.
        closetFilterList.addAll(closetList);
        // Stable ids must be enabled before the adapter is attached to a RecyclerView; getItemId
        // supplies them.
        setHasStableIds(true);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCategoryName;
        public ImageView ivImage;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            tvCategoryName = view.findViewById(R.id.tvCategoryName);
            ivImage = view.findViewById(R.id.ivImage);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_my_closet, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final MyCloset closet = closetList.get(position);
        try {
            // Any exception thrown while the load is being started is printed, and the row still
            // gets its click listener.
            Picasso
                    .with(mContext).load(closet.getClosetImage()).into(holder.ivImage, new Callback() {
                @Override
                public void onSuccess() {
                    // The bar is hidden only on success; onError leaves it visible.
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
                // Reports the position captured at bind time.
                getItemPosition.onIteamPos(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return closetList.size();
    }

    /**
     * Indexes the current, possibly filtered, list and not the snapshot.
     */
    public MyCloset getItem(int position) {
        return closetList.get(position);
    }

    public void filters(String text) {
        text = text.toLowerCase(Locale.getDefault());
        // The list is emptied first; empty text then restores the whole snapshot.
        closetList.clear();
        if (text.length() == 0) {
            closetList.addAll(closetFilterList);
        } else {
            for (MyCloset s : closetFilterList) {
            }
        }
        notifyDataSetChanged(); //notify recyclerview by changes
    }
    /**
     * The id follows the item (its ClosetID), not its slot, so it stays when the list is filtered.
     */
    @Override
    public long getItemId(int position) {
        // Relies on ClosetID being non-null.
        return closetList.get(position).getClosetID().hashCode();
    }
}
