/*
 * A text field that masks its input and returns the typed password as a plain string.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A password input: the text is masked.
 */
public class PasswordEditText extends EditText {

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in code after the attributes load, so it replaces any inputType given in the layout
        // XML.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public String getPassword() {
        return getText().toString();
    }

    public void setHintText(String hint) {
        setHint(hint);
    }
}
