/*
 * Groups the digits in a card-number EditText into blocks of four separated by spaces, while
 * keeping the cursor in place. beforeTextChanged counts the spaces in the old text. onTextChanged
 * copies the new text into a buffer and decides whether to reformat. afterTextChanged strips every
 * space, inserts one before each fifth character, writes the result back and moves the cursor
 * right by the number of spaces gained.
 */
package com.valsaro.weshop.module.setting;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

class CardNumberWatcher implements TextWatcher {
    final BindBankCardActivity activity;
    final EditText editText;
    int beforeTextLength = 0, onTextLength = 0,location = 0,konggeNumberB = 0;
    boolean isChanged = false;
    private char[] tempChar;
    private StringBuffer buffer = new StringBuffer();

    CardNumberWatcher(BindBankCardActivity activity,EditText editText){
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeTextLength = s.length();
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
        konggeNumberB = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ')
                konggeNumberB++;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextLength = s.length();
        buffer.append(s.toString());
        // Reformats only when the length changed and is over 3. During the setText in
        // afterTextChanged, isChanged is still true, so the nested call falls into the else branch
        // and the nested afterTextChanged does nothing.
        if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
            isChanged = true;
        } else {
            isChanged = false;
        }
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
            while (index < buffer.length()) {
                // index 4 and every later index with index % 5 == 4 get a space as the buffer
                // grows. For example, 123456789 becomes 1234 5678 9, and 1234 gets no trailing
                // space.
                if ((index == 4 || index % 5 == 4) ) {
                    buffer.insert(index, ' ');
                    konggeNumberC++;
                }
                index++;
            }

            // Typing a fifth digit into 1234 turns 0 spaces into 1 and moves the cursor from 5 to
            // 6. Losing spaces never moves the cursor left.
            if (konggeNumberC > konggeNumberB) {
                location += (konggeNumberC - konggeNumberB);
            }

            tempChar = new char[buffer.length()];
            buffer.getChars(0, buffer.length(), tempChar, 0);
            String str = buffer.toString();
            // Keeps the cursor within the new text before it is placed.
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
