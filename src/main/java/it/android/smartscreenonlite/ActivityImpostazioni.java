/*
 * Settings screen that reads and writes the "FileImpostazioni" preferences, shows usage statistics
 * and controls the background service and device-administrator rights. onCreate binds the views,
 * wires the listeners, stores the proximity sensor's power draw and fills the labels. onResume
 * reads the same keys again, so the screen reflects values changed while it was away. Seek bars
 * save at once, but the two checkboxes and the toggle are saved only by the save button, which
 * then stops or restarts the service. Admin and uninstall requests come back through
 * onActivityResult with codes 111 and 222. The static admin objects and preferences are set in
 * onCreate, so the static isAdminAttivo and lockNow depend on it having run.
 */
package it.android.smartscreenonlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class ActivityImpostazioni extends Activity implements SeekBar.OnSeekBarChangeListener{

	private SensorManager proxSensorManager;
	Sensor sensoreProssimita;
	/**
	 * Static so the static isAdminAttivo and lockNow can reach it; assigned in onCreate, so it is
	 * null until an instance has been created.
	 */
	static DevicePolicyManager mDPM;
	static ComponentName mDeviceAdminSample;
	Button bCompraVersionePro;
	/**
	 * Static handle to the "FileImpostazioni" preferences, opened in onCreate and used by every
	 * read and write in this class.
	 */
	static SharedPreferences mPrefs;
	static CheckBox cbAbilitaServizio, cbSpegniSchermo;
	TextView tvAccensioni, tvSpegnimenti, tvBottoneSalvato, tvPotenzaUsata, tvCurrentWaves, tvCurrentInterval, tvWaveMode;
	TextView tvBasic, tvStatistiche,tvMilliseconds, tvMilliseconds1, tvNumberOfWaves, tvMin, tvMax, tvMax1,
	tvMax2, tvMax3, tvDefault, tvMin1,
	tvIntervalBetweenWaves, tvDefault1, tvSuggested, tvSuggested1, tvTapAndSwipeMode;
	ImageView questionWaveMode;
	Button bDisinstalla, bSave, bCalibrazione;
	ToggleButton sWaveHandMode;

	/**
	 * Each bar's progress is an offset from the stored value: waves are progress plus 1, and the
	 * interval in milliseconds is progress plus 50.
	 */
	SeekBar sbNumeroPassate, sbMillisecTraPassate;



	//questo metodo serve per modificare il carattere della stringa di testo indicate
	private void cambiaFont(){

		// Both fonts are loaded from the app's assets folder each time; the two names must match
		// files there.
		Typeface type = Typeface.createFromAsset(getAssets(),"Roboto-Light.ttf");
		Typeface typeBold = Typeface.createFromAsset(getAssets(),"Roboto-BoldCondensed.ttf");

		// Every view styled here must already be bound by inizializzaView, otherwise these calls
		// hit null fields.
		cbAbilitaServizio.setTypeface(type);
		cbSpegniSchermo.setTypeface(type);
		bSave.setTypeface(type);
		bCalibrazione.setTypeface(type);
		bDisinstalla.setTypeface(type);
		tvCurrentWaves.setTypeface(type);
		tvCurrentInterval.setTypeface(type);
		tvAccensioni.setTypeface(type);
		tvSpegnimenti.setTypeface(type);
		tvPotenzaUsata.setTypeface(type);
		tvBottoneSalvato.setTypeface(type);
		sWaveHandMode.setTypeface(type);
		tvWaveMode.setTypeface(typeBold);

		tvBasic.setTypeface(typeBold);
		tvStatistiche.setTypeface(typeBold);
		tvMilliseconds.setTypeface(type);
		tvMilliseconds1.setTypeface(type);
		tvNumberOfWaves.setTypeface(typeBold);
		tvMax.setTypeface(type);
		tvDefault.setTypeface(type);
		tvIntervalBetweenWaves.setTypeface(typeBold);
		tvMax1.setTypeface(type);
		tvDefault1.setTypeface(type);

	}

	//inizializza le view del layout
	private void inizializzaView(){

		questionWaveMode = (ImageView) findViewById(R.id.ivQuestionWave);
		questionWaveMode.setImageResource(R.drawable.question);
		// Alpha runs from 0 to 255, so 150 leaves the help icon partly transparent.
		questionWaveMode.setAlpha(150);
		cbAbilitaServizio = (CheckBox) findViewById(R.id.cbAbilitaServizio);
		cbSpegniSchermo = (CheckBox) findViewById(R.id.cbSpegniSchermo);
		tvCurrentWaves = (TextView) findViewById(R.id.tvCurrentWaves);
		tvCurrentInterval = (TextView) findViewById(R.id.tvCurrentInterval);
		tvAccensioni = (TextView) findViewById(R.id.tvAccensioni);
		tvSpegnimenti = (TextView) findViewById(R.id.tvSpegnimenti);
		tvBottoneSalvato = (TextView) findViewById(R.id.tvBottoneSalvato);
		tvPotenzaUsata = (TextView) findViewById(R.id.tvPotenzaUsata);
		bDisinstalla = (Button) findViewById(R.id.bDisinstalla);
		bSave = (Button) findViewById(R.id.bSalva);
		sWaveHandMode = (ToggleButton) findViewById(R.id.toggleButton1);
		bCalibrazione = (Button) findViewById(R.id.bCalibrazione);

		tvBasic = (TextView) findViewById(R.id.tvBasic);
		tvStatistiche = (TextView) findViewById(R.id.tvStatistiche);
		tvMilliseconds = (TextView) findViewById(R.id.tvMilliseconds);
		tvMilliseconds1 = (TextView) findViewById(R.id.tvMilliseconds1);
		tvNumberOfWaves = (TextView) findViewById(R.id.tvNumberOfWaves);
		tvMax = (TextView) findViewById(R.id.tvMax);
		tvDefault = (TextView) findViewById(R.id.tvDefault);
		tvIntervalBetweenWaves = (TextView) findViewById(R.id.tvIntervalBetweenWaves);
		tvMax1 = (TextView) findViewById(R.id.tvMax1);
		tvDefault1 = (TextView) findViewById(R.id.tvDefault1);
		tvWaveMode = (TextView) findViewById(R.id.tvWaveMode);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impostazioni);

		// These three statics must be set before inizializzaView and the admin checks that follow,
		// because impostaVisibilitaPulsanteDisinstalla calls isAdminAttivo.
		mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
		mDeviceAdminSample = new ComponentName(this, DeviceAdminSampleReceiver.class);
		mPrefs = getSharedPreferences("FileImpostazioni",Context.MODE_PRIVATE);

		inizializzaView();

		bCompraVersionePro = (Button) findViewById(R.id.bCompraVersionePro);

		bCompraVersionePro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the store page of the full app, then closes this screen.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/details?id=it.android.smartscreenon"));
				startActivity(marketIntent);
				ActivityImpostazioni.this.finish();
			}
		});
		questionWaveMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only id 1 is requested here, which shows the first gesture explanation.
				creaDialogBox(1);			
			}
		});

		impostaVisibilitaPulsanteDisinstalla();
		// Runs before the labels are filled, so the power shown a few lines below is the value
		// just measured.
		impostaEnergiaUsataSensore();

		tvAccensioni.setText(getString(R.string.statistica_1) + mPrefs.getInt("accensioni", 0));

		tvSpegnimenti.setText(getString(R.string.statistica_2) + mPrefs.getInt("spegnimenti", 0));

		tvPotenzaUsata.setText(getString(R.string.statistica_3) + mPrefs.getFloat("potenzausata", 0) + "mA");

		// Shows the sum of the two counters; for example, 3 screen-ons and 5 screen-offs display
		// 8.
		tvBottoneSalvato.setText(getString(R.string.statistica_4) + (mPrefs.getInt("accensioni", 0) + mPrefs.getInt("spegnimenti", 0)));

		tvCurrentWaves.setText(getString(R.string.impostazioni_current) + " " + mPrefs.getInt("numeropassate", 2));
		tvCurrentInterval.setText(getString(R.string.impostazioni_current) + " " +mPrefs.getInt("mstrapassate", 800) + " ms");

		sbNumeroPassate = (SeekBar) findViewById(R.id.sbNumeroPassate);
		// The wave count ranges from 1 to 8; with the default of 2, the progress is 1.
		sbNumeroPassate.setMax(7);
		// The progress is set before the listener is attached, so this initial value does not
		// trigger a write.
		sbNumeroPassate.setProgress(mPrefs.getInt("numeropassate", 2)-1);
		sbNumeroPassate.setOnSeekBarChangeListener(this);

		sbMillisecTraPassate = (SeekBar) findViewById(R.id.sbMillisecTraPassate);
		// The interval ranges from 50 to 2000 ms; with the default of 800, the progress is 750.
		sbMillisecTraPassate.setMax(1950);
		sbMillisecTraPassate.setProgress(mPrefs.getInt("mstrapassate", 800)-50);
		sbMillisecTraPassate.setOnSeekBarChangeListener(this);

		cbSpegniSchermo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// The click asks for or removes admin rights at once; the checkbox state itself is
				// saved only by bSave or by onActivityResult.
				doAttivaRimuoviAdmin();
			}
		});

		bSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Saves the three switches in one commit. commit is synchronous, so the read below
				// sees the new value.
				SharedPreferences.Editor e = mPrefs.edit();

				//se la checkbox e' checkata allora viene salvato true altrimenti viene salvato false
				e.putBoolean("servizioabilitato", cbAbilitaServizio.isChecked());
				e.putBoolean("spegnischermoabilitato", cbSpegniSchermo.isChecked());
				e.putBoolean("wavehand", sWaveHandMode.isChecked());
				e.commit();

				// A disabled service is stopped; an enabled one is restarted, so it starts afresh
				// after the change.
				if(!mPrefs.getBoolean("servizioabilitato", false)){//se e' false
					stoppaServizio();
				}else{
					riavviaServizio();
				}

				Toast.makeText(getApplicationContext(), getString(R.string.impostazioni_salvate), Toast.LENGTH_SHORT).show();

				ActivityImpostazioni.this.finish();
			}
		});

		//ferma il servizio e passa all'activity di calibrazione dei sensori
		bCalibrazione.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The service is stopped before calibration starts, and the calibration screen is
				// opened by its custom action name.
				stoppaServizio();
				Intent avvia = new Intent("android.intent.action.ACTIVITYCALIBRAZIONE");
				startActivity(avvia);
			}
		});

		//rimuove l'amministratore del dispositivo e chiede la disinstallazione dell'app
		bDisinstalla.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes admin rights first, then opens the system uninstall prompt.
				doDisinstallaApp();		
			}
		});

		// Runs last because it needs every view bound by inizializzaView.
		cambiaFont();

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// The result of the admin request from doAttivaRimuoviAdmin. The result code is not read;
		// the flag is taken from whether the admin is actually active now.
		if (requestCode == 111){

			SharedPreferences.Editor e = mPrefs.edit();

			if(isAdminAttivo()){//se l'amministratore e' stato attivato

				e.putBoolean("spegnischermoabilitato", true);
			}else{//altrimenti se e' stato rifiutato

				e.putBoolean("spegnischermoabilitato", false);
			}
			e.commit();
			impostaVisibilitaPulsanteDisinstalla();
		}

		// The uninstall prompt has returned, so the app is still installed but its admin rights
		// were already removed in doDisinstallaApp; the flag is cleared to match.
		if (requestCode == 222){
			SharedPreferences.Editor e = mPrefs.edit();
			e.putBoolean("spegnischermoabilitato", false);
			e.commit();
			impostaVisibilitaPulsanteDisinstalla();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after onCreate and whenever the screen comes back, so checkboxes and labels follow
		// the stored values rather than any unsaved on-screen state.
		cbAbilitaServizio.setChecked(mPrefs.getBoolean("servizioabilitato", false));
		cbSpegniSchermo.setChecked(mPrefs.getBoolean("spegnischermoabilitato", false));
		tvPotenzaUsata.setText(getString(R.string.statistica_3) + mPrefs.getFloat("potenzausata", 0) + "mA");

		// The listener is attached by now, so if the stored value differs from the current
		// progress, onProgressChanged fires and commits the same value back.
		sbNumeroPassate.setProgress(mPrefs.getInt("numeropassate", 2)-1);
		sbMillisecTraPassate.setProgress(mPrefs.getInt("mstrapassate", 800)-50);

		tvAccensioni.setText(getString(R.string.statistica_1) + mPrefs.getInt("accensioni", 0));
		tvSpegnimenti.setText(getString(R.string.statistica_2) + mPrefs.getInt("spegnimenti", 0));
		tvPotenzaUsata.setText(getString(R.string.statistica_3) + mPrefs.getFloat("potenzausata", 0) + "mA");
		tvBottoneSalvato.setText(getString(R.string.statistica_4) + (mPrefs.getInt("accensioni", 0) + mPrefs.getInt("spegnimenti", 0)));

		sWaveHandMode.setChecked(mPrefs.getBoolean("wavehand", false));

		tvCurrentWaves.setText(getString(R.string.impostazioni_current) + " " + mPrefs.getInt("numeropassate", 2));
		tvCurrentInterval.setText(getString(R.string.impostazioni_current) + " " + mPrefs.getInt("mstrapassate", 800) + " ms");
	}

	public void riavviaServizio(){

		// A stopped service is simply started; a running one is stopped and started again.
		if(!ActivityPrincipaleAusilio.isServiceRunning(getApplicationContext())){
			ActivityPrincipaleAusilio.toggleService(getApplicationContext(),true);
		}else{
			ActivityPrincipaleAusilio.toggleService(getApplicationContext(),false);
			ActivityPrincipaleAusilio.toggleService(getApplicationContext(),true);
		}
	}


	public void stoppaServizio(){
		// Does nothing when the service is not running.
		if(ActivityPrincipaleAusilio.isServiceRunning(getApplicationContext())){
			ActivityPrincipaleAusilio.toggleService(getApplicationContext(),false);
		}
	}

	//metodo per il toggle dei servizi --> viene avviato o stoppato
	public void avviaOrStoppaServizio(){

		// Flips the service state: starts it if stopped, stops it if running.
		if(!ActivityPrincipaleAusilio.isServiceRunning(this)){
			ActivityPrincipaleAusilio.toggleService(getApplicationContext(),true);
		}else{
			ActivityPrincipaleAusilio.toggleService(getApplicationContext(),false);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Writes immediately on every change. Progress 3 saves and shows 4 waves.
		if(seekBar == sbNumeroPassate){
			SharedPreferences.Editor e = mPrefs.edit();
			e.putInt("numeropassate", progress+1);
			e.commit();
			tvCurrentWaves.setText(getString(R.string.impostazioni_current) + " " + (progress+1));
		}

		// Progress 0 saves 50 ms, and the maximum 1950 saves 2000 ms.
		if(seekBar == sbMillisecTraPassate){
			SharedPreferences.Editor e = mPrefs.edit();
			e.putInt("mstrapassate", progress+50);
			e.commit();
			tvCurrentInterval.setText(getString(R.string.impostazioni_current) + " " + (progress + 50) + " ms");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}


	//Entra in gioco come amministratore del sistema per poter lockare lo schermo
	private void doAttivaRimuoviAdmin(){

		if(isAdminAttivo()){

			// Removing admin rights needs no system dialog, so the uninstall button is hidden here
			// instead of in onActivityResult.
			mDPM.removeActiveAdmin(mDeviceAdminSample);
			bDisinstalla.setVisibility(View.GONE);

		}else{
			//inizializzo l'intent e ci associo l'azione del dispositivo da amministratore
			Intent localIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			//aggiungo come extra (parametro) il ComponentName del receiver di amministrazione
			localIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminSample);
			localIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.spiegazione_amministratore));

			// The request code 111 is matched in onActivityResult, which records the outcome.
			startActivityForResult(localIntent, 111);
		}
	}

	//metodo statico per verificare se l'admin del dispositivo e' stato attivato
	public static boolean isAdminAttivo(){

		// Requires mDPM and mDeviceAdminSample to be set by onCreate in this process.
		return mDPM.isAdminActive(mDeviceAdminSample);
	}



	//questo metodo permette di lockare il device solo se l'amministratore del sistema e' stato attivato precedentemente
	public static void lockNow(){

		// Does nothing when admin rights are not active.
		if(isAdminAttivo()){
			mDPM.lockNow();
		}
	}


	//questo metodo rimuove l'amministratore del dispositivo (se attivo) e chiede all'utente
	//di disinstallare l'app
	void doDisinstallaApp(){

		// Android will not uninstall an app that is an active device administrator, so its rights
		// are dropped before the uninstall prompt.
		if(isAdminAttivo()){
			//disabilito il servizio admin
			mDPM.removeActiveAdmin(mDeviceAdminSample);
		}

		Uri packageURI = Uri.parse("package:" + getPackageName()); 
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,  packageURI);  
		// The request code 222 is matched in onActivityResult.
		startActivityForResult(uninstallIntent, 222); 
	}

	//metodo per impostare all'interno delle preferenze la potenza assorbita dal sensore di prossimita'
	void impostaEnergiaUsataSensore(){
		proxSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensoreProssimita = proxSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		SharedPreferences.Editor e = mPrefs.edit();
		// Stores 0 when the device has no proximity sensor; otherwise stores the sensor's power
		// draw in mA, which the labels show.
		e.putFloat("potenzausata", sensoreProssimita != null ? sensoreProssimita.getPower() : 0);
		e.commit();
	}


	//metodo per impostare la visibilita' o meno del pulsante "DISINSTALLA"
	void impostaVisibilitaPulsanteDisinstalla(){

		//se l'amministratore del sistema e' stato attivato
		if(isAdminAttivo()){
			bDisinstalla.setVisibility(View.VISIBLE);
		}else{
			bDisinstalla.setVisibility(View.GONE);
		}
	}


	//metodo richiamato per la creazione di una dialog box
	void creaDialogBox(int id) {

		// Ids 1 and 2 pick the title, text and image of the same dialog layout; any other id shows
		// nothing.
		if(id == 2){
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialogbox);
			dialog.setTitle(getString(R.string.titolo2));

			TextView text = (TextView) dialog.findViewById(R.id.text);
			text.setText(getString(R.string.spiegazione2));
			ImageView image = (ImageView) dialog.findViewById(R.id.image);
			image.setImageResource(R.drawable.gesture2);

			dialog.show();
		}

		if(id == 1){
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialogbox);
			dialog.setTitle(getString(R.string.titolo1));

			TextView text = (TextView) dialog.findViewById(R.id.text);
			text.setText(getString(R.string.spiegazione1));
			ImageView image = (ImageView) dialog.findViewById(R.id.image);
			image.setImageResource(R.drawable.gesture1);

			dialog.show();
		}


	}


	//metodo che permette la creazione di una lista di alert in cui andiamo a scegliere il tempo 
	//per la disattivazione del sensore di prossimita'
	void creaListaAlert(){

		// The seven entries match switch cases 0 to 6, in order.
		final CharSequence[] items = {getString(R.string.lista0),getString(R.string.lista1),getString(R.string.lista2),
				getString(R.string.lista3),getString(R.string.lista4),getString(R.string.lista5),
				getString(R.string.lista6)};

		//crea l'alert
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//imposta il titolo dell'alert
		builder.setTitle(getString(R.string.impostazioni_8));
		//setto la lista facendo in modo che al click ogni singolo elemento della lista mi
		//permetta di salvare la preferenza
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				// Stored durations are in milliseconds: 5*MINUTI is 300000, and 4*ORE is 14400000,
				// which fits in an int.
				final int SECONDI = 1000, MINUTI = SECONDI*60, ORE = MINUTI*60;

				//quando viene scelta una voce salviamo il tempo del sensore disabilitato
				SharedPreferences.Editor e = mPrefs.edit();

				switch(item){

				case 0://0 minuti
					e.putInt("disabilitasensore", 0);
					break;
				case 1://5 minuti
					e.putInt("disabilitasensore", 5*MINUTI);
					break;
				case 2://15 minuti
					e.putInt("disabilitasensore", 15*MINUTI);
					break;
				case 3://30 minuti
					e.putInt("disabilitasensore", 30*MINUTI);
					break;
				case 4://1 ora
					e.putInt("disabilitasensore", ORE);
					break;
				case 5://2 ore
					e.putInt("disabilitasensore", 2*ORE);
					break;
				case 6://4 ore
					e.putInt("disabilitasensore", 4*ORE);
					break;

				}
				e.commit();
			}
		});
		//creo l'alert a partire dalla lista ed eseguo il metodo show() per la sua rappresentazione 
		//a schermo
		AlertDialog alert = builder.create();
		alert.show();
	}
}
