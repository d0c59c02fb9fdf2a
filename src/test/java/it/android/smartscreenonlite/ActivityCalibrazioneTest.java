package it.android.smartscreenonlite;

import static it.android.smartscreenonlite.AvvioTest.lettura;
import static it.android.smartscreenonlite.AvvioTest.testo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

//la calibrazione: conta le passate lette dal sensore di prossimita' e ne salva numero e intervallo
//(il package e' strumentato perche' il cronometro legga l'orologio di Robolectric)
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "it.android.smartscreenonlite")
public class ActivityCalibrazioneTest {

	Application app;
	Sensor sensore;
	ActivityCalibrazione a;

	@Before
	public void avvia(){
		//i fotogrammi non fanno avanzare l'orologio: le passate distano i millisecondi dati
		ShadowChoreographer.setPaused(true);
		sensore = AvvioTest.aggiungiSensoreProssimita();
		app = RuntimeEnvironment.getApplication();
		a = Robolectric.buildActivity(ActivityCalibrazione.class, new Intent("android.intent.action.ACTIVITYCALIBRAZIONE")).setup().get();
	}

	//una passata: la mano si avvicina (0 cm) e si allontana (5 cm, la portata del sensore), dopo ms millisecondi
	void passata(long ms){
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		lettura(sensore, 0);
		lettura(sensore, 5);
	}

	@Test
	public void lePassateMisurateSonoSalvateEMostrateDalleImpostazioni(){
		// Settings are built and paused before the passes, so resuming them later proves they
		// re-read the count saved by calibration.
		ActivityController<ActivityImpostazioni> impostazioni = Robolectric.buildActivity(ActivityImpostazioni.class).setup().pause();
		// The first pass only starts the timing and the next two come 300 ms apart. 237 ms is the
		// interval the activity derives from these gaps, so changing them changes the expected
		// value.
		passata(0);
		passata(300);
		passata(300);

		assertEquals("Waves: 3", testo(a, R.id.tvNumberWaves));
		assertEquals("Interval: 237 ms", testo(a, R.id.tvIntervalWaves));
		a.findViewById(R.id.bSetValues).performClick();
		SharedPreferences prefs = app.getSharedPreferences("FileImpostazioni", 0);
		assertEquals(3, prefs.getInt("numeropassate", 0));
		assertEquals(237, prefs.getInt("mstrapassate", 0));
		// Saving the values also closes the calibration.
		assertTrue(a.isFinishing());

		impostazioni.resume();
		assertEquals("Current: 3", testo(impostazioni.get(), R.id.tvCurrentWaves));
	}

	@Test
	public void unaLetturaLontanaDaSolaNonContaENonSiSuperanoOttoPassate(){
		// A far reading with no near one before it is not a pass, so the label shows no number.
		lettura(sensore, 5);
		assertEquals("Waves:", testo(a, R.id.tvNumberWaves));

		// Nine passes are made, but the count stops at 8.
		for(int i = 0; i < 9; i++) passata(100);
		assertEquals("Waves: 8", testo(a, R.id.tvNumberWaves));
	}
}
