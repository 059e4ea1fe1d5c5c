/*
 * Runs as a started service whose background thread polls the push server for this device's
 * messages about every 60 seconds. Each poll turns the response into a JsonObject and reads its
 * "scalar" value. Any non-empty text is shown as a notification that opens Start_Activity when
 * tapped. onCreate starts the thread and onDestroy interrupts it.
 */
package com.belrimex.seventeenload.pushinfo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.belrimex.seventeenload.datadispose.JsonMethed;
import com.belrimex.seventeenload.main.R;
import com.belrimex.seventeenload.main.Start_Activity;
import com.belrimex.seventeenload.net.GlobalSource;
import com.belrimex.seventeenload.util.Metheds;

import com.google.gson.JsonObject;

/**
 * 推送服务：运行时每60秒向推送服务器取一次本设备的消息，每条消息显示为一个通知。
 */
public class Push_Service extends Service {
	private Thread thread;
	/**
	 * notificationId is static and pre-incremented before each notify, so the first id is 1 and
	 * each message gets its own notification instead of replacing the previous one.
	 */
	private static int notificationId = 0;

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, Push_Service.class));
	}

	public static void actionStop(Context ctx) {
		ctx.stopService(new Intent(ctx, Push_Service.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it runs only when started through
		// actionStart.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The id is read once on the main thread and captured by the polling thread; it is the
		// empty string when the id cannot be read.
		final String deviceId = Metheds.getImieNumber(this);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					JsonObject jsonObject = DataDispose.getJsonObject(GlobalSource.getMessage(deviceId));
					if (jsonObject != null) {
						String message = JsonMethed.getJsonString(jsonObject.get("scalar"));
						if (message != null && !message.equals("")) {
							showNotification(message);
						}
					}
					try {
						Thread.sleep(60 * 1000);
					} catch (InterruptedException e) {
						// An interrupt during sleep clears the interrupt flag, so this return is
						// what ends the loop when onDestroy interrupts it mid-sleep.
						return;
					}
				}
			}
		});
		thread.start();
	}

	@Override
	public void onDestroy() {
		thread.interrupt();
		super.onDestroy();
	}

	private void showNotification(String message) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		// Notification channels exist from Android 8.0; calling createNotificationChannel again
		// with the same id does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("push", Config.PUSH_TITLE,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("push");
		}
		// Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same PendingIntent;
		// FLAG_IMMUTABLE is required when targeting Android 12 and later.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, Start_Activity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.icon).setContentTitle(Config.PUSH_TITLE).setContentText(message)
				.setContentIntent(pendingIntent).setAutoCancel(true);
		notificationManager.notify(++notificationId, builder.build());
	}
}
