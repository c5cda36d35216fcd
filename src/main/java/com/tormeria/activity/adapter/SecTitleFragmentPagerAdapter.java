/*
 * Supplies a pager with a fixed list of fragments and a matching list of tab titles, using the
 * same index for both. destroyItem is empty, so pages that leave the screen keep their fragments
 * instead of having them removed. setPrimaryItem records the page currently shown so callers can
 * get it from getCurrentFragment.
 */
package com.tormeria.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class SecTitleFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Read by position together with titles, so titles must have at least as many elements as this
	 * list has.
	 */
	private List<Fragment> mFragments = null;
	/**
	 * 记录当前页面的Fragment
	 */
	private Fragment mCurrentFragment; 
	private List<String> titles;

	public SecTitleFragmentPagerAdapter(FragmentManager fm,
			List<Fragment> fragments, List<String> title) {
		super(fm);
		this.mFragments = fragments;
		this.titles = title;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);		
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);

	}

	/**
	 * super is not called, so the fragment stays attached and keeps its state. This trades memory
	 * for not rebuilding the page.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不销毁页面，保留Fragment
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
	
	/**
	 * The pager calls this whenever the shown page changes. The stored value is therefore always
	 * the fragment most recently made primary.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		mCurrentFragment = (Fragment) object;  
        super.setPrimaryItem(container, position, object);
	}
	
	/**
	 * Returns null until the pager has called setPrimaryItem at least once.
	 */
	public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

}
