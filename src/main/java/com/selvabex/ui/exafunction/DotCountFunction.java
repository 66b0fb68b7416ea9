/*
 * Declares a key, initially null, and a context, and adds no methods to BaseFunction.
 */
package com.selvabex.ui.exafunction;

import android.content.Context;

public class DotCountFunction extends BaseFunction {
    private String key = null;
    private Context context;
}
