package it.android.smartscreenonlite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityCalibrazione extends Activity {
	
    Sensor sensoreProssimita;
    TextView textReading;
    TextView tvNumberWaves;
    TextView tvIntervalWaves;
    Button bSetValues;
    public int numPassate;
    public int msTraPassate;
	
	// SharedPreferences (file FileImpostazioni)
	static SharedPreferences mPrefs;
	// Interfaccia generale ai sensori
    private SensorManager proxSensorManager;
    
    
    // Variabile per calcolare la differenza in millisecondi tra i passaggi della passata precedente
    public int msTraPassatePrecedente = 0;
    
    // Class for calculating the time between two passages
    public final class Chronometer {

		private long begin;
		private long end;

		public void start() {
		    this.begin = System.currentTimeMillis();
		}

		public void stop() {
		    this.end = System.currentTimeMillis();
		}

		public long getMilliseconds() {
		    return this.end - this.begin;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calibration);
 		
 		// Get a reference to a SensorManager
		proxSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
 		
 		// Call this at start
        registraSensoreProssimita();

		// SharedPreferences file FileImpostazioni
		mPrefs = getSharedPreferences("FileImpostazioni",Context.MODE_PRIVATE);
		
		// TextView for number of waves
        tvNumberWaves = (TextView) findViewById(R.id.tvNumberWaves);
        tvIntervalWaves = (TextView) findViewById(R.id.tvIntervalWaves);
        
        // Button for set default values and go back
        bSetValues = (Button) findViewById(R.id.bSetValues);
        bSetValues.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Saves the last values shown on screen. If no pass was counted, both are saved as
            	// zero. commit writes synchronously, so the values are stored before finish closes
            	// the activity.
            	SharedPreferences.Editor e = mPrefs.edit();
            	e.putInt("numeropassate", numPassate);
		    	e.putInt("mstrapassate", msTraPassate);
            	e.commit();
            	
            	finish();
            }
        });
    }

	@Override
	protected void onPause() {
	      super.onPause();
	      // Releases the sensor while the activity is not in the foreground. onResume registers it
	      // again.
	      deRegistraSensoreProssimita();
	 }
	
	@Override
	protected void onResume() {
		super.onResume();
		registraSensoreProssimita();
	}
	
	// PROXIMITY Sensor Detection
	private void registraSensoreProssimita() {
		// Listen for changes to the proximity sensor
		proxSensorManager.registerListener(ProximityListener, proxSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
		// onSensorChanged reads the maximum range from this reference.
		sensoreProssimita  = proxSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		Log.i(getString(R.string.app_name), "Sensore PROSSIMITA Registrato");
	}
	
	// This method will release the proximity sensor
	private void deRegistraSensoreProssimita() {
		// Guards against a pause arriving before onCreate has obtained the SensorManager.
		if ( null != proxSensorManager ) {
			proxSensorManager.unregisterListener(ProximityListener);
			Log.i(getString(R.string.app_name), "Sensore PROSSIMITA DEregistrato");	
		}
	}
	
	SensorEventListener ProximityListener = new SensorEventListener() {
		// Counts the passes (each wave is when reaching near and when moving away from the sensor)
        int passate = 0;
        // Counts the half passes
        int semiPassate = 0;
        // Timer temporaneo che fa scadere il timer e resettare le passate se la wave fisica dura troppo e rischia di rilevare il timer "Vicina" <--
        private Timer timerVicino;
        // Timer temporaneo che fa scadere il timer e resettare le passate se la wave fisica dura troppo e rischia di rilevare il timer "Lontano" -->
        private Timer timerLontano;
        // Timer booleano che indica se il timerVicino si è già avviato
        boolean timerVicinoAvviato = false;
        // Timer booleano che indica se il timerLontano si è già avviato
        boolean timerLontanoAvviato = false;
        // Calcola il transito della passata
        Chronometer ch = new Chronometer();

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
        	// Aggiorna le azioni del tipo di sensore proximity
        	if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                float currentReading = event.values[0];
                // A reading below the sensor's maximum range counts as near; a reading equal to it
                // counts as far.
                float mFarValue = sensoreProssimita.getMaximumRange();
                // Vicina
                if (currentReading < mFarValue) {
                	
                	// E' partito il primo semiPasso: fai partire i timers
	                // Controlla quale timer si è avviato. In modo che si arresti quello avviato e si riavvi quello da avviare. Ogni passata una cosa alternativa. <-->
	                if (timerLontanoAvviato) {
			    		// Only one of the two timers should be pending. Each event cancels the
			    		// opposite timer before starting its own.
			    		timerLontano.cancel();
	                }
                	semiPassate++;
                	
                	// A new daemon Timer is made on every event, because a cancelled Timer cannot
                	// schedule again.
                	timerVicino = new Timer(true);
                    TimerTask task = new TimerTask() {
                        public void run() {
                        	 Log.i(getString(R.string.app_name), "Timer Vicino completato!");
                             passate = 0;
                             semiPassate = 0;
                        }
                    };
                    // If no far event follows within 2000 ms, the pass and half-pass counts go
                    // back to zero.
                    timerVicino.schedule(task, 2000);
                    timerVicinoAvviato = true;

                } else {
                	// Controlla quale timer si è avviato. In modo che si arresti quello avviato e si riavvi quello da avviare. Ogni passata una cosa alternativa. <-->
	                if (timerVicinoAvviato) {
	    		    		timerVicino.cancel();
	                }
	                semiPassate++;
	                // A pass is counted only on a far event after at least two half passes, and
	                // counting stops at 8 passes.
	                if (semiPassate >= 2 && passate < 8) {
		                passate++;
		                
		            	// Calculate time between passages
		                if (passate % 2 != 0) {
		                	// Odd passes restart the chronometer and even passes stop it. On an
		                	// odd pass, begin has just moved past the last end, so the difference
		                	// is negative.
		                	ch.start();
		                } else {
		                	ch.stop();
		                }

		                // Number of passes (each used to calculate the time between passes)
		                numPassate = passate;
		                tvNumberWaves.setText(getString(R.string.calibration_2) + " " + numPassate);
		                
		                // Calculate two values and compares their arithmetic mean with the previous, to provide an overall average
		                if (semiPassate == 2 || semiPassate == 3) {
		                	// First value: it is fixed at 50 ms
		                	msTraPassate = 50;
		                } else {
		                	// Second value: time elapsed between the current pass and the previous
			                msTraPassate = ((int)Math.abs(ch.getMilliseconds()) + msTraPassatePrecedente) / 2 ;
		                }
		                tvIntervalWaves.setText(getString(R.string.calibration_3) + " " + msTraPassate + " ms");
		                
		                // Assegna a msTraPasate precedente, l'attuale valore msTraPassate <--
		                msTraPassatePrecedente = msTraPassate;
	                }
	                
	                timerLontano = new Timer(true);
	                TimerTask task = new TimerTask() {
	                    public void run() {
	                    	 Log.i(getString(R.string.app_name), "Timer Lontano completato!");
	                         passate = 0;
	                         semiPassate = 0;
	                    }
	                };
	                // If no near event follows within 2000 ms, the pass and half-pass counts go
	                // back to zero.
	                timerLontano.schedule(task, 2000);
	                timerLontanoAvviato = true;
        		}
        	}
        }
	};
}
