/*
 * Serves the panel's prebuilt page views to the ViewPager by index, so no page is ever rebuilt.
 */
package cn.solvario.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

class TabPagerAdapter extends PagerAdapter {
    final AccountTabsView panel;
    private List pages;

    public TabPagerAdapter(AccountTabsView panel, List pages) {
        this.panel = panel;
        this.pages = pages;
    }

    /**
     * The first parameter, named position, is the pager itself. The page view is removed from it
     * but stays in the list, so it keeps its state, such as a loaded game list, when it is added
     * again.
     */
    @Override
    public void destroyItem(View position, int index, Object view) {
        ((ViewPager) position).removeView((View) pages.get(index));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Adds the stored view and returns that same view as the page key, which is why
     * isViewFromObject can compare by identity.
     */
    @Override
    public Object instantiateItem(View position, int index) {
        ((ViewPager) position).addView((View) pages.get(index), 0);
        return pages.get(index);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
