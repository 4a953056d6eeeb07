/*
 * Moves the panel's pager to a fixed page index; TabPageChangeListener then updates the indicator,
 * the tab colors and currentPage when the pager reports the selection.
 */
package cn.solvario.ui;

import android.view.View;

public class TabClickListener implements View.OnClickListener {
    final AccountTabsView panel;
    private int tabIndex;

    public TabClickListener(AccountTabsView panel, int index) {
        this.panel = panel;
        this.tabIndex = index;
    }

    @Override
    public void onClick(View view) {
        panel.pager.setCurrentItem(tabIndex);
    }
}
