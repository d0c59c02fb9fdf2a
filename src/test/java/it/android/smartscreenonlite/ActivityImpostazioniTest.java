/*
 * Drives the settings activity under Robolectric and checks what each control leaves behind:
 * values in the FileImpostazioni preferences, services started or stopped, activities launched for
 * a result, toasts and dialogs. Before every test a proximity sensor is added and a fresh activity
 * is built, and prefs opens the same store the activity writes, so assertions see its commits
 * directly. servizioInEsecuzione fills the ActivityManager's running-service list, which decides
 * whether saving or calibrating stops Servizio. Admin state is set and read through the static
 * ActivityImpostazioni.mDPM, so the test and the activity share one policy manager.
 */
package it.android.smartscreenonlite;

import static it.android.smartscreenonlite.AvvioTest.testo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

//le impostazioni: passate, salvataggio, amministratore, disinstallazione, versione pro, aiuto e calibrazione
@RunWith(RobolectricTestRunner.class)
public class ActivityImpostazioniTest {

	Application app;
	SharedPreferences prefs;
	ActivityImpostazioni a;
	/**
	 * Component the admin request must carry. It is built from DeviceAdminSampleReceiver so that
	 * it compares equal to the intent extra and can be passed to setActiveAdmin.
	 */
	ComponentName admin;

	@Before
	public void avvia(){
		// Added before the activity is built, because setup() runs the activity's lifecycle and
		// the activity must find the sensor then.
		AvvioTest.aggiungiSensoreProssimita();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("FileImpostazioni", 0);
		admin = new ComponentName(app, DeviceAdminSampleReceiver.class);
		// setup() takes the activity through create, start and resume, so the view listeners are
		// wired before any test clicks.
		a = Robolectric.buildActivity(ActivityImpostazioni.class).setup().get();
	}

	//il telefono dice che Servizio e' in esecuzione
	void servizioInEsecuzione(){
		// Only the service component is set. A singleton list reports exactly one running service,
		// which is enough for the activity to see Servizio as running.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, Servizio.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
	}

	void clicca(int id){
		// performClick runs the view's click listener synchronously, so assertions can follow
		// right away.
		a.findViewById(id).performClick();
	}

	@Test
	public void leBarreSalvanoPassateEIntervallo(){
		((SeekBar) a.findViewById(R.id.sbNumeroPassate)).setProgress(7);
		((SeekBar) a.findViewById(R.id.sbMillisecTraPassate)).setProgress(0);

		// Saved on each progress change, with no click on bSalva. Progress 7 becomes 8 passes and
		// progress 0 becomes 50 ms.
		assertEquals(8, prefs.getInt("numeropassate", 0));
		assertEquals(50, prefs.getInt("mstrapassate", 0));
		assertEquals("Current: 8", testo(a, R.id.tvCurrentWaves));
		assertEquals("Current: 50 ms", testo(a, R.id.tvCurrentInterval));
	}

