/*
 * Supplies the pages of the requester's main view pager: sessions at position 0, jobs at 1 and
 * verify at 2, the last only when verification is enabled at construction. Each fragment is
 * created once with the adapter and kept, so the getters return the same instances the pager
 * shows.
 */
package com.velvotia.kellynow.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velvotia.kellynow.requester.fragment.MainJobsFragment;
import com.velvotia.kellynow.requester.fragment.MainSessionsFragment;
import com.velvotia.kellynow.requester.fragment.MainVerifyFragment;

public class MainActivityFragmentPagerAdapter extends FragmentPagerAdapter {
    private MainJobsFragment mainJobsFragment = new MainJobsFragment();
    private MainVerifyFragment mainVerifyFragment = new MainVerifyFragment();
    private MainSessionsFragment mainSessionsFragment = new MainSessionsFragment();
    /**
     * Fixed at construction; it only decides whether getCount reports the third page.
     */
    private boolean isVerifyEnabled;

    public MainActivityFragmentPagerAdapter(FragmentManager fm, boolean isVerifyEnabled) {
        super(fm);
        this.isVerifyEnabled = isVerifyEnabled;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return mainSessionsFragment;
            case 1:
                return mainJobsFragment;
            case 2:
                return mainVerifyFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // When false the pager asks only for positions 0 and 1, so the verify fragment is created
        // but never shown.
        if (isVerifyEnabled) {
            return 3;
        }
        return 2;
    }

    public MainJobsFragment getMainJobsFragment() {
        return mainJobsFragment;
    }

    public MainVerifyFragment getMainVerifyFragment() {
        return mainVerifyFragment;
    }

    public MainSessionsFragment getMainSessionsFragment() {
        return mainSessionsFragment;
    }

}
