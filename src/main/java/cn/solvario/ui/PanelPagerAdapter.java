/*
 * Adapts a fixed list of prebuilt views to a ViewPager, with each page's view serving as its own
 * page key. The view is added on instantiate and removed on destroy, so no views are created or
 * recycled.
 */
package cn.solvario.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

class PanelPagerAdapter extends PagerAdapter {
	final AccountRecoverView host;

	private List pages;

	public PanelPagerAdapter(AccountRecoverView host, List list) {
		this.host = host;
		pages = list;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) pages.get(position));
	}

	@Override
	public int getCount() {
		// The count follows the live list size, so the list must not change without notifying the
		// pager.
		return pages.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) pages.get(position), 0);
		return pages.get(position);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
