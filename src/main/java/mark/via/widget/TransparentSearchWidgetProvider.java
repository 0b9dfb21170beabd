/*
 * Does the same as SearchWidgetProvider: a click on element b_ opens the Shell activity with the
 * mark.via.SEARCH action. The only difference is that its RemoteViews inflates layout a6 instead
 * of a5. One PendingIntent is built per update and shared by every valid widget id.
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

public class TransparentSearchWidgetProvider extends AppWidgetProvider {

    /**
     * FLAG_IMMUTABLE is added only from API 23 on, where it is defined; older versions get
     * FLAG_UPDATE_CURRENT alone.
     */
    public static final int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

    public final PendingIntent createSearchIntent(Context context) {
        Intent intent = new Intent(context, Shell.class);
        intent.setAction("mark.via.SEARCH");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getActivity(context, 0, intent, pendingIntentFlags);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        PendingIntent intent = createSearchIntent(context);
        for (int id : appWidgetIds) {
            // Ids equal to INVALID_APPWIDGET_ID are skipped, so no update is sent for them.
            if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
                RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.a6);
                layout.setOnClickPendingIntent(R.id.b_, intent);
                appWidgetManager.updateAppWidget(id, layout);
            }
        }
    }
}
