/*
 * Every call opens the same private preferences file, "text_store", so values written by one
 * caller are read back by any other.
 */
package app.browser.url.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Where small texts the user typed once are kept for next time. */
public class StorageUtils {
    public static SharedPreferences getStore(Context context) {
        return context.getSharedPreferences("text_store", Context.MODE_PRIVATE);
    }
}
