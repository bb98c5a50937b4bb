/*
 * Reformats an EditText's price text as it is typed. Each change goes through DigitNormalizer and
 * then PriceFormatter, is written back, and the cursor is moved to the end.
 */
package com.sytelor.app.soorin.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PriceTextWatcher implements TextWatcher {

    EditText editText;

    public PriceTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The watcher is detached while setText runs. Otherwise setText would call onTextChanged
        // again and keep looping. It is reattached at the end.
        editText.removeTextChangedListener(this);
        if (s.toString().length() > 0) {
            String formatted = s.toString();
            formatted = DigitNormalizer.normalize(formatted);
            formatted = PriceFormatter.format(formatted);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
        } else {
            editText.setText("");
        }
        editText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
