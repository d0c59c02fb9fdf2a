/*
 * Supplies the helpers that the other test classes import statically: adding a proximity sensor,
 * sending it readings and reading a TextView's text. It also checks that the app's launch intent
 * opens the settings and shows the stored counters and values. The launch test gets the launcher
 * activity from the package manager instead of naming the class, so it follows whatever the
 * manifest declares. A second test shows that the settings open on a device with no proximity
 * sensor.
 */
package it.android.smartscreenonlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

//avvio dell'app: il launcher apre le impostazioni con i valori salvati
@RunWith(RobolectricTestRunner.class)
public class AvvioTest {

	//aggiunge al telefono il sensore di prossimita' (portata 5 cm, potenza 0.75 mA)
	static Sensor aggiungiSensoreProssimita(){
		// Each call adds a new sensor instance. Callers that send readings must keep the returned
		// one, because events are delivered per sensor.
		Sensor sensore = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensore).setMaximumRange(5);
		ReflectionHelpers.setField(sensore, "mPower", 0.75f);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensore);
		return sensore;
	}

	//il sensore legge la distanza della mano in cm (sotto i 5 cm e' vicina)
	static void lettura(Sensor sensore, float cm){
		// Delivers to every listener registered on the shadow SensorManager for this sensor, with
		// values[0] holding the distance.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensore, new float[]{cm}).build());
	}

	static String testo(Activity a, int id){
		return testo(a.findViewById(id));
	}

	/**
	 * Casts without a check, so the view must be a TextView.
	 */
	static String testo(View v){
		return ((TextView) v).getText().toString();
	}

	@Test
	public void ilLauncherApreLeImpostazioniConIValoriSalvati() throws Exception {
		aggiungiSensoreProssimita();
		Application app = RuntimeEnvironment.getApplication();
		// The counters are written before the activity exists, so it must read them when it is
		// created.
		app.getSharedPreferences("FileImpostazioni", 0).edit().putInt("accensioni", 3).putInt("spegnimenti", 4)
				.putInt("numeropassate", 5).putInt("mstrapassate", 1200).commit();

		Intent avvio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws at once if the launcher class is not an Activity.
		Class<? extends Activity> classe = Class.forName(avvio.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(classe, avvio).setup().get();

		assertEquals(ActivityImpostazioni.class, a.getClass());
		assertEquals("Screen turned on: 3", testo(a, R.id.tvAccensioni));
		assertEquals("Screen turned off: 4", testo(a, R.id.tvSpegnimenti));
		assertEquals("Power used by the sensor: 0.75mA", testo(a, R.id.tvPotenzaUsata));
		// Times used is the sum of turn-ons and turn-offs: 3 + 4 = 7.
		assertEquals("Times used: 7", testo(a, R.id.tvBottoneSalvato));
		assertEquals("Current: 5", testo(a, R.id.tvCurrentWaves));
		assertEquals("Current: 1200 ms", testo(a, R.id.tvCurrentInterval));
	}

	//un telefono senza sensore di prossimita' apre lo stesso le impostazioni, con potenza 0
	@Test
	public void senzaSensoreLeImpostazioniSiAprono(){
		// No sensor is added, so the power label falls back to 0.0.
		Activity a = Robolectric.buildActivity(ActivityImpostazioni.class).setup().get();

		assertEquals("Power used by the sensor: 0.0mA", testo(a, R.id.tvPotenzaUsata));
	}
}
