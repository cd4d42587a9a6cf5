/*
 * Backs a view pager over the shared address list, with one page more than there are places. Pages
 * are tracked by position as the pager creates and destroys them, so loadPage, refreshPage and
 * resumePage reach only live pages. A loadPage that arrives before its page has a view is queued
 * in pendingLoads and replayed in finishUpdate once the pager has built it.
 */
package com.weather.th3zizo.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.weather.th3zizo.fragments.HomeFragment;
import com.weather.th3zizo.models.Location.Address;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One weather page per place. Pager position p shows list index p - 1; position 0 wraps round to
 * the last entry, the ad page.
 */
public class AddressPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, not copied; after the caller changes it, notifyDataSetChanged rebuilds
     * every page because getItemPosition returns POSITION_NONE.
     */
    private final List<Address> addresses;
    private final SparseArray<HomeFragment> pages = new SparseArray<>();
    private final Set<Integer> pendingLoads = new HashSet<>();

    public AddressPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
    }

    public int getRealPosition(int position) {
        // With three places the count is 4: position 1 gives index 0, position 3 gives 2, and
        // position 0 gives (0 - 1 + 3) % 3 = 2, so positions 0 and 3 show the same place.
        return (position - 1 + addresses.size()) % addresses.size();
    }

    @Override
    public Fragment getItem(int position) {
        return HomeFragment.newInstance(addresses.get(getRealPosition(position)), false);
    }

    @Override
    public int getCount() {
        // An empty list gives no pages at all, not even the wrapped one.
        return addresses.isEmpty() ? 0 : addresses.size() + 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are made again when the list changes, so each shows its new place.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomeFragment page = (HomeFragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Loads the page's place; a page whose view is not made yet loads once the pager has made it.
     */
    public void loadPage(int position) {
        HomeFragment page = pages.get(position);
        // The count check drops a position left over after the list shrank.
        if (page != null && page.getView() != null && position < getCount()) {
            // Removed first so finishUpdate does not replay a load that has just run.
            pendingLoads.remove(position);
            Address address = addresses.get(getRealPosition(position));
            page.updateAddress(address, address.isCurrentAddress);
        } else {
            pendingLoads.add(position);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Iterates over a copy because loadPage removes entries from pendingLoads during the loop.
        for (Integer position : new ArrayList<>(pendingLoads)) {
            if (pages.get(position) != null && pages.get(position).getView() != null) {
                loadPage(position);
            }
        }
    }

    /**
     * Puts the shared ad views back into the page.
     */
    public void refreshPage(int position) {
        HomeFragment page = pages.get(position);
        if (page != null && page.getView() != null) {
            page.showAdLayout();
        }
    }

    public void resumePage(int position) {
        HomeFragment page = pages.get(position);
        if (page != null && page.getView() != null) {
            page.onPageShown();
        }
    }
}
