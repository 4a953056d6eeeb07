/*
 * Moves the host's pager to a fixed page index on click, ignoring which view was clicked.
 */
package cn.solvario.ui;

import android.view.View;

public class TabClickListener2 implements View.OnClickListener {
	final AccountRecoverView host;

	private int tabIndex;

	public TabClickListener2(AccountRecoverView host, int tabIndex) {
		this.host = host;
		this.tabIndex = tabIndex;
	}

	@Override
	public void onClick(View v) {
		host.pager.setCurrentItem(tabIndex);
	}
}
