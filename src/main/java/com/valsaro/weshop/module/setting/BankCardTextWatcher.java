/*
 * Formats a bank card number as the user types, grouping digits into blocks of four separated by
 * single spaces and moving the cursor past any spaces it adds. beforeTextChanged counts the spaces
 * in the old text. onTextChanged copies the new text into the buffer and decides whether to
 * reformat, and afterTextChanged rewrites the EditText. The isChanged flag also absorbs the nested
 * callbacks that setText fires, so the rewrite does not trigger itself.
 */
package com.valsaro.weshop.module.setting;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

class BankCardTextWatcher implements TextWatcher {

    final RealNameAuthBankFragment fragment;
    final EditText editText;

    int beforeTextLength = 0;
    int onTextLength = 0;
    boolean isChanged = false;

    int location = 0;// 记录光标的位置
    private char[] tempChar;
    private StringBuffer buffer = new StringBuffer();
    int konggeNumberB = 0;

    BankCardTextWatcher(RealNameAuthBankFragment fragmentIn, EditText et) {
        fragment = fragmentIn;
        editText = et;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        beforeTextLength = s.length();
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
        konggeNumberB = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                konggeNumberB++;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        onTextLength = s.length();
        buffer.append(s.toString());
        // No reformat happens when the length is unchanged, at three characters or fewer, or while
        // isChanged is set. The last case is the nested pass from setText, which clears the flag
        // and stops.
        if (onTextLength == beforeTextLength || onTextLength <= 3
                || isChanged) {
            isChanged = false;
            return;
        }
        isChanged = true;

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isChanged) {
            location = editText.getSelectionEnd();
            int index = 0;
            while (index < buffer.length()) {
                if (buffer.charAt(index) == ' ') {
                    buffer.deleteCharAt(index);
                } else {
                    index++;
                }
            }

            index = 0;
            int konggeNumberC = 0;
            // A space goes in wherever index % 5 == 4. For example, 123456789 becomes 1234 56789
            // at index 4 and then 1234 5678 9 at index 9, with no trailing space.
            while (index < buffer.length()) {
                if (index % 5 == 4) {
                    buffer.insert(index, ' ');
                    konggeNumberC++;
                }
                index++;
            }

            // The cursor moves right by the number of spaces gained, e.g. typing a fifth digit
            // after 1234 adds one space. It is then clamped to the new length.
            if (konggeNumberC > konggeNumberB) {
                location += (konggeNumberC - konggeNumberB);
            }

            tempChar = new char[buffer.length()];
            buffer.getChars(0, buffer.length(), tempChar, 0);
            String str = buffer.toString();
            if (location > str.length()) {
                location = str.length();
            } else if (location < 0) {
                location = 0;
            }

            editText.setText(str);
            Editable etable = editText.getText();
            Selection.setSelection(etable, location);
            isChanged = false;
        }
    }

}
