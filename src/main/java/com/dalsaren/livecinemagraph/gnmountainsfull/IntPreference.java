/*
 * Converts between the edit box's text and an int in the shared preferences. Reads turn the stored
 * int into text, and writes parse the text.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A text preference that stores its number as an int, as the scene reads it.
 */
public class IntPreference extends EditTextPreference {

    public IntPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // A null default becomes 0. Any other default must parse as an int.
        return String.valueOf(getPersistedInt(defaultReturnValue == null ? 0 : Integer.parseInt(defaultReturnValue)));
    }

    @Override
    protected boolean persistString(String value) {
        // Text that isn't an int, such as an empty box, makes parseInt throw
        // NumberFormatException.
        return persistInt(Integer.parseInt(value));
    }
}
