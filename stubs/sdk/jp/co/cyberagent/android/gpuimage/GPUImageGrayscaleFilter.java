/*
 * Stand-in for GPUImageGrayscaleFilter of jp.co.cyberagent.android.gpuimage (GPUImage for Android). The library is an
 * OpenGL renderer; this stand-in renders nothing, so a picture passes through unchanged. Only the
 * members that the app's code calls.
 */
package jp.co.cyberagent.android.gpuimage;

/** Turns the picture grey (here: no change). */
public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
    }
}
