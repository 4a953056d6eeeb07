/*
 * Keeps the host's tab styling and currentPage in step with the ViewPager. On each page selection
 * it records the index and swaps the green and white backgrounds and text colours between the two
 * tabs. Scroll callbacks do nothing.
 */
package cn.solvario.ui;

import android.graphics.Color;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import cn.solvario.sdk.util.DrawableLoader;

class TabPageChangeListener2 implements OnPageChangeListener {

	final AccountRecoverView host;

	TabPageChangeListener2(AccountRecoverView host) {
		this.host = host;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {

		host.currentPage = index;

		updateTabStyle(index);// 更换标签样式
		for (int i = 0; i < host.tabs.size(); i++) {
			host.tabs.get(i);
			int selectedPage = host.currentPage;
		}
	}

	/**
	 * Index 0 marks the binding tab as selected and 1 the account tab; any other index leaves both
	 * tabs unchanged. Both backgrounds are reloaded through DrawableLoader on every selection.
	 */
	private void updateTabStyle(int index) {
		switch (index) {
		case 0:// 绑定手机项
			host.bindTab.setBackgroundDrawable(DrawableLoader.loadDrawable(
								host.context, "solvario_res/title_bg_green.png"));
			host.bindTab.setTextColor(Color.WHITE);

			host.accountTab.setBackgroundDrawable(DrawableLoader.loadDrawable(
										host.context, "solvario_res/title_bg_white.png"));
			host.accountTab.setTextColor(0xFF6B6B6B);
			
			break;
		case 1:// 帐号申诉项
			host.bindTab.setBackgroundDrawable(DrawableLoader.loadDrawable(
										host.context, "solvario_res/title_bg_white.png"));
			host.bindTab.setTextColor(0xFF6B6B6B);

			host.accountTab.setBackgroundDrawable(DrawableLoader.loadDrawable(
										host.context, "solvario_res/title_bg_green.png"));
			host.accountTab.setTextColor(Color.WHITE);
			break;
		

		}
	}
}
