/*
 * Makes every created view pass through fontHandler.applyToView by wrapping each inflation path
 * once. Factories present at construction, and any set later, are wrapped by the overridden
 * setters. The activity's private factory is wrapped by reflection on the first inflate, and
 * onCreateView covers tags that no factory handles. The instanceof checks keep a factory from
 * being wrapped twice.
 */
package com.valsaro.weshop.utils.font;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The LayoutInflater that InflaterContextWrapper hands out: every view it inflates, through its
 * own createView path or through the factories it wraps (PreHoneycombFactory, BaseFactory2,
 * HoneycombFactory2), goes through ViewFontHandler, which gives text views the configured font.
 */
class FontLayoutInflater extends LayoutInflater {

    /**
     * These prefixes are tried in order for a bare tag name. A name found under neither falls to
     * LayoutInflater's own onCreateView, which looks in android.view.
     */
    private static final String[] CLASS_PREFIXES = {
            "android.widget.",
            "android.webkit."
    };

    private final int attrId;
    private final ViewFontHandler fontHandler;
    /**
     * Set on the first inflate, so the reflective lookup runs at most once per inflater.
     */
    private boolean privateFactorySet = false;
    private Field constructorArgs = null;

    protected FontLayoutInflater(LayoutInflater original, Context newContext, int attrId,
            boolean cloned) {
        // The copy constructor carries over the source's factories, which is why a clone needs no
        // wrapping.
        super(original, newContext);
        this.attrId = attrId;
        fontHandler = new ViewFontHandler(attrId);
        setUpLayoutFactories(cloned);
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new FontLayoutInflater(this, newContext, attrId, true);
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
        // Runs before super.inflate, so the wrapped private factory is already in place for this
        // inflation.
        setPrivateFactoryInternal();
        return super.inflate(parser, root, attachToRoot);
    }

    /** A clone already has the wrapped factories of the inflater that it was cloned from. */
    private void setUpLayoutFactories(boolean cloned) {
        if (cloned) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Setting the current factory again sends it through the overridden setter, which
            // wraps it.
            if (getFactory2() != null && !(getFactory2() instanceof BaseFactory2)) {
                setFactory2(getFactory2());
            }
        }
        // A BaseFactory2 found here is skipped, since setFactory2 also fills the Factory slot with
        // it.
        if (getFactory() != null && !(getFactory() instanceof PreHoneycombFactory)
                && !(getFactory() instanceof BaseFactory2)) {
            setFactory(getFactory());
        }
    }

    @Override
    public void setFactory(Factory factory) {
        if (!(factory instanceof PreHoneycombFactory)) {
            // Any factory that is not already a PreHoneycombFactory is wrapped, including one that
            // app code passes in after construction.
            super.setFactory(new PreHoneycombFactory(factory, this, fontHandler));
        } else {
            super.setFactory(factory);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setFactory2(Factory2 factory2) {
        if (!(factory2 instanceof BaseFactory2)) {
            super.setFactory2(new BaseFactory2(factory2, fontHandler));
        } else {
            super.setFactory2(factory2);
        }
    }

    /**
     * The activity is the inflater's private factory (it creates fragments' views); it is wrapped
     * once, the first time this inflater inflates.
     */
    private void setPrivateFactoryInternal() {
        if (privateFactorySet) {
            return;
        }
        privateFactorySet = true;
        // Before Honeycomb there is no private factory to wrap, and a context that is not a
        // Factory2 has none either. In both cases the flag stays set, so this is not tried again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !(getContext() instanceof Factory2)) {
            return;
        }
        // setPrivateFactory is not in the public API, hence the reflective lookup.
        Method setPrivateFactory = ReflectUtils.findMethod(LayoutInflater.class,
                "setPrivateFactory");
        ReflectUtils.invokeMethod(this, setPrivateFactory,
                new HoneycombFactory2((Factory2) getContext(), this, fontHandler));
    }

    @Override
    protected View onCreateView(View parent, String name, AttributeSet attrs)
            throws ClassNotFoundException {
        return fontHandler.applyToView(super.onCreateView(parent, name, attrs), getContext(),
                attrs);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        View view = null;
        for (String prefix : CLASS_PREFIXES) {
            try {
                // createView either returns the view or throws. A miss moves on to the next
                // prefix, so android.widget.TextView is found on the first pass.
                view = createView(name, prefix, attrs);
            } catch (ClassNotFoundException ignored) {
                // try the next prefix
            }
            if (view != null) {
                break;
            }
        }
        if (view == null) {
            view = super.onCreateView(name, attrs);
        }
        // The font is applied with the view's own context. If every lookup failed, super has
        // already thrown ClassNotFoundException before this point.
        return fontHandler.applyToView(view, view.getContext(), attrs);
    }

    /**
     * Called by the wrapping factories with the view that the wrapped factory made. A custom view
     * (a dotted class name) that no factory made is created here, so that it too gets the font.
     */
    View onViewCreated(View parent, View view, String name, Context viewContext,
            AttributeSet attrs) {
        // Only a name with a dot is a full class name; a bare tag that no factory made is left for
        // onCreateView.
        if (view == null && name.indexOf('.') > -1) {
            if (constructorArgs == null) {
                constructorArgs = ReflectUtils.findField(LayoutInflater.class, "mConstructorArgs");
            }
            if (constructorArgs == null) {
                return null;
            }
            Object[] args = (Object[]) ReflectUtils.readField(constructorArgs, this);
            if (args == null) {
                return null;
            }
            Object lastContext = args[0];
            // createView builds the view with mConstructorArgs[0] as its context, so the factory's
            // context is put there for this one call.
            args[0] = viewContext;
            ReflectUtils.writeField(constructorArgs, this, args);
            try {
                view = createView(name, null, attrs);
            } catch (ClassNotFoundException ignored) {
                // left to the inflater
            } finally {
                // Restored in finally, so later views get the earlier context back even when
                // createView throws something else.
                args[0] = lastContext;
                ReflectUtils.writeField(constructorArgs, this, args);
            }
        }
        return view;
    }
}
