/*
 * Shows designers as rows with a city, a full name, a user-type label and a profile picture from
 * Picasso, which falls back to an avatar. A tap opens a new ProfileFragment whose arguments carry
 * "profile" under the key "intent" and the designer's id under "id". The filters method rebuilds
 * the caller's list in place from a copy taken at construction, keeping designers whose "first
 * last" name contains the search text in any case. It then rebinds every row.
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
import com.belbefen.me.model.Designer;
import com.belbefen.me.others.PicassoTrustAll;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DesignerAdapter extends RecyclerView.Adapter<DesignerAdapter.MyViewHolder> {
    Context mContext;
    /**
     * Unfiltered copy taken in the constructor; every call to filters rebuilds from it.
     */
    private List<Designer> designerFilterList = new ArrayList<>();
    /**
     * The caller's list, cleared and refilled by the filters method.
     */
    ArrayList<Designer> designerArrayList;

    public DesignerAdapter(Context mContext, ArrayList<Designer> designerArrayList) {
        this.mContext = mContext;
        this.designerArrayList = designerArrayList;
        designerFilterList.addAll(designerArrayList);
        setHasStableIds(true);
    }

    @Override
    public DesignerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_designer, parent, false);

        return new DesignerAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DesignerAdapter.MyViewHolder holder, final int position) {
        final Designer designer = designerArrayList.get(position);
        holder.txtCity.setText(designer.getCityName());
        // Java string concatenation turns a null name part into the text "null", for example "Ann
        // null".
        holder.tvName.setText(designer.getFirstName() + " " + designer.getLastName());
        holder.txtProfetion.setText(designer.getRegisterUserTypeByName());

        try {
            // The avatar appears while loading and on failure; any exception while building the
            // request is printed and the text fields stay bound.
            PicassoTrustAll.getInstance(mContext).load(designer.getUserProfileImage()).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(holder.ivImage, new Callback() {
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


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new fragment is created on every tap. Its arguments are attached before the
                // swap, because Fragment.setArguments is meant to be called before the fragment is
                // added.
                final ProfileFragment profileFragment = new ProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("intent", "profile");
                bundle.putString("id", designer.getId());
                profileFragment.setArguments(bundle);
                HomeActivity.replaceFragment(profileFragment, false);
            }
        });

    }


    public void filters(String text) {
        // The search text is matched against "first last" with the space included. For example,
        // "Ann Lee" matches "n l", "LEE" and "ann", while "" restores the full list. A null text
        // throws NullPointerException.
        text = text.toLowerCase(Locale.getDefault());
        designerArrayList.clear();

        if (text.length() == 0) {
            designerArrayList.addAll(designerFilterList);
        } else {
            for (Designer designer : designerFilterList) {
                String designerName = designer.getFirstName() + " " + designer.getLastName();
                if (designerName.toLowerCase(Locale.getDefault()).contains(text)) {
                    designerArrayList.add(designer);
                }
            }
        }
        // The list can shrink or grow by any amount, so all rows are rebound.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return designerArrayList.size();
    }

    public Designer getItem(int position) {
        return designerArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current, possibly filtered, list, not the designer's id.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView txtProfetion, txtCity;
        public ImageView ivImage;

        public MyViewHolder(View itemView) {
            super(itemView);

            // The row layout's ids txtName and ivProfile are stored as tvName and ivImage, and
            // binding uses those field names.
            tvName = itemView.findViewById(R.id.txtName);
            ivImage = itemView.findViewById(R.id.ivProfile);
            txtProfetion = itemView.findViewById(R.id.txtProfetion);
            txtCity = itemView.findViewById(R.id.txtCity);
        }
    }
}
