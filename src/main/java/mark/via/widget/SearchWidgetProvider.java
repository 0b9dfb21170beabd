/*
 * Builds home-screen widget views whose clickable element opens the Shell activity with the
 * mark.via.SEARCH action. Each update creates one PendingIntent, attaches it to a fresh
 * RemoteViews for every valid widget id, and pushes each view through AppWidgetManager.
 */
package mark.via.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import mark.via.Shell;

import via.mod.R;

public class SearchWidgetProvider extends AppWidgetProvider {
    /**
     * FLAG_IMMUTABLE is added only on API 23 and later, where the constant exists; older versions
     * get FLAG_UPDATE_CURRENT alone.
     */
    public static final int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

    public final PendingIntent createSearchIntent(Context context) {
        Intent intent = new Intent(context, Shell.class);
        intent.setAction("mark.via.SEARCH");
        intent.setPackage(context.getPackageName());
        // Request code 0 with an identical intent makes every call resolve to the same
        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes in place.
        return PendingIntent.getActivity(context, 0, intent, pendingIntentFlags);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        PendingIntent intent = createSearchIntent(context);
        for (int id : appWidgetIds) {
            if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
                RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.a5);
                layout.setOnClickPendingIntent(R.id.b_, intent);
                appWidgetManager.updateAppWidget(id, layout);
            }
        }
    }
}
