/*
 * Keeps three views of the feed. feedList is the caller's live list, allFeeds is a snapshot taken
 * at construction, and shownFeeds holds the rows now on screen. Binding and row taps read
 * shownFeeds. Like and closet taps go through callerIndex, which finds the same object in feedList
 * by identity, so the listener gets the caller's index even while a search is active. The filter
 * builds its result from allFeeds and publishResults swaps it in as shownFeeds. Rows added to the
 * caller's list later are not shown or searched until a new adapter is built.
 */
package com.belbefen.me.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.MyFeedDetailFragment;
import com.belbefen.me.listener.MyFeedsListener;
import com.belbefen.me.model.MyFeeds;
import com.belbefen.me.others.PicassoTrustAll;
import com.belbefen.me.ws.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the feed screens (MyFeedsFragment, PostCategorywiseFragment): image, title, poster, time,
 * like state with the like count, and a closet button. The search filter works on a copy of the
 * list; positions handed to the listener are always indexes into the caller's own list.
 */
public class MyFeedAdapter extends RecyclerView.Adapter<MyFeedAdapter.MyViewHolder> implements Filterable {

    private final Context mContext;
    /**
     * The caller's list: the listener positions index this list.
     */
    private final ArrayList<MyFeeds> feedList;
    /**
     * Copy of the caller's rows taken when the adapter is built; the filter runs over it.
     */
    private final List<MyFeeds> allFeeds = new ArrayList<>();
    /**
     * The rows on screen (all rows, or the filtered ones).
     */
    private List<MyFeeds> shownFeeds = new ArrayList<>();
    private final MyFeedsListener listener;

    public MyFeedAdapter(Context context, ArrayList<MyFeeds> feedList, MyFeedsListener listener) {
        this.mContext = context;
        this.feedList = feedList;
        this.listener = listener;
        // Both copies are taken once here; later changes to feedList do not reach them, while
        // callerIndex still searches the live feedList.
        allFeeds.addAll(feedList);
        shownFeeds.addAll(feedList);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_feed, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // The position indexes shownFeeds, which differs from feedList whenever a filter is
        // active.
        final MyFeeds feed = shownFeeds.get(position);

        holder.tvTitle.setText(feed.getPostTitle());
        holder.tvUserName.setText(feed.getPostedByName());
        // Visibility is set in both branches because a recycled holder may have been hidden by an
        // earlier row.
        if (TextUtils.isEmpty(feed.getDescription())) {
            holder.tvDescription.setVisibility(View.GONE);
        } else {
            holder.tvDescription.setVisibility(View.VISIBLE);
            holder.tvDescription.setText(feed.getDescription());
        }
        // Utils fills tvTime itself from the post time, so no text is set here.
        Utils.getDatesDifferenceInDays(feed.getPostTime(), holder.tvTime);

        // Only the exact string "1" counts as liked; null or any other value shows the empty star.
        boolean liked = "1".equals(feed.getIsLike());
        holder.ivLike.setImageResource(liked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        holder.ivLike.setContentDescription(liked ? "Unlike" : "Like");
        // A null or empty count shows "0".
        holder.tvLikeCount.setText(TextUtils.isEmpty(feed.getTotalLike()) ? "0" : feed.getTotalLike());

        if (TextUtils.isEmpty(feed.getPostImage())) {
            holder.progressBar.setVisibility(View.GONE);
            holder.ivImage.setImageResource(R.drawable.no_image);
        } else {
            // The progress bar is hidden again in both Picasso callbacks and when building the
            // request throws, so it never stays on after a load ends.
            holder.progressBar.setVisibility(View.VISIBLE);
            try {
                PicassoTrustAll.getInstance(mContext).load(feed.getPostImage()).placeholder(R.drawable.no_image)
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
                holder.progressBar.setVisibility(View.GONE);
            }
        }

        holder.llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not captured at bind time, because rows can
                // move after binding. If a filter shows caller items 0 and 2, tapping the second
                // row gives shown position 1 and caller index 2.
                int index = callerIndex(holder.getAdapterPosition());
                // -1 means the row is gone or no longer in the caller's list, so nothing is
                // reported.
                if (index >= 0 && listener != null) {
                    listener.onLikeClick(index);
                }
            }
        });

        holder.tvCloset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = callerIndex(holder.getAdapterPosition());
                if (index >= 0 && listener != null) {
                    listener.onClosetClick(index);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int shown = holder.getAdapterPosition();
                // Checked against the current shownFeeds because publishResults may have replaced
                // it since this row was bound.
                if (shown == RecyclerView.NO_POSITION || shown >= shownFeeds.size()) {
                    return;
                }
                MyFeedDetailFragment myFeedDetailFragment = new MyFeedDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("intent", "id");
                // The detail fragment gets "intent" set to "id" and the post's blog id under "id".
                bundle.putSerializable("id", shownFeeds.get(shown).getBlogId());
                myFeedDetailFragment.setArguments(bundle);
                HomeActivity.replaceFragment(myFeedDetailFragment, false);
            }
        });
    }

    /**
     * Maps a row on screen to the index of the same object in the caller's list, or -1 when the
     * caller's list no longer holds it (for example while it is being reloaded).
     */
    private int callerIndex(int shownPosition) {
        // Rejects NO_POSITION and any index outside the rows on screen before shownFeeds is read.
        if (shownPosition == RecyclerView.NO_POSITION || shownPosition < 0 || shownPosition >= shownFeeds.size()) {
            return -1;
        }
        MyFeeds feed = shownFeeds.get(shownPosition);
        for (int i = 0; i < feedList.size(); i++) {
            // Identity (==) and not equals is used, so only the same object matches; after the
            // caller refills its list with new objects the search returns -1.
            if (feedList.get(i) == feed) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return shownFeeds.size();
    }

    public MyFeeds getItem(int position) {
        return shownFeeds.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // A null query counts as empty; the query is trimmed and lower-cased with the
                // device locale, as the fields are in contains.
                String query = charSequence == null ? "" : charSequence.toString().trim().toLowerCase(Locale.getDefault());
                List<MyFeeds> result = new ArrayList<>();
                if (query.isEmpty()) {
                    // An empty query shows every row of the snapshot again.
                    result.addAll(allFeeds);
                } else {
                    for (MyFeeds feed : allFeeds) {
                        // A row matches if its title, description or poster name holds the query
                        // as a case-insensitive substring: query "Red" becomes "red" and matches
                        // the title "Red Dress".
                        if (contains(feed.getPostTitle(), query)
                                || contains(feed.getDescription(), query)
                                || contains(feed.getPostedByName(), query)) {
                            result.add(feed);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                filterResults.count = result.size();
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // A null result becomes an empty list, so getItemCount never reads null.
                shownFeeds = filterResults.values == null ? new ArrayList<MyFeeds>() : (List<MyFeeds>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String value, String query) {
        // A null field never matches.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(query);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivImage, ivLike;
        public TextView tvTitle, tvUserName, tvTime, tvDescription, tvLikeCount, tvCloset;
        public LinearLayout llLike;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);
            progressBar = view.findViewById(R.id.progressBar);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvUserName = view.findViewById(R.id.tvUserName);
            tvTime = view.findViewById(R.id.tvTime);
            tvDescription = view.findViewById(R.id.tvDescription);
            llLike = view.findViewById(R.id.llLike);
            ivLike = view.findViewById(R.id.ivLike);
            tvLikeCount = view.findViewById(R.id.tvLikeCount);
            tvCloset = view.findViewById(R.id.tvCloset);
        }
    }
}
