/*
 * Shows vision board images in a RecyclerView. Each row's post image is loaded with Picasso, and
 * the row's progress bar is hidden once the image arrives. Tapping a row reports its position to
 * the fragment through GetItemPosition.onIteamPos.
 */
package com.belbefen.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.fragments.VisionBoardLatestFragment;
import com.belbefen.me.listener.GetItemPosition;
import com.belbefen.me.model.VisionBoard;
import com.belbefen.me.others.PicassoTrustAll;

import java.util.ArrayList;
import java.util.List;

public class VisionBoardAdapter extends RecyclerView.Adapter<VisionBoardAdapter.MyViewHolder> {
    Context mContext;
    ArrayList<VisionBoard> visionBoardList;
    LayoutInflater inflater;
    GetItemPosition getItemPosition;
    private List<VisionBoard> visionBoardFilterList = new ArrayList<>();

    /**
     * The fragment argument is stored as the GetItemPosition callback, so it must implement that
     * interface.
     */
    public VisionBoardAdapter(Context mContext, ArrayList<VisionBoard> visionBoardList, VisionBoardLatestFragment getItemPosition) {
        this.mContext = mContext;
        this.visionBoardList = visionBoardList;
        this.getItemPosition = getItemPosition;
        this.visionBoardFilterList.addAll(visionBoardList);
        // Stable ids are positions, as getItemId shows.
        setHasStableIds(true);
    }


    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_view_image_visionboard, viewGroup, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        VisionBoard visionBoard = this.visionBoardList.get(position);
        try {

            // The progress bar is hidden only in onSuccess; onError leaves it as it is.
            PicassoTrustAll.getInstance(mContext).load(visionBoard.getPostImage())
                    .into(holder.ivImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The position captured at bind time is passed to the listener unchanged.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getItemPosition.onIteamPos(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return this.visionBoardList.size();
    }


    /**
     * Holds the image view and the progress bar that covers it until the image loads.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivImage;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);
            progressBar = view.findViewById(R.id.progressBar);

        }
    }

    /**
     * Returns the entry at that position in the list given to the constructor.
     */
    public VisionBoard getItem(int position) {
        return visionBoardList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
