/*
 * Implements all three ViewPager.OnPageChangeListener callbacks as empty methods, so a subclass
 * overrides only the ones it needs.
 */
package com.app.fotogis.adapters;

import android.support.v4.view.ViewPager;

public class PageListenerAdapter implements ViewPager.OnPageChangeListener {

    @Override public void onPageScrolled(int position, float v, int i1) { }
    @Override public void onPageSelected(int position) { }
    @Override public void onPageScrollStateChanged(int state) { }

}
