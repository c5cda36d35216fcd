/*
 * Pager adapter over a fixed list of fragments with matching tab titles. It also keeps a reference
 * to whichever fragment the pager last made primary, so callers can reach the visible page.
 */
package com.tormeria.activity.tbk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class TitleFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments = null;
    private List<String> titles;
    private Fragment mCurrentFragment;//缓存当前Fragment
    public TitleFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments,List<String> titles) {
        super(fm);
        mFragments = fragments;
        // Both lists are read by index, so titles needs at least as many entries as fragments or
        // getPageTitle throws.
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
        // position yet; otherwise it reuses the existing instance.
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * 获取fragment，或者缓存的fragment
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * 销毁fragment
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

    }

    /**
     * 设置当前fragment
     */
    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        // Cached before delegating; until the pager first calls this, getCurrentFragment returns
        // null.
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    /**
     * 获取当前fragment
     */
    public Fragment getCurrentFragment(){
        return mCurrentFragment;
    }
}
