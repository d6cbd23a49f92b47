/*
 * Stand-in for GPUImageFilter of jp.co.cyberagent.android.gpuimage (GPUImage for Android). The library is an
 * OpenGL renderer; this stand-in renders nothing, so a picture passes through unchanged. Only the
 * members that the app's code calls.
 */
package jp.co.cyberagent.android.gpuimage;

/** A filter; the base filter leaves the picture as it is. */
public class GPUImageFilter {

    public GPUImageFilter() {
    }
}
