/*
 * Moves a knob inside a circle, driven either by touch or by accelerometer readings, and reports
 * each position to an OnWheelChangeListener. updateFromSensor scales the x and y readings to -1..1
 * and smooths them through the static CommandPacket.gravityRefX/Y, which it shares with other
 * code. It then maps the result onto a circle of maxRadius. Touch moves and releases are ignored
 * while CommandPacket.controlMode is 1. init must run before any of this, since it sets the
 * center, radius and knob bitmap.
 */
package com.lorbevel.AerialShot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lorbevel.AerialShot.R;
import com.lorbevel.AerialShot.util.Utils;
import com.example.sonixvideostream.CommandPacket;

public class MyWheelView extends View {

	private float centerX;
	private float centerY;
	
	/**
	 * Knob center in view pixels; init starts it at the center.
	 */
	private float pointX = 250;
	private float pointY = 250;
	private float maxRadius;
	
	
	private Paint paint;
	
	private Bitmap wheelBitmap;
	public float viewWidth;
	public float viewHeight;
	
	Canvas canvas;
	
	private float halfBitmapSize;
	
	private OnWheelChangeListener listener;
	
	
	private Context context;
	
	
	// smooths the new value against the previous one
	private float lerp(float a, float b)
	{
		// Keeps 45% of the new value and 55% of the old, so lerp(1, 0) is 0.45; repeated equal
		// samples converge on that value.
		return (a - b) * 0.45f + b;	
	}
	
	
	/**
	 * Each call rewrites the shared gravityRef fields, so the smoothing history persists between
	 * calls and views.
	 */
	public void updateFromSensor(float x, float y, float z)
	{
		
		 
		
		
		float maxRad = maxRadius;
		float gravity = 9.6f;
		float G = 1.45f;
			
		// A reading equal to the 9.6 gravity constant becomes 1.45, which the clamp below cuts to
		// 1.0.
		float newx = x / gravity * G;
		float newy = y / gravity * G;
		float newz = z / gravity * G;
		
		
		
		
		
		if(newx > 1.0f)
			newx = 1.0f;
		else if(newx < -1.0f)
			newx = -1.0f;
		
		
		if(newy > 1.0f)
			newy = 1.0f;
		else if(newy < -1.0f)
			newy = -1.0f;	
		
		
		
		
		
		// A gravityRefX of exactly 100 means there is no previous sample, so the raw value is taken.
		// Smoothed values stay within -1..1 and never equal it.
		if(CommandPacket.gravityRefX == 100.0f)
		{
			CommandPacket.gravityRefX = newx;
			CommandPacket.gravityRefY = newy;
		}
		else
		{
		
			// Smoothing pulls the stored value part way toward the clamped new one.
			CommandPacket.gravityRefX = lerp(newx, CommandPacket.gravityRefX);
			
			CommandPacket.gravityRefY = lerp(newy, CommandPacket.gravityRefY);
			
		}
		
		
				
				
				
		newx = CommandPacket.gravityRefX;
		newy = CommandPacket.gravityRefY;
		
		
		
		
		// Limits the combined tilt to length 1: (0.8, 0.8) has length about 1.131 and is scaled to
		// about (0.707, 0.707).
		float sum_sq = newx * newx + newy * newy;
		
		float sum = (float)Math.sqrt(sum_sq);
		
		// normalize onto the unit circle
		if(sum > 1.0f)
		{
			
			float cof = (1.0f) / sum;
			
			
			
			
			newx *= cof;
			newy *= cof;
						
		}
		
		
		
		
		
		
		
		if (newx > 1 || newy > 1 || newx < -1 || newy < -1)
		{
			
			Log.i("kodec", "newx: " + newx + ", newy: " + newy);
			
		}
		
		
		
		
		
		
		PointF p2 = new PointF(centerX, this.centerY);
		
		// The axes cross over: sensor y moves the knob horizontally and sensor x moves it
		// vertically. For example, a smoothed (1, 0) puts it at (centerX, centerY + maxRadius).
		p2.x += newy * maxRad;
		p2.y += newx * maxRad;
		
		pointX = p2.x;
		pointY = p2.y;
			
			
		
		if (listener != null) 
			listener.onWheelChanged(pointX, pointY, maxRadius);
			
		
		
		invalidate();
		
	}
	
	
	
