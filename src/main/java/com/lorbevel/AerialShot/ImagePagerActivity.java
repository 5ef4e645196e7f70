/*
 * Reads an array of picture locations and a start position from the launching intent and shows
 * each location in its own detail fragment inside a view pager. A page-change listener keeps the
 * text indicator in step with the visible page.
 */
package com.lorbevel.AerialShot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

/**
 * Pages through the pictures given in the extra "image_urls", starting at "image_index", with an
 * "n/N" indicator.
 */
public class ImagePagerActivity extends FragmentActivity {

	private ViewPager pager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		final String[] urls = getIntent().getStringArrayExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), urls));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position, urls.length);
			}
		});
		// The listener fires only when the page changes, and with index 0 nothing changes, so the
		// indicator is also set directly for the first page.
		pager.setCurrentItem(index);
		showIndicator(index, urls.length);
	}

	private void showIndicator(int position, int count) {
		// Pages count from zero, so position 2 of 5 urls is shown as 3 and 5.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, count));
	}

	static class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final String[] urls;

		ImagePagerAdapter(FragmentManager fm, String[] urls) {
			super(fm);
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(urls[position]);
		}
	}
}
