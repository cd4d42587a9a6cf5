/*
 * Attached to a ViewPager, it forwards only page selection to the adapter and leaves the scroll
 * callbacks empty.
 */
package com.weather.th3zizo.weather.customview;

import android.support.v4.view.ViewPager;

import com.weather.th3zizo.adapters.AddressPagerAdapter;
import com.weather.th3zizo.models.Location.Address;

import java.util.List;

/**
 * Loads the page that comes into view, which also puts its place in the title.
 */
public class AddressPageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private final AddressPagerAdapter adapter;
    private final List<Address> addresses;

    public AddressPageChangeListener(ViewPager viewPager, AddressPagerAdapter adapter, List<Address> addresses) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Skips loading when the list is empty or the pager now holds a different adapter, so a
        // listener left from an old adapter loads nothing. The list is held by reference, so this
        // check sees later changes to it.
        if (!addresses.isEmpty() && viewPager.getAdapter() == adapter) {
            adapter.loadPage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
