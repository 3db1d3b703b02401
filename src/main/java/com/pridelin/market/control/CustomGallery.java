/*
 * Gallery that damps horizontal fling speeds beyond 300 in either direction before the standard
 * Gallery fling handling runs.
 */
package com.pridelin.market.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery {

	public CustomGallery(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		 
		 DebugLog.error("star","vakye300;vx:"+velocityX);
		 // For example, 1000 becomes 300 - 100 = 200 and -1000 becomes -300 + 100 = -200, while
		 // speeds within ±300 pass unchanged.
		 if(velocityX>300){ 
			 velocityX=300-velocityX/10;

		 }
		 else if(velocityX<-300){
			 velocityX=-300-velocityX/10;
		 }
		return super.onFling(e1, e2, velocityX, velocityY);
	} 

  
}
