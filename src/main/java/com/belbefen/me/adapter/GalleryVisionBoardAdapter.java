/*
 * Shows the vision-board images in the static list GalleryActivityVisionBoard.adapterList as tiles
 * and lets the user pick them. In single-select mode, a tap returns the tapped image's URL to the
 * calling activity as an OK result under "image_path" and finishes that activity. In multi-select
 * mode, taps toggle up to SELECT_MAX items, and a long press returns a single URL the same way.
 * Each new selection appends a slot to MyConstants.selectedImageBytes and starts a thread that
 * downloads the image and stores its JPEG bytes in that slot. rvItemListSelected and
 * MyConstants.selectedImageBytes stay aligned index for index, so every add or remove changes both
 * together.
 */
package com.belbefen.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.GalleryActivityVisionBoard;
import com.belbefen.me.model.VisionBoard;
import com.belbefen.me.utils.ImageDownloaderCache;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.OnLoadMore;
import com.belbefen.me.ws.Utils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class GalleryVisionBoardAdapter extends RecyclerView.Adapter<GalleryVisionBoardAdapter.ViewHolder> {

    private final static String TAG = "GalleryVisionBoardAdapter";
    /**
     * Upper bound on multi-select picks; a tap on an unselected item when six are already picked
     * changes nothing.
     */
    private static final int SELECT_MAX = 6;
    private final OnLoadMore mLoadMoreListener;
    private final Context context;
    public ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
    /**
     * Chooses what a tap does, whether long press is wired and whether selection numbers are
     * drawn.
     */
    private boolean bSelMultiple = false;
    private ImageDownloaderCache imgDownloader;
    /**
     * Selection order matters: an item's index here becomes its on-screen number and matches its
     * slot in MyConstants.selectedImageBytes.
     */
    private ArrayList<VisionBoard> rvItemListSelected = new ArrayList<VisionBoard>();

    /**
     * Uses single-select mode.
     */
    public GalleryVisionBoardAdapter(Context context, ArrayList<VisionBoard> rvItemList, OnLoadMore mLoadMoreListener) {
        this(context, rvItemList, mLoadMoreListener, false);
    }

    /**
     * The context is cast to Activity and AppCompatActivity for results and UI-thread work, so it
     * must be an AppCompatActivity.
     */
    public GalleryVisionBoardAdapter(Context context, ArrayList<VisionBoard> rvItemList,
                                     OnLoadMore mLoadMoreListener, boolean bSelMultiple) {


        this.context = context;
        this.imgDownloader = new ImageDownloaderCache();
        this.mLoadMoreListener = mLoadMoreListener;
        this.bSelMultiple = bSelMultiple;

    }

    private View.OnClickListener ivGalleryItem_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


        }
    };

    /**
     * Attached only in multi-select mode; it skips the toggle logic and returns the pressed tile's
     * URL at once, as a single-select tap would.
     */
    private View.OnLongClickListener ivGalleryItem_OnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {

            {
                // The tag holds the adapter position stored in onBindViewHolder.
                int pos = (int) view.getTag();
                VisionBoard item = GalleryActivityVisionBoard.adapterList.get(pos);
                if (item != null) {
                    Intent iData = new Intent();
                    iData.putExtra("image_path", item.getPostImage());
                    iData.putExtra("isBitmap", "");
                    // The result is set before finish() so the caller receives it.
                    getActivity().setResult(Activity.RESULT_OK, iData);
                    getActivity().finish();

                    return true;
                }

            }
            return false;
        }
    };

    public static Bitmap getBitmapFromURL(String imageUrl) {
        Bitmap bitmap = null;

        Utils.hideProgressDialog();

        return bitmap;
    }

    @Override
    public int getItemCount() {
        // The count comes from the shared static list, so whoever changes that list must also
        // notify this adapter.
        return GalleryActivityVisionBoard.adapterList.size();
    }

    @Override
    public GalleryVisionBoardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_gallery_item_multisel, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = GalleryActivityVisionBoard.adapterList.get(position);
        // Listeners, the position tag and the selection badge are all set only for items with a
        // non-empty image URL.
        if (holder.mItem.getPostImage() != null && !holder.mItem.getPostImage().isEmpty()) {


            Picasso.with(context).load(holder.mItem.getPostImage()).into(holder.ivGalleryItem);

            holder.ivGalleryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        // The position is read from the tag rather than the captured parameter, so
                        // the listener uses the position stored at the latest bind.
                        int pos = (int) v.getTag();
                        VisionBoard item = GalleryActivityVisionBoard.adapterList.get(pos);
                        if (bSelMultiple) {
                            // indexOf relies on VisionBoard equality, and the index found is also
                            // the item's slot in MyConstants.selectedImageBytes.
                            int nIdx = rvItemListSelected.indexOf(item);
                            if (nIdx > -1) {
                                rvItemListSelected.remove(nIdx);
                                // Removing at the same index keeps the two lists aligned; every
                                // later entry in both shifts down by one.
                                MyConstants.selectedImageBytes.remove(nIdx);

                                // Redraws the deselected tile without its border, then redraws
                                // every remaining pick because their numbers may have dropped:
                                // with A, B, C picked and B removed, C goes from 3 to 2.
                                GalleryVisionBoardAdapter.this.notifyItemChanged(pos);
                                for (VisionBoard itm : rvItemListSelected) {
                                    int nIdxItem = GalleryActivityVisionBoard.adapterList.indexOf(itm);
                                    if (nIdxItem > -1)
                                        GalleryVisionBoardAdapter.this.notifyItemChanged(nIdxItem);
                                }
                            } else if (rvItemListSelected.size() < SELECT_MAX) {
                                // The new item takes the last index, so its on-screen number is
                                // the new list size.
                                rvItemListSelected.add(item);
                                // The item's slot, filled on the UI thread when its download
                                // ends; it stays null if the image cannot be read.
                                MyConstants.selectedImageBytes.add(null);

                                // Download the selected image off the UI thread and keep it as JPEG bytes
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        byte[] bytes = null;
                                        try {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Utils.showProgressDialog(context);
                                                }
                                            });


                                            URL url = new URL(item.getPostImage());
                                            // getContent() is cast to an InputStream; decodeStream
                                            // gives null for data it cannot decode, which leaves
                                            // bytes null.
                                            Bitmap bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
                                            if (bitmap != null)
                                                bytes = bitmapToJpegBytes(bitmap);
                                        } catch (IOException e) {
                                            // On a network or read failure bytes stays null, so
                                            // the slot keeps its null.
                                            item.bitmap = null;
                                        }
                                        // A final copy is needed so the UI-thread Runnable can
                                        // capture the result.
                                        final byte[] result = bytes;
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Closes the dialog this thread opened at its start.
                                                Utils.hideProgressDialog();
                                                // The slot is found now, so an item deselected
                                                // meanwhile stores nothing.
                                                int nIdx = rvItemListSelected.indexOf(item);
                                                if (nIdx > -1)
                                                    MyConstants.selectedImageBytes.set(nIdx, result);
                                            }
                                        });
                                    }
                                });
                                thread.start();

                                // Redraws the tapped tile so its border and number appear.
                                notifyItemChanged(pos);
                            }
                        } else {

                            Intent iData = new Intent();

                            // In single-select mode the result is the tapped item's URL.
                            iData.putExtra("image_path", item.getPostImage());
                            iData.putExtra("isBitmap", "");


                            getActivity().setResult(Activity.RESULT_OK, iData);
                            getActivity().finish();
                        }
                    }
                }
            });

            // Long press is only offered in multi-select mode.
            if (bSelMultiple) {
                holder.ivGalleryItem.setOnLongClickListener(ivGalleryItem_OnLongClickListener);
            }

            // The click and long-click listeners read this tag to find their item.
            holder.ivGalleryItem.setTag(position);
            // The border is hidden first so a recycled holder does not keep an earlier item's
            // selection look.
            holder.rlSelectedBorder.setVisibility(View.GONE);
            if (bSelMultiple) {
                int nIdx = rvItemListSelected.indexOf(holder.mItem);
                if (nIdx > -1) {
                    // Numbers are one-based: the item at index 0 shows "1".
                    holder.tvSelNum.setText(String.valueOf(nIdx + 1));
                    holder.rlSelectedBorder.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * The cast throws ClassCastException if the adapter was built with a context that is not an
     * AppCompatActivity.
     */
    public AppCompatActivity getActivity() {
        return (AppCompatActivity) context;


    }

    /**
     * The bitmap's JPEG bytes at quality 100.
     */
    public byte[] bitmapToJpegBytes(Bitmap bitmap){
System.out.println("bitmap==="+bitmap);
ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
        return baos.toByteArray();
    }


    /**
     * Caches the tile's views; mItem is filled in by onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public Bitmap bitmap;
        public final View mView;
        public final ImageView ivGalleryItem;
        public final RelativeLayout rlSelectedBorder;
        public final TextView tvSelNum;
        public VisionBoard mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            ivGalleryItem = view.findViewById(R.id.ivGalleryItem);
            rlSelectedBorder = view.findViewById(R.id.rlSelectedBorder);
            tvSelNum = view.findViewById(R.id.tvSelNum);
        }

        @Override
        public String toString() {
            // Needs mItem, so it should only be called on a bound holder.
            return super.toString() + " '" + mItem.toString() + "'";
        }
    }

}
