/*
 * Supplies the three profile tabs to a ViewPager, making a new posts, followers or following
 * fragment for each page position.
 */
package com.belbefen.me.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belbefen.me.fragments.FollowersFragment;
import com.belbefen.me.fragments.FollowingFragment;
import com.belbefen.me.fragments.PostFragment;

public class ProfileTabsPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public ProfileTabsPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }


    @Override
    public Fragment getItem(int position) {
        // Positions 0, 1 and 2 map to posts, followers and following in that order.
        switch (position) {
            case 0:
                return new PostFragment();

            case 1:
                return new FollowersFragment();

            case 2:
                return new FollowingFragment();

            default:
                    return null;
        }
    }

    @Override
    public int getCount() {
        // Fixed at three pages, whatever tab count was passed to the constructor.
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        return 3;
    }
}
