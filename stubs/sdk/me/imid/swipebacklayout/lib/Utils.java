// Stand-in for the SwipeBackLayout library's Utils: the window is left as it is, since this
// stand-in draws no slide that would show the activity below.
package me.imid.swipebacklayout.lib;

import android.app.Activity;

public class Utils {

    private Utils() {
    }

    /**
     * The library changes the window via reflection.
     */
    public static void convertActivityToTranslucent(Activity activity) {
    }
}
