/*
 * Home-screen widget provider that makes a button open FlashlightActivity; onUpdate wires that
 * click, and the other lifecycle callbacks only log the ids or event after calling the base class.
 */
package com.rennolor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Arrays;

public class FlashlightWidget extends AppWidgetProvider {

    final String logTag = "Flashlight_widget_logs";

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d(logTag, "onDeleted " + Arrays.toString(appWidgetIds));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(logTag, "onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(logTag, "onEnabled");
    }

    @Override
    public void onUpdate(Context ctx, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(ctx, appWidgetManager, appWidgetIds);

        Log.d(logTag, "onUpdate " + Arrays.toString(appWidgetIds));

        // One RemoteViews is built and applied to every id in appWidgetIds, so all placed widgets
        // share the same click target.
        RemoteViews widgetView = new RemoteViews(ctx.getPackageName(),
                R.layout.widget);

        Intent launchIntent = new Intent(ctx, FlashlightActivity.class);
        // The extra and the LAUNCH action let the activity tell a widget launch apart from other
        // starts.
        launchIntent.putExtra("launchedWidget", true);

        launchIntent.setAction("LAUNCH");
        PendingIntent launchIntentPending = PendingIntent.getActivity(ctx, 0, launchIntent, 0);
        widgetView.setOnClickPendingIntent(R.id.widget_launch_button, launchIntentPending);

        appWidgetManager.updateAppWidget(appWidgetIds, widgetView);

    }
}
