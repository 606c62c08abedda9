/*
 * Shows the user's closet items in a three-column grid, fetched from the server and filtered by a
 * category picked in a popup opened from the toolbar title. onPrepareOptionsMenu calls getData,
 * which sends the request through CallRequest with this fragment as listener. onTaskCompleted
 * parses the reply into myClosetList and the shared MyConstants.myClosetList, then rebuilds the
 * grid through setData. Tapping an item opens a dialog that either switches to the look editor or
 * sends a remove request, after which the list is fetched again. Toolbar, menu and edit state live
 * in static fields of HomeActivity, MyConstants and App, which this fragment reads and overwrites.
 */
package com.belbefen.me.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.CatagoryPopupAdapter;
import com.belbefen.me.adapter.MyClosetAdapter;
import com.belbefen.me.listener.CatagoriesPopupListener;
import com.belbefen.me.listener.GetItemPosition;
import com.belbefen.me.model.MyCloset;
import com.belbefen.me.others.App;
import com.belbefen.me.others.Internet;

import com.belbefen.me.utils.VerticalSpacingDecoration;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.JsonParserUniversal;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for three sources: server replies (onTaskCompleted), category taps in the
 * popup (onPopupItemClick) and item taps reported by MyClosetAdapter (onIteamPos).
 */
