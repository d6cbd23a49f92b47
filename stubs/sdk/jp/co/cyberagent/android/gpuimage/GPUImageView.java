/*
 * Stand-in for GPUImageView of jp.co.cyberagent.android.gpuimage (GPUImage for Android). The library is an
 * OpenGL renderer; this stand-in renders nothing, so a picture passes through unchanged. Only the
 * members that the app's code calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A view that shows a filtered picture; here it draws its children as a plain layout. */
public class GPUImageView extends FrameLayout {

    /** Told the picture's address in the media store once a save has finished. */
    public interface OnPictureSavedListener {
        void onPictureSaved(android.net.Uri uri);
    }

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view as it is drawn now, as a bitmap. */
    public Bitmap capture() throws InterruptedException {
        // Drawn in software, at least 1×1; the library reads back its OpenGL surface's pixels.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the picture under Pictures/folderName/fileName; the stand-in has no renderer to save from. */
    public void saveToPictures(String folderName, String fileName, OnPictureSavedListener listener) {
    }
}
