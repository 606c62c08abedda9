/*
 * Lists stores with name, description, address and image in a RecyclerView and filters them by
 * name or address through Android's Filter. The filter builds a new list off the UI thread and
 * publishResults swaps the displayed list reference, so neither list is ever changed. Tapping the
 * address opens the Maps app at the store's coordinates, and tapping the image opens the store's
 * web link in a browser.
 */
package com.belbefen.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.model.Stores;
import com.belbefen.me.others.PicassoTrustAll;

import java.util.ArrayList;
import java.util.Locale;

public class StoresAdapter extends RecyclerView.Adapter<StoresAdapter.MyViewHolder> implements Filterable {
    /**
     * myStoresList is what the rows show; myStoresFilterList is the full set that every search
     * starts from.
     */
    ArrayList<Stores> myStoresList, myStoresFilterList = new ArrayList<>();
    Context mContext;

    public StoresAdapter(Context mContext, ArrayList<Stores> myStoresList) {
        this.mContext = mContext;
        this.myStoresList = myStoresList;
        // Both fields start as the same list object; filtering only reassigns myStoresList, so the
        // full set stays intact.
        this.myStoresFilterList = myStoresList;
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_stores, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Stores stores = myStoresList.get(position);
        holder.txtName.setText(stores.getName());
        holder.txtDesc.setText(stores.getStoreDescritption());
        holder.txtLocation.setText(stores.getStoreAddress());
        try {
            // No placeholder is set and both callbacks do nothing, so a failed load leaves the
            // image view empty.
            PicassoTrustAll.getInstance(mContext).load(stores.getImage()).into(holder.ivImage, new com.squareup.picasso.Callback() {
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
        holder.txtLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a geo URI from the store's latitude and longitude at zoom level 10, with
                // the encoded address as the search query, so the map centres on the coordinates
                // and labels the address.
                Uri gmmIntentUri = Uri.parse("geo:" + stores.getStoreLatitude() + "," + stores.getStoreLongitude() + "?z=10&q=" + Uri.encode(stores.getStoreAddress()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limits the intent to the Google Maps package; resolveActivity returns null when
                // that app is not installed, and the tap then does nothing.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(mapIntent);
                }
            }
        });

        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stores.getStoreWebLink() != null) {
                    String url = stores.getStoreWebLink().contains("http") ? stores.getStoreWebLink() : "http://" + stores.getStoreWebLink();
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }else {
                    // Shown only when the link is null; an empty link still goes through the
                    // browser intent.
                    Toast.makeText(mContext, "Web Link Not Available...!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return myStoresList.size();
    }

    public Stores getItem(int position) {
        return myStoresList.get(position);
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is on name or address, lowercased; for example " Main " becomes "main"
                // and matches a store at "12 Main St".
                String charString = charSequence.toString();
                // Runs off the UI thread, so myStoresList is left to publishResults.
                ArrayList<Stores> result;
                if (charString.isEmpty()) {
                    // An empty query returns the full set itself, putting every store back on
                    // screen.
                    result = myStoresFilterList;
                } else {
                    ArrayList<Stores> filteredList = new ArrayList<>();
                    charString = charString.toLowerCase().trim();

                    for (Stores row : myStoresFilterList) {
                        String name = row.getName();
                        String address = row.getStoreAddress();

                        // Both name and address are dereferenced, so every store needs non-null
                        // values for these fields.
                        if (name.toLowerCase(Locale.getDefault()).contains(charString) || address.toLowerCase(Locale.getDefault()).contains(charString)) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread, so the displayed list is replaced here and the redraw
                // follows right away.
                myStoresList = (ArrayList<Stores>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDesc, txtName, txtLocation;
        public ImageView ivImage;


        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtDesc = view.findViewById(R.id.txtDesc);
            txtLocation = view.findViewById(R.id.txtLocation);
            ivImage = view.findViewById(R.id.ivImage);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids follow places in the current filtered list.
        return position;
    }
}