public class MyClosetFragment extends Fragment implements AsyncTaskListner, CatagoriesPopupListener, GetItemPosition {
    public JsonParserUniversal jParser;
    public TextView txtNoValue;
    View view;
    private RecyclerView rvCloset, rvCatagoryFilter;
    private MyClosetAdapter myClosetAdapter;
    private GridLayoutManager layoutManager;
    private CatagoryPopupAdapter categoriesAdapter;
    private ArrayList<MyCloset> myClosetList = new ArrayList<>();
    private String[] categoryArray = {"Hot", "New", "Chic", "Casual", "Denim", "Sporty", "Party Style"};
    /**
     * Sent as CategoryID with every list request; onPopupItemClick replaces it, and the new value
     * persists for later reloads and for the reload after a removal.
     */
    private String categoryId="";
    /**
     * Replaced on every toolbar click; onPopupItemClick dismisses it, so a category tap can only
     * arrive after the popup has been shown at least once.
     */
    private PopupWindow popup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_closet, container, false);
        // Without this the options-menu callbacks are not called, and onPrepareOptionsMenu is what
        // starts the first fetch.
        setHasOptionsMenu(true);
        bindWidgetReference(view);
        initializeData();


        return view;
    }
    private void initializeData() {
        // Empties the list so a recreated view starts with no items until the new response
        // arrives.
        myClosetList.clear();
        jParser = new JsonParserUniversal();
        // These toolbar views are static and shared with other fragments, so this fragment sets
        // their state and title each time its view is created.
        HomeActivity.ivDown.setVisibility(View.VISIBLE);
        setActionSpinner(getActivity(),view);
        HomeActivity.toolbar.setText("My Closet");
    }
    /**
     * Registers click handlers on the toolbar title and its arrow; each click builds a new
     * category popup from MyConstants.categoriesList.
     */
    private void setActionSpinner(Activity context, View v) {
        HomeActivity.toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the title's screen position so the popup opens over it; a title at (120,
                // 48) gives a popup whose top-left corner is drawn at (120, 48).
                int location[]=new int[2];
                v.getLocationOnScreen(location);
                int x=location[0];
                int y=location[1];
                // rlMain only lends its layout params; the popup layout is not attached to it, so
                // the returned view is the popup content.
                LinearLayout rlMain = context.findViewById(R.id.rlMain);
                //we get instance of the layout inflater
                LayoutInflater inflater=(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

                //Putting our layout ( view ) to the empty view ( it inside the content_main view )
                View view=inflater.inflate(R.layout.popup_action_filter,rlMain,false);//we get view from the layout xml

                popup=new PopupWindow(context);
                popup.setContentView(view);
                popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                // Focusable with a background drawable set, the popup closes on an outside touch
                // or the back key.
                popup.setFocusable(true);
                popup.setBackgroundDrawable(new BitmapDrawable());
                // With NO_GRAVITY, x and y are offsets from the top-left corner of the screen.
                popup.showAtLocation(view,Gravity.NO_GRAVITY,x,y);

                rvCatagoryFilter = view.findViewById(R.id.rvCatagory);
                LinearLayoutManager categoriesLayoutManager = new LinearLayoutManager(getContext());
                rvCatagoryFilter.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                rvCatagoryFilter.setLayoutManager(categoriesLayoutManager);
                // The adapter gets the same MyConstants.categoriesList that onPopupItemClick
                // indexes, plus this fragment as listener, so a tap's position maps straight to a
                // category.
                categoriesAdapter = new CatagoryPopupAdapter(getActivity(), MyConstants.categoriesList, MyClosetFragment.this);
                rvCatagoryFilter.setHasFixedSize(true);

                rvCatagoryFilter.setDrawingCacheEnabled(true);
                rvCatagoryFilter.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                rvCatagoryFilter.setAdapter(categoriesAdapter);
            }
        });

        HomeActivity.ivDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow reuses the title's click handler, so both open the same popup.
                HomeActivity.toolbar.performClick();
            }
        });

    }

    /**
     * Runs whenever the menu is prepared, so the list is fetched again each time the menu is
     * invalidated, not only once; it also resets the shared edit flags. The index calls expect
     * R.menu.home to have at least five items, with only the third left visible.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        HomeActivity.txtSave.setVisibility(View.GONE);
        HomeActivity.ivDown.setVisibility(View.VISIBLE);
        HomeActivity.toolbar.setClickable(true);
        getData();
        MyConstants.editImageUrl = "";
        MyConstants.isFromCreateLook = false;
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(true);
        menu.getItem(3).setVisible(false);
        menu.getItem(4).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items added by the activity or earlier fragments before the home menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.home, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.item_search));
        // The AppCompat id for the EditText inside SearchView, used to set its text colour to
        // black.
        int searchEditId = androidx.appcompat.R.id.search_src_text;
        EditText et = searchView.findViewById(searchEditId);
        et.setTextColor(getResources().getColor(R.color.black));
        View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.item_notification));
        // Stored in a static field so HomeActivity.setupBadge can update this badge.
        HomeActivity.tvNotificationItemCount = actionView.findViewById(R.id.notification_badge);
        FrameLayout notificationLayout = actionView.findViewById(R.id.frameNotification);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationFragment notificationFragment=new NotificationFragment();
                HomeActivity.replaceFragment(notificationFragment,false);
            }
        });
        HomeActivity.setupBadge();
    }
    private void bindWidgetReference(View view) {
        rvCloset = view.findViewById(R.id.rvCloset);
        txtNoValue = view.findViewById(R.id.txtNoValue);
    }

    /**
     * Sends the list request with the current categoryId; the reply comes back in onTaskCompleted
     * under getMyClosetList. Without a connection only an alert is shown and the list stays as it
     * was.
     */
    private void getData()
    {
        Map<String, String> nameValuePairMap = new HashMap<>();
        nameValuePairMap.put("url", MyConstants.BASE_URL + "GetMyClosetList");
        nameValuePairMap.put("header", "");
        nameValuePairMap.put("Auth", App.user.getAuth());
        nameValuePairMap.put("CategoryID", categoryId);
        if (!Internet.isAvailable(getActivity()))
        {
            Internet.showAlertDialog(getActivity(), "Error!", "No Internet Connection", false);
        }
        else
            {
            CallRequest call = new CallRequest(this);
            call.getMyClosetList(nameValuePairMap);
        }
    }
    /**
     * Each call builds a new adapter; the VerticalSpacingDecoration is added to rvCloset only once,
     * so reloading the list keeps the same spacing.
     */
    private void setData() {
        // Three columns, so for example seven items fill rows of 3, 3 and 1.
        layoutManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
        rvCloset.setLayoutManager(layoutManager);
        rvCloset.setHasFixedSize(true);
        if (rvCloset.getItemDecorationCount() == 0) {
            rvCloset.addItemDecoration(new VerticalSpacingDecoration(5));
        }
        // Keeps up to 20 off-screen item views without rebinding them.
        rvCloset.setItemViewCacheSize(20);
        rvCloset.setDrawingCacheEnabled(true);
        rvCloset.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        myClosetAdapter = new MyClosetAdapter(getActivity(), myClosetList, this);
        rvCloset.setAdapter(myClosetAdapter);
        myClosetAdapter.notifyDataSetChanged();
    }
    /**
     * position indexes myClosetList as it stands when the item was tapped; the buttons read the
     * list again when clicked, so it must not have been reloaded in between.
     */
    private void dialogViewImage(final int position) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_view_image);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final ImageView ivImage = dialog.findViewById(R.id.ivImage);
        ImageView close = dialog.findViewById(R.id.close);
        Button ivEdit =dialog.findViewById(R.id.ivEdit);
        Button ivRemove =dialog.findViewById(R.id.btn_Post);
        Button ivDelete =dialog.findViewById(R.id.ivDelete);
        // The dialog layout is shared: here btn_Post acts as Remove and the delete button is
        // hidden.
        ivRemove.setText("Remove");
        ivDelete.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        String postImgUrl = myClosetList.get(position).getPostImage();

        try {
            // The progress bar hides only on success; onError does nothing, so it stays visible
            // when loading fails.
            Picasso.with(getContext()).load(myClosetList.get(position).getClosetImage()).into(ivImage, new Callback() {
                @Override
                public void onSuccess() {
                    //if it is success hiding the progress bar simply
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The shared static edit state is set before the fragment switch, so it is already
                // in place when CreateALookFragmentNew is created.
                MyConstants.editImageUrl = myClosetList.get(position).getClosetImage();

                MyConstants.baseImageId = myClosetList.get(position).getClosetID();
                App.inMuCloset=true;
                System.out.println("blogid==="+myClosetList.get(position).getClosetID());
                App.inMuClosetEdit=true;
                // Open the look editor with this closet item
                Bundle bundle = new Bundle();
                bundle.putString("frommyclose", "myclose");
                Fragment newFragment = new CreateALookFragmentNew();
                newFragment.setArguments(bundle);
                HomeActivity.replaceFragment(newFragment, false);
            }
        });

        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Map<String, String> nameValuePairMap1 = new HashMap<String, String>();
                nameValuePairMap1.put("url", MyConstants.BASE_URL + "RemoveCloset");
                nameValuePairMap1.put("header", "");
                nameValuePairMap1.put("Auth", App.user.getAuth());
                // The reply is handled in the RemoveMyCloset branch of onTaskCompleted, which
                // reloads the list on success.
                nameValuePairMap1.put("ClosetID", myClosetList.get(position).getClosetID());
                CallRequest request2 = new CallRequest(MyClosetFragment.this);
                request2.RemoveMyCloset(nameValuePairMap1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Hides any progress dialog first, for every reply; a null or empty response then changes
     * nothing else.
     */
    @Override
    public void onTaskCompleted(String response, Constant.REQUESTS request) {
        try {
            Utils.hideProgressDialog();
            if (response != null && !response.isEmpty()) {
                Log.i("TAG", "TAG Result : " + response);
                switch (request) {
                    case getMyClosetList:
                        // Both lists are cleared before parsing, so a reply with success false
                        // leaves them empty and shows txtNoValue.
                        myClosetList.clear();
                        MyConstants.myClosetList.clear();
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            boolean status = mainObject.getBoolean("success");

                            if (status) {
                                JSONArray dataArray = mainObject.getJSONArray("data");

                                if (dataArray != null && dataArray.length() > 0) {

                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject json = dataArray.getJSONObject(i);
                                        // Fills a new MyCloset from one JSON object; the same
                                        // instance goes into the local list and the shared list.
                                        MyCloset myCloset = (MyCloset) jParser.parseJson(json, new MyCloset());

                                        myClosetList.add(myCloset);
                                        MyConstants.myClosetList.add(myCloset);
                                    }

                                }
                                // Called even when data is empty, so the grid is rebuilt with an
                                // empty adapter instead of keeping old items.
                                setData();

                            } else {

                                String message = mainObject.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }

                            // Checked after both the success and the failure path, so the
                            // empty-state text always matches the list.
                            if (myClosetList.size() == 0) {
                                txtNoValue.setVisibility(View.VISIBLE);
                            } else {
                                txtNoValue.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case RemoveMyCloset:
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            boolean status = mainObject.getBoolean("success");
                            if (status) {
                                String message = mainObject.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                // Reloads with the current categoryId so the removed item leaves
                                // the grid.
                                getData();
                            } else {
                                String message = mainObject.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress callbacks are not used by this fragment.
     */
    @Override
    public void onProgressUpdate(String task, int percent) {

    }

    @Override
    public void onProgressComplete(String response, String downloadType, Constant.REQUESTS requests) {

    }

    /**
     * Dismisses the popup, then uses the same index for the ID and the title; tapping position 2
     * sends the third category's ID as CategoryID and shows its name in the toolbar.
     */
    @Override
    public void onPopupItemClick(int position,View view) {
        popup.dismiss();
        categoryId = MyConstants.categoriesList.get(position).getCategoryID();
        HomeActivity.toolbar.setText(MyConstants.categoriesList.get(position).getCategoryName());
        getData();
    }

    @Override
    public void onIteamPos(int itemPos) {
        // MyClosetAdapter reports the tapped grid position, which opens the view dialog for that
        // item.
        dialogViewImage(itemPos);
    }
}
