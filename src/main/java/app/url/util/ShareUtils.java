package app.url.util;

import android.content.Context;
import android.content.Intent;

/**
 * Hands text to the system share sheet.
 */
public class ShareUtils {

    public static void shareItem(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareText(Context context, String text) {
        shareItem(context, text);
    }

    public static void share(Context context, String text) {
        shareText(context, text);
    }
}
