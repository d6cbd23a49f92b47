/*
 * Makes an AutoCompleteTextView whose drop-down rows are built by hand rather than by the
 * adapter's filter. initLoginEmail loads the kept accounts, puts a SimpleAdapter over the shared
 * row list mData and attaches two text watchers, each given this view. refreshAdapterByHead fills
 * mData, and performFiltering then only reports how many rows there are. Until initLoginEmail
 * runs, the field acts as a plain AutoCompleteTextView with no clear button.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleAdapter;

import com.google.gson.reflect.TypeToken;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account field: it offers the accounts signed in with before, completes "name@" with the
 * common mail domains, and can show a button that clears the text.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    /** The list that PreferenceUtils.addEmail keeps, newest first. */
    private static final String PREF_EMAILS = "beibei_pref_emails";
    private static final String[] MAIL_DOMAINS = {"qq.com", "163.com", "126.com", "sina.com",
            "gmail.com", "hotmail.com", "sohu.com", "139.com"};
    private static final String KEY_TEXT = "text";

    /** Texts that close the drop-down when typed out in full: the suggestions now offered. */
    String[] ignoredTexts;
    /** A watcher of the user's, told of every text event before the clear button is updated. */
    TextWatcher userWatcher;
    /**
     * Read by onTouchEvent. It is true only after initLoginEmail, so before then a tap at the
     * right edge gets the normal handling.
     */
    boolean clearButtonEnabled;

    /**
     * One-entry maps from KEY_TEXT to a suggestion. The adapter holds this same list, so it is
     * cleared and refilled in place and never replaced.
     */
    private final List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
    /**
     * Starts empty, so refreshAdapterByHead still works when nothing is stored or the JSON reads
     * back as null.
     */
    private List<String> mHistory = new ArrayList<String>();
    private SimpleAdapter mAdapter;
    private Drawable mClearDrawable;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Makes this the login account field: suggestions from the kept accounts and mail domains,
     * and the clear button.
     */
    public void initLoginEmail() {
        String json = PreferenceUtils.getString(getContext(), PREF_EMAILS);
        if (!TextUtils.isEmpty(json)) {
            // Gson needs the TypeToken to learn the element type of the list at run time.
            List<String> history = WeShopApplication.getGson().fromJson(json,
                    new TypeToken<List<String>>() {
                    }.getType());
            if (history != null) {
                mHistory = history;
            }
        }
        mAdapter = new SimpleAdapter(getContext(), mData,
                android.R.layout.simple_dropdown_item_1line, new String[]{KEY_TEXT},
                new int[]{android.R.id.text1});
        setAdapter(mAdapter);
        // One typed character is enough to open the drop-down.
        setThreshold(1);
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The bounds are half the icon's intrinsic size. setCompoundDrawables draws with these
        // bounds as set, and onTouchEvent uses their width as the tap zone.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth() / 2,
                mClearDrawable.getIntrinsicHeight() / 2);
        clearButtonEnabled = true;
        addTextChangedListener(new CustomAutoCompleteTextWatcher(this));
        addTextChangedListener(new CustomAutoCompleteChangeListener(this, mAdapter));
        // Text that is already in the field gets the clear button at once.
        setClearButtonVisible(length() > 0);
    }

    /**
     * Fills the suggestions: with a head ("ann" of "ann@"), the head at each mail domain; with
     * none, the kept accounts that start with the text typed.
     */
    void refreshAdapterByHead(String head) {
        mData.clear();
        List<String> texts = new ArrayList<String>();
        if (TextUtils.isEmpty(head)) {
            String typed = getText().toString();
            for (String account : mHistory) {
                // Only accounts that extend the typed text are offered. With "an" typed, "ann@x"
                // matches but a kept "an" does not, and an empty field offers nothing.
                if (typed.length() > 0 && account.startsWith(typed) && !account.equals(typed)) {
                    texts.add(account);
                }
            }
        } else {
            for (String domain : MAIL_DOMAINS) {
                texts.add(head + "@" + domain);
            }
        }
        for (String text : texts) {
            Map<String, String> row = new HashMap<String, String>();
            row.put(KEY_TEXT, text);
            mData.add(row);
        }
        // Kept in step with the rows, so the watchers can compare the text with the suggestions
        // now shown.
        ignoredTexts = texts.toArray(new String[texts.size()]);
        // mAdapter is null before initLoginEmail; the rows are filled even then.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** The suggestions are chosen in refreshAdapterByHead, so nothing is filtered here. */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mAdapter == null) {
            super.performFiltering(text, keyCode);
        } else {
            // Skips the adapter's own filter over mData and reports the prepared row count
            // instead. AutoCompleteTextView shows the drop-down when the count is positive and
            // closes it at zero.
            onFilterComplete(mData.size());
        }
    }

    void setClearButtonVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one, index 2, which
        // onTouchEvent checks.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null,
                drawables[3]);
    }

    /** A touch on the clear button empties the field. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearButtonEnabled && mClearDrawable != null && event.getAction() == MotionEvent.ACTION_UP
                && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            // setText fires the attached text watchers like any other edit.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** A text watcher that does nothing unless a subclass overrides its calls. */
    static class TextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
