/*
 * Lists trendsetters by full name, user type and city in a RecyclerView, with a local text filter
 * on full names. The caller's list is the displayed list, and a copy taken at construction is the
 * source the filter searches. filters clears the shared list in place, adds back the matches or
 * everything for an empty query, and redraws. Tapping a row opens that person's profile through
 * HomeActivity.
 */
package com.belbefen.me.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.ProfileFragment;
import com.belbefen.me.fragments.TrendsetterFragment;
import com.belbefen.me.model.Trendsetter;
import com.belbefen.me.others.PicassoTrustAll;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TrendsetterAdapter extends RecyclerView.Adapter<TrendsetterAdapter.MyViewHolder> {
    Context mContext;

    LayoutInflater inflater;
    TrendsetterFragment trendsetterFragment;
    /**
     * The caller's list, shown directly and cleared and refilled by filters, so the caller's list
     * changes with every search.
     */
    private List<Trendsetter> trendsettersList;
    /**
     * The full set as it was at construction, used as the search source; items added to the
     * caller's list later are not searched.
     */
    private List<Trendsetter> trendsetterFilterList = new ArrayList<Trendsetter>();

    public TrendsetterAdapter(Context mContext, ArrayList<Trendsetter> models) {
        this.mContext = mContext;
        this.trendsettersList = models;
        // Copies the references now so the clear in filters leaves this search source intact.
        this.trendsetterFilterList.addAll(trendsettersList);
        setHasStableIds(true);
    }

    // Filter Class
    public void filters(String charText) {
        // The query is lowercased with the default locale so matching ignores case.
        charText = charText.toLowerCase(Locale.getDefault());
        trendsettersList.clear();
        if (charText.length() == 0) {
            // An empty query restores the full set in its original order.
            trendsettersList.addAll(trendsetterFilterList);

        } else {
            for (Trendsetter model : trendsetterFilterList) {
                // Matches on "first last" joined by a space; for first name "Ana" and last name
                // "Ray" the text is "ana ray", so the query "a r" matches.
                String fullName = model.getFirstName() + " " + model.getLastName();
                if (fullName.toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    trendsettersList.add(model);
                }
            }
        }
        // A full redraw, since rows may have been removed or restored anywhere.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_designer, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Trendsetter model = trendsettersList.get(position);

        holder.txtCity.setText(model.getCityName());
        // Shows the same "first last" text that the filter searches.
        holder.tvName.setText(model.getFirstName() + " " + model.getLastName());
        holder.txtProfetion.setText(model.getRegisterUserTypeByName());
        try {
            // The avatar drawable covers both loading and failure, so the profile image is never
            // blank.
            PicassoTrustAll.getInstance(mContext).load(model.getUserProfileImage())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(holder.ivImage, new com.squareup.picasso.Callback() {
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

        // The row opens a profile fragment with this trendsetter's id and the "profile" mode as
        // arguments.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileFragment profileFragment = new ProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("intent", "profile");
                bundle.putString("id", model.getId());
                profileFragment.setArguments(bundle);
                HomeActivity.replaceFragment(profileFragment,false);
            }
        });


    }

    @Override
    public int getItemCount() {
        return trendsettersList.size();
    }

    public Trendsetter getItem(int position) {
        return trendsettersList.get(position);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, txtProfetion, txtCity;
        public ImageView ivImage;

        public MyViewHolder(View view) {
            super(view);
            // View ids differ from field names: tvName reads txtName and ivImage reads ivProfile
            // from the row layout.
            tvName = view.findViewById(R.id.txtName);
            ivImage = view.findViewById(R.id.ivProfile);
            txtProfetion = view.findViewById(R.id.txtProfetion);
            txtCity = view.findViewById(R.id.txtCity);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so after filtering ids follow places in the list, not people.
        return position;
    }
}
