/*
 * Feeds three provider screens to a view pager: available sessions at 0, the provider's own
 * sessions at 1 and the home screen at 2. The fragments are built once with the adapter, getItem
 * hands back the same instance for each position, and only the available-sessions fragment has a
 * getter.
 */
package com.velvotia.kellynow.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvotia.kellynow.provider.fragment.HomeScreenFragment;
import com.velvotia.kellynow.provider.fragment.ProviderSessionsFragment;
import com.velvotia.serveturelibrary.provider.fragment.AvailableSessionsFragment;

public class ProviderPagerAdapter extends FragmentStatePagerAdapter {
    private AvailableSessionsFragment availableSessionsFragment = new AvailableSessionsFragment();
    private ProviderSessionsFragment providerSessionsFragment = new ProviderSessionsFragment();
    private HomeScreenFragment homeScreenFragment = new HomeScreenFragment();

    public ProviderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return availableSessionsFragment;
            case 1:
                return providerSessionsFragment;
            case 2:
                return homeScreenFragment;
            // The pager asks only for positions below getCount, which is 3, so this null is
            // returned only for an out-of-range position.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    public AvailableSessionsFragment getAvailableSessionsFragment() {
        return availableSessionsFragment;
    }

}
