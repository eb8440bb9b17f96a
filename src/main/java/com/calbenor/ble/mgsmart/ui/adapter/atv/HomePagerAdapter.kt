/*
 * Feeds a ViewPager from an internal fragment list that setListFgm replaces wholesale; getItem and
 * getCount read that list, and only the current fragment is resumed.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.calbenor.ble.mgsmart.base.BaseFragment

class HomePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val listFgm = ArrayList<BaseFragment<*,*>>();

    /**
     * The given list is copied, so later changes to the caller's list don't reach the pager.
     */
    fun setListFgm(list: List<BaseFragment<*,*>>) {
        listFgm.clear();
        listFgm.addAll(list);
    }
    override fun getItem(position: Int): Fragment {
        return listFgm[position];
    }

    override fun getCount(): Int {
        return listFgm.size;
    }
}
