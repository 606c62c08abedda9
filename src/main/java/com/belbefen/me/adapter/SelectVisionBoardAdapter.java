/*
 * Shows vision board images in a RecyclerView for picking, reusing the closet list row layout with
 * a spinner per image. The caller's list doubles as the displayed list, while a copy taken at
 * construction keeps the full set. filters clears the shared list, restores it from the copy when
 * the query is empty, then redraws everything. Binding only loads each board's post image; the
 * category text view is looked up but no bind step sets it.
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
import com.belbefen.me.model.VisionBoard;
import com.belbefen.me.others.PicassoTrustAll;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectVisionBoardAdapter extends RecyclerView.Adapter<SelectVisionBoardAdapter.MyViewHolder> {
    Context mContext;
    LayoutInflater inflater;
    /**
     * The caller's own list, shown directly and cleared and refilled in place by filters, so the
     * caller sees the same changes.
     */
    ArrayList<VisionBoard> visionBoardList;
    /**
     * Holds the items present at construction so filters can restore the full set after clearing
     * the shared list.
     */
    private List<VisionBoard> visionBoardFilterList = new ArrayList<VisionBoard>();

    public SelectVisionBoardAdapter(Context mContext, ArrayList<VisionBoard> boardsModels) {
        this.mContext = mContext;
        this.visionBoardList = boardsModels;
        // Copies the references now, so clearing visionBoardList later leaves this backup intact.
        this.visionBoardFilterList.addAll(boardsModels);
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the same row layout as the closet picker, which is why the holder looks for a
        // category name and spinner view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_my_closet, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final VisionBoard model = visionBoardList.get(position);
        try {
            // No placeholder or error image is set, so a failed load leaves the cell empty with
            // the spinner still showing.
            PicassoTrustAll.getInstance(mContext).load(model.getPostImage())
                    .into(holder.ivImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // Hides the spinner once the board image is in place; the error
                            // callback leaves it as is.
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
        return visionBoardList.size();
    }

    public VisionBoard getItem(int position) {
        return visionBoardList.get(position);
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
        // The query is lowercased with the default locale before the empty check.
        charText = charText.toLowerCase(Locale.getDefault());
        visionBoardList.clear();
        if (charText.length() == 0) {
            // An empty query restores every board saved at construction, in original order.
            visionBoardList.addAll(visionBoardFilterList);

        } else {
            for (VisionBoard model : visionBoardFilterList) {
            }
        }
        // A full redraw, since the list may have been emptied and rebuilt.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the row id.
        return position;
    }
}
