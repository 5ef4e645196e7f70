package com.lorbevel.AerialShot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorbevel.AerialShot.R;

/**
 * An on/off switch drawn from sbg_checked or sbg_unchecked with the sbg_thumb knob at the side of
 * its state. A tap flips it and tells the listener 1 (on) or 0 (off).
 */
public class SlideSwitch extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChanged(SlideSwitch obj, int status);
	}

	private boolean checked = false;
	private OnSwitchChangedListener listener;
	private final Drawable checkedBg;
	private final Drawable uncheckedBg;
	private final Drawable thumb;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkedBg = context.getResources().getDrawable(R.drawable.sbg_checked);
		uncheckedBg = context.getResources().getDrawable(R.drawable.sbg_unchecked);
		thumb = context.getResources().getDrawable(R.drawable.sbg_thumb);
	}

	/** Shows a state without telling the listener. */
	public void setStatus(boolean on) {
		checked = on;
		invalidate();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		Drawable bg = checked ? checkedBg : uncheckedBg;
		bg.setBounds(0, 0, w, h);
		bg.draw(canvas);
		int left = checked ? w - h : 0;
		thumb.setBounds(left, 0, left + h, h);
		thumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		setStatus(!checked);
		if (listener != null) {
			listener.onSwitchChanged(this, checked ? 1 : 0);
		}
		return super.performClick();
	}
}
