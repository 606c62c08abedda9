/*
 * Shows the shared MyConstants.categoriesList in a grid and polls it while the screen is resumed.
 * onResume runs refreshRunnable at once, and it redraws the grid. While the list is still empty,
 * the runnable posts itself on the RecyclerView again every REFRESH_DELAY milliseconds, up to
 * MAX_REFRESHES times. onPause removes any pending post.
 */
package com.belbefen.me.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.CategoriesAdapter;
import com.belbefen.me.ws.MyConstants;

/**
 * The categories in a two-column grid; a tap opens that category's feed. The list is loaded by
 * SplashActivity into MyConstants.categoriesList and may arrive just after this screen shows, so
 * the grid is refreshed until it has rows.
 */
public class HomeFragment extends Fragment {

    /**
     * In milliseconds. With 20 tries, polling covers about 10 seconds after each resume: one
     * immediate run plus up to 20 delayed ones.
     */
    private static final int REFRESH_DELAY = 500;
    private static final int MAX_REFRESHES = 20;

    private RecyclerView rvCategories;
    private TextView txtNoValue;
    private CategoriesAdapter categoriesAdapter;
    /**
     * Reset to 0 in onResume, so each return to the screen gets a full set of tries.
     */
    private int refreshCount = 0;

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Scheduled only between onResume and onPause (onPause removes it).
            refreshData();
            // Stops as soon as the list has rows or the count reaches MAX_REFRESHES; the run that
            // finds rows has already redrawn the grid.
            if (MyConstants.categoriesList.isEmpty() && refreshCount < MAX_REFRESHES) {
                refreshCount++;
                rvCategories.postDelayed(this, REFRESH_DELAY);
            }
        }
    };

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        rvCategories = view.findViewById(R.id.rvCategories);
        txtNoValue = view.findViewById(R.id.txtNoValue);
        rvCategories.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // refreshData only notifies this adapter and never rebuilds it, so rows are expected in
        // this same shared list object.
        categoriesAdapter = new CategoriesAdapter(getActivity(), MyConstants.categoriesList);
        rvCategories.setAdapter(categoriesAdapter);
        setToolbar();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbar();
        refreshCount = 0;
        // Removes any pending post first, so a quick pause and resume does not leave two loops
        // running.
        rvCategories.removeCallbacks(refreshRunnable);
        refreshRunnable.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        rvCategories.removeCallbacks(refreshRunnable);
    }

    private void refreshData() {
        categoriesAdapter.notifyDataSetChanged();
        // The no-value text follows the list, so it shows while waiting and stays if the tries run
        // out with nothing loaded.
        txtNoValue.setVisibility(MyConstants.categoriesList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setToolbar() {
        HomeActivity.toolbar.setText("Home");
        HomeActivity.toolbar.setOnClickListener(null);
        HomeActivity.toolbar.setClickable(false);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.txtSave.setVisibility(View.GONE);
    }
}
