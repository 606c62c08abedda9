/*
 * Shows closet images in a RecyclerView for picking, one image per row, with a spinner until the
 * image arrives. The adapter works directly on the list the caller passes in, and keeps a private
 * copy of its starting contents. filters clears that shared list and, for an empty query, refills
 * it from the copy, then redraws everything. Because the caller's list is cleared and refilled in
 * place, the caller sees the same contents the adapter shows.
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
import com.belbefen.me.model.MyCloset;
import com.belbefen.me.others.PicassoTrustAll;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectClosetAdapter extends RecyclerView.Adapter<SelectClosetAdapter.MyViewHolder> {
    Context mContext;
    LayoutInflater inflater;
    /**
     * The caller's list, used as the displayed list and emptied and refilled in place by filters.
     */
    ArrayList<MyCloset> closetList;
    /**
     * A one-time copy of the items present at construction, used to restore the list; later
     * additions to the caller's list are not in it.
     */
    private List<MyCloset> closetFilterList = new ArrayList<MyCloset>();


    public SelectClosetAdapter(Context mContext, ArrayList<MyCloset> closetList) {
        this.mContext = mContext;
        this.closetList = closetList;
        // addAll copies the references now, so the clear in filters cannot also wipe this copy.
        this.closetFilterList.addAll(closetList);
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_my_closet, parent, false);
        return new MyViewHolder(v);
    }

    /**
     * Loads the closet image with no placeholder, so the cell stays empty behind the spinner until
     * the image arrives.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final MyCloset model = closetList.get(position);
        try {
            PicassoTrustAll.getInstance(mContext).load(model.getClosetImage())
                    .into(holder.ivImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // The spinner is hidden only on success; on failure it stays visible.
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return closetList.size();
    }

    public MyCloset getItem(int position) {
        return closetList.get(position);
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

    // Filter Class
    public void filters(String charText) {
        // Lowercasing with the default locale makes the empty-or-not check work on the normalised
        // text.
        charText = charText.toLowerCase(Locale.getDefault());
        closetList.clear();
        if (charText.length() == 0) {
            // An empty query shows every item saved at construction, in their original order.
            closetList.addAll(closetFilterList);

        } else {
            for (MyCloset model : closetFilterList) {
            }
        }
        // A full redraw is used because the list contents may change wholesale.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so after filtering, ids follow rows by place rather
        // than by item.
        return position;
    }
}
