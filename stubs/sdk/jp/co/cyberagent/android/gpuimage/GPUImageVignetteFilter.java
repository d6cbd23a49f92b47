/*
 * Stand-in for GPUImageVignetteFilter of jp.co.cyberagent.android.gpuimage (GPUImage for Android). The library is an
 * OpenGL renderer; this stand-in renders nothing, so a picture passes through unchanged. Only the
 * members that the app's code calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/** Darkens the picture's edges around a centre (here: no change). */
public class GPUImageVignetteFilter extends GPUImageFilter {

    private final PointF mVignetteCenter;
    private final float[] mVignetteColor;
    private final float mVignetteStart;
    private final float mVignetteEnd;

    /**
     * Never sent to a shader, unlike the library, which sets these as uniforms.
     */
    public GPUImageVignetteFilter(PointF vignetteCenter, float[] vignetteColor, float vignetteStart,
            float vignetteEnd) {
        mVignetteCenter = vignetteCenter;
        mVignetteColor = vignetteColor;
        mVignetteStart = vignetteStart;
        mVignetteEnd = vignetteEnd;
    }
}
