/*
 * Round progress indicator: setMax and setProgress turn a value into a sweep angle. onDraw paints
 * a grey disc, then a blue wedge of that angle, then a light disc 3 pixels smaller on top, which
 * leaves a thin ring. Sizes come from the progress_view dimension scaled by density.
 */
package com.pridelin.market.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.pridelin.market.R;

public class ProgressView extends View {
	
	private float sweepAngle;
	private float max;
	private float density = (float) 1.0;
	private static DisplayMetrics dm;  
	private float offset = (float) 0.0;
	public ProgressView(Context context) {
		super(context);
		dm=new DisplayMetrics();   
		dm = context.getApplicationContext().getResources().getDisplayMetrics();   
		density = dm.density;
		Log.e("dev01", "ProgressView density="+density);

	}

	/**
	 * Density stays 1.0 here, because only the one-argument constructor reads the display metrics.
	 */
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);


	
	}
	

	public void setOffset(float offset) {
		this.offset = offset; 
	}
	


	public void setProgress(float progress) {
		// setMax must run first with a nonzero max; for example, progress 25 of max 100 gives 25 /
		// 100 * 360 = 90 degrees.
		sweepAngle = (progress / max) * 360;
	}
	
	public void setMax(float max) {
		this.max=max;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();

		paint.setColor(android.graphics.Color.parseColor("#cccccc"));
		paint.setAntiAlias(true); 
		paint.setDither(true);
		canvas.drawCircle(getResources().getDimension(R.dimen.progress_view) * density / 2,
				getResources().getDimension(R.dimen.progress_view) * density / 2, getResources().getDimension(R.dimen.progress_view) * density / 2, paint);
		
		
		paint.setColor(android.graphics.Color.parseColor("#00aaff"));  
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);   
		RectF rectf = new RectF(0, 0, getResources().getDimension(R.dimen.progress_view) * density,
				getResources().getDimension(R.dimen.progress_view) * density);
		// A start angle of -90 puts the wedge's start at twelve o'clock, and positive angles sweep
		// clockwise.
		canvas.drawArc(rectf, -90, sweepAngle, true, paint);
		paint.setColor(android.graphics.Color.parseColor("#f5f5f5")); 
		paint.setAntiAlias(true);
		paint.setDither(true);

		canvas.drawCircle(getResources().getDimension(R.dimen.progress_view) * density / 2,
				getResources().getDimension(R.dimen.progress_view) * density / 2, getResources().getDimension(R.dimen.progress_view) * density / 2 - 3, paint);
		
		// Asks for another draw so a changed sweep angle shows without callers invalidating the
		// view.
		this.invalidate();
	}

}
