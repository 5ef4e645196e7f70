/*
 * Shows three help images in a ViewPager, in Chinese or English according to
 * CommandPacket.language, with back, language and arrow buttons. onCreate binds the views, builds
 * the page views and sets the texts. currentPage mirrors the pager's position and decides which
 * arrows show. Arrow taps move currentPage and the pager together, while swipes are synced back
 * through the page change listener. A language button sets the global language, so other screens
 * that read CommandPacket.language follow it, and rebuilds the pages at the same index.
 */
package com.lorbevel.AerialShot;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sonixvideostream.CommandPacket;

import java.util.ArrayList;

public class HelpActivity extends Activity implements View.OnClickListener {

	private static int[] cnHelpImages = { R.drawable.cn_help0,
			R.drawable.cn_help1, R.drawable.cn_help2 };

	private static int[] enHelpImages = { R.drawable.en_help0,
			R.drawable.en_help1, R.drawable.en_help2 };

	private TextView backButton;
	private TextView titleText;
	private ImageView leftButton;
	private ImageView rightButton;
	private TextView chineseButton;
	private TextView englishButton;

	private ViewPager viewPager;
	private ArrayList<View> pages = new ArrayList<View>();
	/**
	 * Ranges from 0 to 2. updateArrows hides the left arrow at 0 and the right arrow at 2, which
	 * keeps arrow taps within the three pages.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_help);
		initViews();
		setupPages();
		updateTexts();
	}

	private void initViews() {

		viewPager = (ViewPager) findViewById(R.id.help_content);

		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.name);

		chineseButton = (TextView) findViewById(R.id.btn_chinese);
		chineseButton.setOnClickListener(this);
		englishButton = (TextView) findViewById(R.id.btn_english);
		englishButton.setOnClickListener(this);

		leftButton = (ImageView) findViewById(R.id.btn_to_left);
		leftButton.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.btn_to_right);
		rightButton.setOnClickListener(this);

	}

	/**
	 * Language 0 takes the cn images and any other value takes the en images. A fresh adapter
	 * replaces the old one so the new views are shown, and setCurrentItem keeps the page index
	 * across a language switch.
	 */
	private void setupPages() {

		pages.clear();

		if (CommandPacket.language == 0) {
			pages.add(createPageView(cnHelpImages[0]));
			pages.add(createPageView(cnHelpImages[1]));
			pages.add(createPageView(cnHelpImages[2]));
		} else {
			pages.add(createPageView(enHelpImages[0]));
			pages.add(createPageView(enHelpImages[1]));
			pages.add(createPageView(enHelpImages[2]));
		}

		viewPager.setAdapter(new HelpPagerAdapter());
		viewPager.setOnPageChangeListener(new HelpPageChangeListener());
		viewPager.setCurrentItem(currentPage);
	}

	private View createPageView(int resId) {
		ImageView view = new ImageView(this);
		view.setBackgroundResource(resId);
		return (View) view;
	}

	private void updateArrows() {
		leftButton.setVisibility((currentPage == 0) ? View.GONE : View.VISIBLE);
		rightButton.setVisibility(currentPage == 2 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_chinese:
			setLanguage(0);
			break;
		case R.id.btn_english:
			setLanguage(1);
			break;
		case R.id.btn_to_left:
			currentPage--;
			viewPager.setCurrentItem(currentPage);
			updateArrows();
			break;
		case R.id.btn_to_right:
			currentPage++;
			viewPager.setCurrentItem(currentPage);
			updateArrows();
			break;
		default:
			break;
		}
	}

	private void setLanguage(int lang) {
		CommandPacket.language = lang;
		updateTexts();
		setupPages();
	}

	private void updateTexts() {
		backButton.setText((CommandPacket.language == 0) ? R.string.cn_back
				: R.string.en_back);
		titleText.setText((CommandPacket.language == 0) ? R.string.cn_help
				: R.string.en_help);
	}

	class HelpPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object, since instantiateItem returns it, so identity
			// is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Keeps the default, which reports items as unchanged. Rebuilt pages reach the screen
			// through the new adapter instead.
			return super.getItemPosition(object);
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returns no state, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}
	}

	class HelpPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int value) {
			// sync the arrows with the page the pager settled on
			if (value == 0 && currentPage != viewPager.getCurrentItem()) {
				// Value 0 is ViewPager.SCROLL_STATE_IDLE, which is reached once a swipe has
				// settled.
				currentPage = viewPager.getCurrentItem();
				updateArrows();
			}
		}
	}
}
