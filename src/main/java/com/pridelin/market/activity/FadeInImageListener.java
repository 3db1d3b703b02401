/*
 * Image-load callback that cross-fades the detail thumbnail from the default placeholder picture
 * to the loaded drawable over 300 milliseconds.
 */
package com.pridelin.market.activity;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.pridelin.market.R;
import com.pridelin.market.control.ImageLoadCallback;

class FadeInImageListener implements ImageLoadCallback {

    final AppDetailTheme theme;

    FadeInImageListener(AppDetailTheme appDetailTheme) {
        super();
        this.theme = appDetailTheme;
    }

    @Override
    public void onImageLoaded(Drawable drawable, String url) {
        // A null drawable leaves the thumbnail as it was. The url argument is never consulted.
        if (drawable != null) {
            Drawable[] drawables = new Drawable[2];
            drawables[0] = theme.activity.getResources().getDrawable(R.drawable.pic_default_appdetail);
            drawables[1] = drawable;
            TransitionDrawable trans = new TransitionDrawable(drawables);
            theme.thumbnail.setImageDrawable(trans);
            // With cross-fade on, the placeholder fades out while the new image fades in, rather
            // than staying opaque underneath.
            trans.setCrossFadeEnabled(true);
            trans.startTransition(300);
        }

    }
}
