/*
 * Provides a static init entry point that takes an Android Context.
 */
package pl.velvolin.helpers;

import android.content.Context;

public class HockeyApp {

    public static void init(Context context) {

    }

}
