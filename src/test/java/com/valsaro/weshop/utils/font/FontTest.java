/*
 * Checks under Robolectric that text inflated through a running activity gets the app's font. It
 * builds the login activity, inflates a layout with that activity's LayoutInflater, and compares
 * the inflated TextView's typeface with the one TypefaceCache loads from the assets.
 */
package com.valsaro.weshop.utils.font;

import android.view.View;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.R;
import com.valsaro.weshop.module.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** The app's font: every screen's text is set in fzltyjwx.ttf (FontConfig, InflaterContextWrapper). */
@RunWith(RobolectricTestRunner.class)
public class FontTest extends BackendTestSupport {

    @Test
    public void aScreensTextUsesTheAppsFont() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A view the screen inflates (here the splash ads' page, as their pager does).
        View page = LayoutInflater.from(login).inflate(R.layout.item_splash_ads, null);
        TextView text = (TextView) page.findViewById(R.id.jump);
        assertNotNull(TypefaceCache.loadTypeface(login.getAssets(), "fzltyjwx.ttf"));
        // assertSame, not assertEquals, makes this pass only if TypefaceCache returns the very
        // instance the view was given, so repeated loads of one asset must yield one object.
        assertSame(TypefaceCache.loadTypeface(login.getAssets(), "fzltyjwx.ttf"), text.getTypeface());
    }
}
