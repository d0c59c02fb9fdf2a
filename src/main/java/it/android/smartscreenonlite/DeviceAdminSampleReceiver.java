package it.android.smartscreenonlite;

import android.app.admin.DeviceAdminReceiver;

//receiver dell'amministratore del dispositivo: permette di lockare lo schermo (ActivityImpostazioni.lockNow)
public class DeviceAdminSampleReceiver extends DeviceAdminReceiver{

}
