/*
 * Static helpers for the background service Servizio: posting and cancelling its notification,
 * checking whether it runs, and starting or stopping it. The notification opens the settings
 * screen and always uses the same id, so a new call replaces the previous notification and
 * cancelNotification removes it. toggleService checks isServiceRunning first, so starting a
 * running service or stopping a stopped one does nothing.
 */
package it.android.smartscreenonlite;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ActivityPrincipaleAusilio extends Activity{



	public static final int proximityServiceIcon = R.drawable.smartscreenon;
	public static final int proximityServiceIconLittle = R.drawable.smartscreenonpng; 	

	/**
	 * One fixed id is shared by showNotification and cancelNotification.
	 */
	private static final int proximityServiceNotificationId = 1;

	public static void showNotification(Context context, int icon,String tickerText, String contentTitle, String contentText){

		NotificationManager notificationManager;
		Notification n;
		PendingIntent pi;

		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		//inizializzo un oggetto notification che apre le impostazioni
		pi = PendingIntent.getActivity(context, 0, new Intent(context,ActivityImpostazioni.class) , 0);
		n = new Notification(icon, tickerText,System.currentTimeMillis());
		//la rendo non "cancellabile"
		n.flags = Notification.FLAG_ONGOING_EVENT;

		n.setLatestEventInfo(context, contentTitle, contentText, pi);

		notificationManager.notify(proximityServiceNotificationId, n);

	}

	
	public static void cancelNotification(Context context){

		NotificationManager notificationManager;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(proximityServiceNotificationId);

	}

	
	//metodo statico che permette di verificare se il servizio e' stato attivato o meno
	public static boolean isServiceRunning(Context context){


		boolean result = false;

		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE lists every running service. A match on Servizio's class name sets the
		// result, and later entries cannot reset it.
		List<ActivityManager.RunningServiceInfo> rsi = mActivityManager.getRunningServices(Integer.MAX_VALUE);
		for(ActivityManager.RunningServiceInfo rsInfo : rsi){
			if((rsInfo.service.getClassName().equals(Servizio.class.getName()))){
				result = true;
			}
		}
		return result;
	}


	//metodo finale che permette la partenza o lo stop del servizio
	public static void toggleService(Context context,boolean start){

		Intent intentService;

		intentService = new Intent(context, Servizio.class);

		if (start){
			if(!isServiceRunning(context))
				context.startService(intentService);
		}else{
			if(isServiceRunning(context))
				context.stopService(intentService);
		}
	}

}
