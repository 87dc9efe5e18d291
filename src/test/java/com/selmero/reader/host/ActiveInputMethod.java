package com.selmero.reader.host;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** A phone's input method, active while a page has a focused text field (Robolectric's never is). */
@Implements(InputMethodManager.class)
public class ActiveInputMethod extends ShadowInputMethodManager {

    @Implementation
    @Override
    protected boolean isActive() {
        // Reports active in every state, whether or not a field has focus.
        return true;
    }
}
