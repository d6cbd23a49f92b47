/*
 * Stand-in for GPUImageSketchFilter of jp.co.cyberagent.android.gpuimage (GPUImage for Android). The library is an
 * OpenGL renderer; this stand-in renders nothing, so a picture passes through unchanged. Only the
 * members that the app's code calls.
 */
package jp.co.cyberagent.android.gpuimage;

/** Draws the picture as a sketch (here: no change). */
public class GPUImageSketchFilter extends GPUImageFilter {

    public GPUImageSketchFilter() {
    }
}