	@Test
	public void salvaMemorizzaLeSceltePoiAvviaIlServizioEChiude(){
		((CheckBox) a.findViewById(R.id.cbAbilitaServizio)).setChecked(true);
		// One click leaves the toggle on, which bSalva then saves as wavehand true.
		clicca(R.id.toggleButton1);
		clicca(R.id.bSalva);

		assertTrue(prefs.getBoolean("servizioabilitato", false));
		// cbSpegniSchermo is never touched. The default of true passed to getBoolean shows that
		// false was really written.
		assertFalse(prefs.getBoolean("spegnischermoabilitato", true));
		assertTrue(prefs.getBoolean("wavehand", false));
		// No running service is stubbed here, so nothing is stopped first and the enabled checkbox
		// leads straight to a start.
		assertEquals(Servizio.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void salvaFermaIlServizioDisabilitatoERiavviaQuelloAbilitato(){
		// With the checkbox unchecked and Servizio reported running, saving only stops it. The
		// null next-started service shows that no start was issued.
		servizioInEsecuzione();
		clicca(R.id.bSalva);
		assertEquals(Servizio.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());

		//abilitato e gia' in esecuzione: viene fermato per ripartire
		((CheckBox) a.findViewById(R.id.cbAbilitaServizio)).setChecked(true);
		// The stub is not cleared between saves, so on the second click the activity still sees
		// Servizio running.
		clicca(R.id.bSalva);
		assertEquals(Servizio.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void spegniSchermoChiedeLAmministratoreESalvaLaRisposta(){
		ShadowActivity sa = shadowOf(a);
		// With no admin active, the click opens the system ADD_DEVICE_ADMIN screen for a result
		// with request code 111. The code routes the answer when receiveResult delivers it.
		clicca(R.id.cbSpegniSchermo);
		ShadowActivity.IntentForResult richiesta = sa.getNextStartedActivityForResult();
		assertEquals("android.app.action.ADD_DEVICE_ADMIN", richiesta.intent.getAction());
		assertEquals(admin, richiesta.intent.getParcelableExtra("android.app.extra.DEVICE_ADMIN"));
		assertEquals(app.getString(R.string.spiegazione_amministratore), richiesta.intent.getStringExtra("android.app.extra.ADD_EXPLANATION"));
		assertEquals(111, richiesta.requestCode);

		//rifiutato
		sa.receiveResult(richiesta.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result writes false and keeps the uninstall button hidden.
		assertFalse(prefs.getBoolean("spegnischermoabilitato", true));
		assertEquals(View.GONE, a.findViewById(R.id.bDisinstalla).getVisibility());

		//concesso
		shadowOf(ActivityImpostazioni.mDPM).setActiveAdmin(admin);
		sa.receiveResult(richiesta.intent, Activity.RESULT_OK, null);
		assertTrue(prefs.getBoolean("spegnischermoabilitato", false));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bDisinstalla).getVisibility());

		//con l'amministratore attivo il click lo rimuove
		clicca(R.id.cbSpegniSchermo);
		assertFalse(ActivityImpostazioni.isAdminAttivo());
		assertEquals(View.GONE, a.findViewById(R.id.bDisinstalla).getVisibility());
		assertNull(sa.getNextStartedActivityForResult());
	}

	@Test
	public void disinstallaRimuoveLAmministratoreEChiedeLaDisinstallazione(){
		shadowOf(ActivityImpostazioni.mDPM).setActiveAdmin(admin);
		// The admin is removed first, because Android refuses to uninstall a package while it is
		// an active device admin. Then deletion is requested with code 222.
		clicca(R.id.bDisinstalla);

		assertFalse(ActivityImpostazioni.isAdminAttivo());
		ShadowActivity.IntentForResult richiesta = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, richiesta.intent.getAction());
		assertEquals("package:it.android.smartscreenonlite", richiesta.intent.getDataString());
		assertEquals(222, richiesta.requestCode);

		// The flag is forced to true so that the RESULT_OK branch for code 222 can be seen
		// clearing it and hiding the button.
		prefs.edit().putBoolean("spegnischermoabilitato", true).commit();
		shadowOf(a).receiveResult(richiesta.intent, Activity.RESULT_OK, null);
		assertFalse(prefs.getBoolean("spegnischermoabilitato", true));
		assertEquals(View.GONE, a.findViewById(R.id.bDisinstalla).getVisibility());
	}

	@Test
	public void compraVersioneProApreIlMarketEChiude(){
		// Starts a VIEW intent on the store page, then finishes the activity.
		clicca(R.id.bCompraVersionePro);

		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://market.android.com/details?id=it.android.smartscreenon", market.getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void ilPuntoInterrogativoMostraLaSpiegazione(){
		clicca(R.id.ivQuestionWave);

		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Wave mode", shadowOf(d).getTitle());
		assertEquals(app.getString(R.string.spiegazione1), testo(d.findViewById(R.id.text)));
		// The image is checked by the resource id its drawable was created from.
		assertEquals(R.drawable.gesture1, shadowOf(((ImageView) d.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void calibrazioneFermaIlServizioEApreLaCalibrazione(){
		servizioInEsecuzione();
		// A running Servizio is stopped before the calibration activity starts.
		clicca(R.id.bCalibrazione);

		assertEquals(Servizio.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent avvia = shadowOf(a).getNextStartedActivity();
		assertEquals("android.intent.action.ACTIVITYCALIBRAZIONE", avvia.getAction());
		// The intent carries only an action, and the manifest must resolve it to
		// ActivityCalibrazione.
		assertEquals(ActivityCalibrazione.class.getName(), app.getPackageManager().resolveActivity(avvia, 0).activityInfo.name);
	}
}
