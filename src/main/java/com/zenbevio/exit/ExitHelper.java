/*
 * Offers a static prepareExit hook that takes a Context; its body does nothing.
 */
package com.zenbevio.exit;

import android.content.Context;

public class ExitHelper {

    public static void prepareExit(Context context) {
    }
}
