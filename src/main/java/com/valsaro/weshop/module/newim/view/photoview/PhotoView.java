/*
 * Image view that hands its drawing matrix to a PhotoViewAttacher built in the constructor.
 * Scale-type changes and new drawables are routed to the attacher, which refits the picture and
 * drops any zoom. A photo-tap listener is passed straight through.
 */
package com.valsaro.weshop.module.newim.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed and dragged (see PhotoViewAttacher).
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attacher's constructor sets this view to matrix mode; mAttacher is still null during
        // that call, so it reaches the ImageView version instead of being sent back to the
        // attacher.
        mAttacher = new PhotoViewAttacher(this);
    }

    /** The scale type the picture is fitted with before zooming; the view itself draws by matrix. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // While mAttacher is null the scale type goes straight to the ImageView; this covers the
        // superclass constructor and the attacher's own setup call.
        if (mAttacher == null) {
            super.setScaleType(scaleType);
        } else {
            mAttacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can set a drawable before mAttacher exists, hence the null
        // check; afterwards each new picture is fitted again at zoom 1.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    /**
     * Only valid after construction; mAttacher is never null by then.
     */
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }
}
