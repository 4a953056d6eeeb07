/*
 * Keeps the panel in step with the pager. On each page selection it records the page, swaps the
 * indicator (which may start the first game list load) and recolors every tab. The scroll
 * callbacks do nothing.
 */
package cn.solvario.ui;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final AccountTabsView tabPanel;

    TabPageChangeListener(AccountTabsView panel) {
        this.tabPanel = panel;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tabPanel.currentPage = position;
        tabPanel.updateIndicator(position);
        
        // Every tab is recolored each time, so the selected one is orange and all others grey.
        for (int i = 0; i < tabPanel.tabViews.size(); i++) {
            TextView tab = (TextView) tabPanel.tabViews.get(i);
            if (i == tabPanel.currentPage) {
                tab.setTextColor(0xffd97a00);
            } else {
                tab.setTextColor(0xff4e4d4d);
            }
        }
    }
}
