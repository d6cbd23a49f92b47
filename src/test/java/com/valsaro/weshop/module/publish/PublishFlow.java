/*
 * Builds a MenuItem that has no real menu behind it and passes it to the editor's options handler,
 * so a test can tap Publish the way the action bar would.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.Proxy;

/**
 * Taps an ActionBarSherlock menu item (the editor's Publish) as the action bar hands it over.
 */
public final class PublishFlow {

    private PublishFlow() {
    }

    public static MenuItem item(final int id) {
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
                new Class<?>[]{MenuItem.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getItemId")) {
                        return id;
                    }
                    // Apart from getItemId, boolean methods answer false, other primitive methods
                    // answer 0, and object-returning methods return the proxy itself, so chained
                    // setters still get a MenuItem back.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE
                            : method.getReturnType().isPrimitive() ? 0 : proxy;
                });
    }

    public static void publish(C2CProductEditActivity editor) {
        editor.onOptionsItemSelected(item(Menu.FIRST));
    }
}
