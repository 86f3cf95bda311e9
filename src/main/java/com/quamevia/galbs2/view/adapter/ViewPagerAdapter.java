/*
 * Pages through a fixed list of ready-made Views in a ViewPager. Each page object is the View
 * itself, which is added to the container when the page is created and removed when it is
 * destroyed, so isViewFromObject only has to compare references.
 */
package com.quamevia.galbs2.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> pages;

    public ViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    //初始化一个Item
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The returned object is the same View that was added, which is what the reference check
        // in isViewFromObject relies on.
        container.addView(pages.get(position), 0);
        return pages == null ? null : pages.get(position);
    }

    /**
     *
     * 移除指定位置的页面
     *
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }
    /**
     *
     * 判断视图是否就是该页面对象
     *
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //条目总数
    @Override
    public int getCount() {
        // A null list gives zero pages.
        return pages == null ? 0 : pages.size();
    }



}
