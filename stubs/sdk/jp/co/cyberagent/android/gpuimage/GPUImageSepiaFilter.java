/*
 * Stand-in for GPUImageSepiaFilter of jp.co.cyberagent.android.gpuimage (GPUImage for Android). The library is an
 * OpenGL renderer; this stand-in renders nothing, so a picture passes through unchanged. Only the
 * members that the app's code calls.
 */
package jp.co.cyberagent.android.gpuimage;

/** Gives the picture a sepia tone of the given intensity (here: no change). */
public class GPUImageSepiaFilter extends GPUImageFilter {

    private final float mIntensity;

    public GPUImageSepiaFilter() {
        this(1.0f);
    }

    public GPUImageSepiaFilter(float intensity) {
        mIntensity = intensity;
    }
}
