/*
 * Shows Notification entries with their message and a date built from the created-date string, and
 * turns a row tap into in-app navigation. Type "6" opens a profile, types "8", "9" and "12" open a
 * feed detail, and type "10" opens a blog detail. Each receives the notification's TypeID in its
 * fragment arguments and is shown through HomeActivity.replaceFragment; any other type does
 * nothing. filters() narrows the caller's list in place to messages containing the text, ignoring
 * case, and restores the construction-time snapshot when the text is empty.
 */
package com.belbefen.me.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.BlogDetailFragment;
import com.belbefen.me.fragments.MyFeedDetailFragment;
import com.belbefen.me.fragments.ProfileFragment;
import com.belbefen.me.model.Notification;
import com.belbefen.me.others.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    /**
     * The caller's list, which filters() edits in place.
     */
    ArrayList<Notification> myNotificationList;
    Context mContext;
    /**
     * Copied once in the constructor, so entries added to the caller's list later are lost at the
     * next filters() call.
     */
    private List<Notification> notificationFilterList = new ArrayList<>();

    public NotificationAdapter(Context mContext, ArrayList<Notification> myNotificationList) {
        this.myNotificationList = myNotificationList;
        this.mContext = mContext;
        notificationFilterList.addAll(myNotificationList);
        setHasStableIds(true);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtNotiDesc,txtDate;
        public MyViewHolder(View view) {
            super(view);
            txtNotiDesc = view.findViewById(R.id.txtNotiDesc);
            txtDate = view.findViewById(R.id.txtDate);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_notification, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Notification notification = myNotificationList.get(position);
        holder.txtNotiDesc.setText(notification.getMessage());
        Date date = null;
        // A new formatter is made for each bind; the created date must match this pattern,
        // otherwise the ParseException is printed and date stays null.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            date = df.parse(notification.getCreatedDate());

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // "dd" pads the day to two digits and "MMMM" gives the full month name, which are joined
        // as "Month dd, yyyy".
        String day = (String) DateFormat.format("dd", date);
        String monthString = (String) DateFormat.format("MMMM", date);
        String year = (String) DateFormat.format("yyyy", date);

        holder.txtDate.setText(monthString + " " + day + ", " + year);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getType() is compared with equals, so a null type would throw here.
                if (notification.getType().equals("6")) {
                    ProfileFragment profileFragment = new ProfileFragment();
                    Bundle args = new Bundle();
                    args.putString("intent", "profile");
                    args.putString("id", notification.getTypeID());
                    profileFragment.setArguments(args);
                    HomeActivity.replaceFragment(profileFragment, false);
                    // Only the profile branch clears the pending App.noti_type and
                    // App.noti_redirect_id values.
                    App.noti_type="";
                    App.noti_redirect_id="";
                } else if (notification.getType().equals("8")) {
                    MyFeedDetailFragment myBlogDetailFragment = new MyFeedDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("intent", "id");
                    // The feed detail reads its target from "id", tagged with the "id" intent;
                    // types 8, 9 and 12 take this same path.
                    args.putSerializable("id", notification.getTypeID());
                    myBlogDetailFragment.setArguments(args);

                    HomeActivity.replaceFragment(myBlogDetailFragment, false);

                } else if (notification.getType().equals("9")) {
                    MyFeedDetailFragment myBlogDetailFragment = new MyFeedDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("intent", "id");
                    args.putSerializable("id", notification.getTypeID());
                    myBlogDetailFragment.setArguments(args);

                    HomeActivity.replaceFragment(myBlogDetailFragment, false);

                } else if (notification.getType().equals("12")) {
                    MyFeedDetailFragment myBlogDetailFragment = new MyFeedDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("intent", "id");
                    args.putSerializable("id", notification.getTypeID());
                    myBlogDetailFragment.setArguments(args);

                    HomeActivity.replaceFragment(myBlogDetailFragment, false);

                } else if (notification.getType().equals("10")) {
                    BlogDetailFragment blogDetailFragment = new BlogDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("intent", "blog");
                    args.putSerializable("blog", notification.getTypeID());
                    // The blog branch also passes the receiver id under "user".
                    args.putSerializable("user", notification.getReceiverId());
                    blogDetailFragment.setArguments(args);
                    HomeActivity.replaceFragment(blogDetailFragment, false);

                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return myNotificationList.size();
    }

    public Notification getItem(int position) {
        return myNotificationList.get(position);
    }

    public void filters(String text) {
        // Both the query and each message are lowercased with the default locale, so the match
        // ignores case.
        text = text.toLowerCase(Locale.getDefault());
        myNotificationList.clear();
        if (text.length() == 0) {
            myNotificationList.addAll(notificationFilterList);
        } else {
            for (Notification s : notificationFilterList) {
                //if message contains
                if (s.getMessage().toLowerCase(Locale.getDefault()).contains(text)) {
                    //add it to our filtered list
                    myNotificationList.add(s);
                }
            }
        }
        notifyDataSetChanged(); //notify recyclerview by changes
    }

    /**
     * The id follows the item (its NotificationId), so it stays when the list is filtered.
     */
    @Override
    public long getItemId(int position) {
        // Relies on NotificationId being non-null; the id follows the item itself, not its row.
        return myNotificationList.get(position).getNotificationId().hashCode();
    }
}