	public MyWheelView(Context context) {

		super(context);
		this.context=context;
	}
	public MyWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	public MyWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public void init(boolean startMotor)
	{
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(10);
		
		
		
		// The view size comes from Utils.getWheelSize(), not from layout, and matches onMeasure.
		viewWidth = Utils.getWheelSize();
		viewHeight = Utils.getWheelSize();
		
		centerX = viewWidth/2; 
		centerY = viewHeight/2;
		
		
		BitmapDrawable bmpDraw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.wheeltip);
		
		
		float wheelSize = Utils.toPixels(7.5f);
		
		
		if(startMotor)
			wheelSize = viewWidth * 0.22f;
		
		
		wheelBitmap = Utils.scaleBitmap(bmpDraw.getBitmap(), wheelSize);
		
		
		
		// maxRadius keeps the knob fully inside the square view.
		maxRadius = (viewWidth - wheelBitmap.getWidth()) / 2;
		
		
		
		
		halfBitmapSize = wheelBitmap.getWidth() / 2.0f;
		
		
		
		
		pointX = centerX;
		
		// Unlike the power view, the knob starts at the center.
		pointY = centerY;
		
	}

	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		
		float left = pointX - halfBitmapSize;
		float top = pointY - halfBitmapSize;
		
		
		canvas.drawBitmap(wheelBitmap, left, top, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		setMeasuredDimension(Utils.getWheelSize(), Utils.getWheelSize());
		
	}
	
	
	
	
	
	
	
	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		
		
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;

		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onTouchUp(event);
			break;
		}
		return true;
	}
	
	
	private void onTouchDown(MotionEvent event) {
		
	}
	
	
	private void onTouchMove(MotionEvent event) {
		
		
		// In controlMode 1, touch drags do not move the knob.
		if(CommandPacket.controlMode == 1)
			return;
		
		
		PointF p0 = new PointF(event.getX(), event.getY()); 
		PointF p1 = new PointF(p0.x - centerX, p0.y - centerY);
		
		float maxRad = maxRadius;
		float radius = (float) Math.sqrt((float)Math.pow(p1.x, 2) + (float)Math.pow(p1.y, 2));
		
		float cof = 1;
		
		
		// keep the point inside the allowed circle
		if(radius > maxRad)
		{
			// The offset is scaled so the point lands on the circle of radius maxRadius, in the
			// same direction as the touch.
			cof = maxRad / radius;
		
			p1.x *= cof;
			p1.y *= cof;
			
			p0.x = p1.x + centerX;
			p0.y = p1.y + centerY ;
		}
		
		
		
		pointX = p0.x;
		pointY = p0.y;
			
			
		
		if (listener != null) 
			listener.onWheelChanged(pointX, pointY, maxRadius);
			
		
		
		invalidate();// 重绘，用于刷새UI
		
		
		
	}
	private void onTouchUp(MotionEvent event) {
		
		
		// A release is ignored in controlMode 1, so the knob stays where the sensor path put it.
		if(CommandPacket.controlMode == 1)
			return;
		
		pointX = centerX;
		pointY = centerY;
		
		if (listener != null) 
			listener.onWheelChanged(pointX, pointY, maxRadius);
		
		
		invalidate();// 重绘，用于刷새UI
		
	}
	
	/**
	 * Recenters the knob without any touch, notifying the listener just as a release would.
	 */
	public void recenter() {
		
		pointX = centerX;
		pointY = centerY;
		
		if (listener != null) 
			listener.onWheelChanged(pointX, pointY, maxRadius);
		
		
		invalidate();// 重绘，用于刷새UI
		
	}
	
	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setOnWheelChangeListener(OnWheelChangeListener listener) {
		this.listener = listener;
	}
	
	
	
	
	
	
	
	
	
}
