/*
 * Moves an EditText's cursor past the last character, and does nothing for a null field or null
 * text.
 */
package com.evrania.sdk.common.utils;

import android.text.Editable;
import android.widget.EditText;

public class EditTextUtils {

    /**
     * Puts the cursor after the last character.
     */
    public static void setETend(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        if (text != null) {
            editText.setSelection(text.length());
        }
    }
}
