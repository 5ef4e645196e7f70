/*
 * Draws a draggable knob bitmap and reports its position to an OnWheelChangeListener, with the
 * knob starting at the bottom edge. init sizes the knob and sets the center, radius and start
 * point. After that, onTouchEvent passes drags to onTouchMove, which keeps the knob within
 * maxRadius of the center, stores it, notifies the listener and redraws. On release, only x snaps
 * back to center; y also recenters when lockHeight is set.
 */
package com.lorbevel.AerialShot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorbevel.AerialShot.R;
import com.lorbevel.AerialShot.util.Utils;

public class MyPowerView extends View {

	
	/**
	 * Half the view size, set by init; this is the origin for clamping and for every reset.
	 */
	private float centerX;
	private float centerY;
	/**
	 * Center of the drawn knob in view pixels, which is also what the listener receives; init
	 * replaces the 250 defaults.
	 */
	private float pointX = 250;
	private float pointY = 250;
	private float maxRadius;
	
	private boolean lockHeight = false;
	
	private Paint paint;// 画笔
	private Bitmap wheelBitmap;// 球图片
	public float viewWidth;
	public float viewHeight;
	Canvas canvas;
	
	
	
	
	private float halfBitmapSize;
	
	private OnWheelChangeListener listener;
	
	
	private Context context;
	
	
	public MyPowerView(Context context) {

		super(context);
		this.context=context;
	}
	public MyPowerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	public MyPowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	/**
	 * Must run before the first draw or touch, since paint, wheelBitmap, center and radius are
	 * only set here.
	 */
	public void init(boolean startMotor)
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 새创建一个画笔对象
		paint.setTextAlign(Paint.Align.CENTER);// 画笔居中
		paint.setTextSize(10);// 初始化字体大小
		
		
		
		viewWidth = Utils.getWheelSize();
		viewHeight = Utils.getWheelSize();
		
		centerX = viewWidth/2; 
		centerY = viewHeight/2;
		
		
		BitmapDrawable bmpDraw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.wheeltip);
		
		
		float wheelSize = Utils.toPixels(7.5f);
		
		
		// With startMotor the knob is 22% of the view width instead of the fixed
		// Utils.toPixels(7.5f) size.
		if(startMotor)
			wheelSize = viewWidth * 0.22f;
		
		
		wheelBitmap = Utils.scaleBitmap(bmpDraw.getBitmap(), wheelSize);
		
		
		
		// Keeps the whole knob inside the view: with a 200 px view and a 44 px knob, maxRadius is
		// 78.
		maxRadius = (viewWidth - wheelBitmap.getWidth()) / 2;
		
		
		
		
		halfBitmapSize = wheelBitmap.getWidth() / 2.0f;
		
		
		
		
		pointX = centerX;
		
		// the power stick starts at the bottom
		pointY = viewHeight - halfBitmapSize;
		
	}

	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		
		// Subtracting half the bitmap size centers the knob on the point rather than hanging it
		// from its corner.
		float left = pointX - halfBitmapSize;
		float top = pointY - halfBitmapSize;
		
		canvas.drawBitmap(wheelBitmap, left, top, paint);
	}

	/**
	 * The measure specs are ignored; the view is always a square of Utils.getWheelSize().
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 知道了长和宽后，调用setMeasuredDimension来设置view的大小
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
		// Returning true for every action keeps ACTION_MOVE and ACTION_UP coming to this view
		// after the down.
		return true;
	}
	
	
	private void onTouchDown(MotionEvent event) {
		
	}
	private void onTouchMove(MotionEvent event) {
		
		
		
		
		PointF p0 = new PointF(event.getX(), event.getY()); 
		PointF p1 = new PointF(p0.x - centerX, p0.y - centerY);
		
		float maxRad = maxRadius;
		float radius = (float) Math.sqrt((float)Math.pow(p1.x, 2) + (float)Math.pow(p1.y, 2));
		
		float cof = 1;
		
		
		// keep the point inside the allowed circle
		if(radius > maxRad)
		{
			// Scales the offset back onto the circle: with center (100,100), a touch at (200,100)
			// gives radius 100 and cof 0.78, so the point becomes (178,100).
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
			
		
		
		invalidate();// 重绘，用于刷新UI
		
		
		
	}
	private void onTouchUp(MotionEvent event) {
		
		
		// Only x springs back, so the height stays where the finger left it unless lockHeight is
		// set.
		pointX = centerX;
		
		
		if(lockHeight)
			pointY = centerY;
		
		
		
		
		if (listener != null) 
			listener.onWheelChanged(pointX, pointY, maxRadius);
		
		
		invalidate();// 重绘，用于刷新UI
		
	}
	
	/**
	 * Both branches recenter the point, then notify the listener and redraw.
	 */
	public void setLockHeight(boolean bLock) {
		
		lockHeight = bLock;
		
		if(lockHeight)
		{
			
			
			pointX = centerX;
			pointY = centerY;
			
		}
		else
		{
			
			pointX = centerX;
			pointY = centerY;
			
		}
		
		
		if (listener != null) 
			listener.onWheelChanged(pointX, pointY, maxRadius);
		
		
		invalidate();// 重绘，用于刷新UI
		
	}
	
	
	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setOnWheelChangeListener(OnWheelChangeListener listener) {
		this.listener = listener;
	}
	
}
