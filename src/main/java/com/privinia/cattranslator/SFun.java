package com.privinia.cattranslator;

import android.content.Context;

// MainActivity creates one with itself and calls nothing else of it.
public class SFun {

    /**
     * The context is ignored, and an instance holds no state.
     */
    public SFun(Context context) {
    }
}
