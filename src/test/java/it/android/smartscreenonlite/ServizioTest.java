/*
 * Runs Servizio under Robolectric, feeding it proximity readings and screen broadcasts. It checks
 * sensor registration, the foreground notification, the wake lock, the keyguard lock and the
 * counters saved in FileImpostazioni. prepara stores wave mode, 3 passes and 800 ms, and crea then
 * writes the screen-off flag before running only onCreate, so the service reads all these values
 * when it is created. passate sends a near reading and then a far one for each pass. schermo
 * broadcasts a screen intent and idles the main looper so that the receiver runs before the
 * assertions.
 */
package it.android.smartscreenonlite;

import static it.android.smartscreenonlite.AvvioTest.lettura;
import static it.android.smartscreenonlite.AvvioTest.testo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensorManager;

//il servizio: registra il sensore, conta le passate e accende o spegne lo schermo
@RunWith(RobolectricTestRunner.class)
public class ServizioTest {

	Application app;
	SharedPreferences prefs;
	Sensor sensore;
	ShadowSensorManager sm;

	@Before
	public void prepara(){
		sensore = AvvioTest.aggiungiSensoreProssimita();
		app = RuntimeEnvironment.getApplication();
		sm = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		prefs = app.getSharedPreferences("FileImpostazioni", 0);
		// Committed before any service is created, because the service reads these values at
		// creation.
		prefs.edit().putBoolean("wavehand", true).putInt("numeropassate", 3).putInt("mstrapassate", 800).commit();
	}

	ServiceController<Servizio> crea(boolean spegniSchermo){
		prefs.edit().putBoolean("spegnischermoabilitato", spegniSchermo).commit();
		// Only create() is run. That alone registers the screen receiver and, when
		// spegnischermoabilitato is true, the sensor listener.
		return Robolectric.buildService(Servizio.class).create();
	}

	void passate(int n){
		for(int i = 0; i < n; i++){
			// 0 cm counts as near and 5 cm equals the maximum range, so each pair makes one
			// approach and retreat.
			lettura(sensore, 0);
			lettura(sensore, 5);
		}
	}

	void schermoAcceso(boolean acceso){
		// The same passes wake the screen when it is not interactive and lock it when it is.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(acceso);
	}

	void schermo(String azione){
		app.sendBroadcast(new Intent(azione));
		// The broadcast is queued on the main looper, and idle() delivers it before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void avviatoDalleImpostazioniVaInPrimoPianoERegistraIlSensore(){
		prefs.edit().putBoolean("spegnischermoabilitato", true).commit();
		Activity impostazioni = Robolectric.buildActivity(ActivityImpostazioni.class).setup().get();
		((CheckBox) impostazioni.findViewById(R.id.cbAbilitaServizio)).setChecked(true);
		impostazioni.findViewById(R.id.bSalva).performClick();
		// The service is built from the intent the settings actually started, which tests that
		// path end to end.
		Servizio s = Robolectric.buildService(Servizio.class, shadowOf(app).getNextStartedService()).create().get();

		assertTrue(sm.hasListener(s.ProximityListener, sensore));
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		Notification n = shadowOf(s).getLastForegroundNotification();
		assertEquals("SmartScreenOn Lite started", n.tickerText.toString());
		assertEquals("SmartScreenOn Lite", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.notification_1), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens the settings activity.
		assertEquals(new ComponentName(app, ActivityImpostazioni.class), shadowOf(n.contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void loSchermoSpentoRegistraIlSensoreQuelloAccesoLoToglie(){
		Servizio s = crea(false).get();
		// With screen-off disabled there is no listener at first. Screen off registers it and
		// screen on removes it.
		assertFalse(sm.hasListener(s.ProximityListener));
		schermo(Intent.ACTION_SCREEN_OFF);
		assertTrue(sm.hasListener(s.ProximityListener, sensore));
		schermo(Intent.ACTION_SCREEN_ON);
		assertFalse(sm.hasListener(s.ProximityListener));

		//con lo spegnimento abilitato il sensore resta registrato a schermo acceso
		s = crea(true).get();
		schermo(Intent.ACTION_SCREEN_ON);
		assertTrue(sm.hasListener(s.ProximityListener, sensore));
	}

	@Test
	public void lePassateSalvateAccendonoLoSchermoSpento(){
		crea(true);
		schermoAcceso(false);
		// Three passes are required, so two leave no wake lock. The third, within 800 ms, acquires
		// the lock tagged accenditi and adds one to accensioni.
		passate(2);
		assertNull(ShadowPowerManager.getLatestWakeLock());
		passate(1);

		assertEquals("accenditi", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
		assertEquals(1, prefs.getInt("accensioni", 0));
		assertEquals(0, prefs.getInt("spegnimenti", 0));
		Activity impostazioni = Robolectric.buildActivity(ActivityImpostazioni.class).setup().get();
		assertEquals("Screen turned on: 1", testo(impostazioni, R.id.tvAccensioni));
	}

	@Test
	public void lePassateSalvateBloccanoLoSchermoAccesoConLAmministratore(){
		crea(true);
		schermoAcceso(true);
		// With the static admin component active, locking the device engages the keyguard.
		shadowOf(ActivityImpostazioni.mDPM).setActiveAdmin(ActivityImpostazioni.mDeviceAdminSample);
		passate(3);

		// Screen interactive and admin active: the passes lock the screen and count spegnimenti
		// instead of accensioni.
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		assertEquals(1, prefs.getInt("spegnimenti", 0));
		assertEquals(0, prefs.getInt("accensioni", 0));
	}

	@Test
	public void passatePiuDistantiDellIntervalloNonContano() throws InterruptedException {
		// The interval is cut to 50 ms and a real 300 ms sleep separates the second pass from the
		// third. The gap exceeds the window, so the count never reaches 3. Thread.sleep advances
		// wall-clock time, not just the Robolectric clock.
		prefs.edit().putInt("mstrapassate", 50).commit();
		crea(true);
		schermoAcceso(false);
		passate(2);
		Thread.sleep(300);
		passate(1);
		assertNull(ShadowPowerManager.getLatestWakeLock());
		assertEquals(0, prefs.getInt("accensioni", 0));
	}

	@Test
	public void fermatoLasciaIlPrimoPianoEToglieSensoreEReceiver(){
		ServiceController<Servizio> c = crea(true);
		Servizio s = c.get();
		// destroy() runs onDestroy, which must leave the foreground, unregister the listener and
		// remove the screen receiver.
		c.destroy();

		assertTrue(shadowOf(s).isForegroundStopped());
		assertFalse(sm.hasListener(s.ProximityListener));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
	}
}
