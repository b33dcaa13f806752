/*
 * Turns a list of page intents into ViewPager pages. attach builds the adapter, which starts each
 * intent as an embedded activity through the given LocalActivityManager and keeps its DecorView.
 * attach then registers the adapter both as the pager's adapter and as its page-change listener.
 * Tab clicks and swipes both end in select, which recolors every tab so that only the current one
 * is highlighted.
 */
package com.qt49.android.qt49.adapter;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带页卡的页面共用：每个页面 Activity 由 LocalActivityManager 启动，其 DecorView 作为 ViewPager 的一页；
 * 第 i 个标签切换到第 i 页，当前页的标签高亮。
 */
public class ActivityPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private static final int SELECTED_COLOR = 0xfffa8913;
	private static final int UNSELECTED_COLOR = 0xff4e4e4e;

	private List<View> list = new ArrayList<View>();
	private TextView[] tabs;

	/**
	 * tabs 与 pages 一一对应、顺序相同；页面 Activity 以 "0"、"1"... 为 id 启动。
	 */
	public static void attach(LocalActivityManager manager, ViewPager pager, TextView[] tabs, Intent... pages) {
		ActivityPagerAdapter adapter = new ActivityPagerAdapter(manager, pager, tabs, pages);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(adapter);
		// select(0) highlights the first tab directly rather than waiting for a page-change
		// callback.
		pager.setCurrentItem(0);
		adapter.select(0);
	}

	private ActivityPagerAdapter(LocalActivityManager manager, final ViewPager pager, TextView[] tabs, Intent[] pages) {
		this.tabs = tabs;
		// tabs must have at least pages.length entries, since tabs[i] is read for each page. Every
		// activity is started here, at construction, not when its page is first shown.
		for (int i = 0; i < pages.length; i++) {
			list.add(manager.startActivity(String.valueOf(i), pages[i]).getDecorView());
			// index is a final copy of i, so each tab's listener keeps its own page number.
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
					select(index);
				}
			});
		}
	}

	private void select(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? SELECTED_COLOR : UNSELECTED_COLOR);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same cached view is added and returned, which is why isViewFromObject can compare by
		// identity.
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(list.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
