/*
 * Runs a background service that wakes or locks the screen from proximity-sensor gestures.
 * onCreate reads the settings once from the "FileImpostazioni" preferences, registers a screen
 * on/off receiver and, depending on those settings, shows an ongoing notification and registers
 * the sensor listeners. One listener counts hand passes over the sensor within a time window; the
 * other times how long the sensor stays covered and vibrates at two marks. Both end in
 * doAccendiSchermo or doSpegniSchermo, which bump counters in the same preferences and then wake
 * the device or call ActivityImpostazioni.lockNow. Unless screen-off is enabled, the listeners are
 * active only while the screen is off.
 */
package it.android.smartscreenonlite;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

///SERVIZIO
	public class	Servizio extends	Service		{
		/**
		 * Static, so each onCreate reassigns it and it can be read without a service instance.
		 */
		static SharedPreferences mPrefs;
		/**
		 * These settings are read only in onCreate, with the defaults given there, so later edits
		 * to the preferences reach the service only when it is created again.
		 */
		private int VALORE_SEEKBAR_NUMERO_PASSATE;
		private int MILLISEC_TRA_PASSATE;
		private boolean DISABLE_LANSCAPE_SPUNTATO;
		private boolean ABILITA_WAVE_HAND;
		private boolean ABILITA_TAP_AND_SWIPE;
		private int MS_PRIMA_VIBRAZIONE;
		private int MS_SECONDA_VIBRAZIONE;
		private boolean ABILITA_SPEGNI_SCHERMO;
		private boolean NASCONDI_ICONA;
		/**
		 * Milliseconds after a far reading before the service tears itself down; 0 turns the
		 * shutdown off.
		 */
		private int DISABILITA_SENSORE;
		KeyguardManager	myKM;
		PowerManager	pm;
		/**
		 * Both listeners use its maximum range as the threshold between near and far.
		 */
		Sensor			sensoreProssimita;
		boolean	servizioNonAttivo;
		/**
		 * Lets onDestroy's teardown run once, because both the system and the shutdown timers can
		 * call onDestroy.
		 */
		boolean	soloUnaVolta=true;
		
		BroadcastReceiver schermoAccesoSpento = new ScreenOffAndOnReceiver();
		
		/**
		 * Bound clients in the same process cast the binder to LocalBinder and call getService to
		 * reach this instance directly.
		 */
		private final IBinder mBinder = new LocalBinder();
		
		@Override
		public IBinder onBind(Intent intent) {
			return mBinder;
		}
		
		public class LocalBinder extends Binder {
			Servizio	getService()	{
				// Return this instance of Servizio so clients can call public methods
				return Servizio.this;
			}
		}
		
		@Override
		public void onCreate()	{
			super.onCreate(); 
	        //STRUTTURA NECESSARI PER ABILITARE L'UTILIZZO DEL LOCK SCREEN
			ActivityImpostazioni.mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
	        // These static fields are filled here as well, so they are set whenever the service
	        // runs; doSpegniSchermo locks the device through ActivityImpostazioni.lockNow.
	        ActivityImpostazioni.mDeviceAdminSample = new ComponentName(getApplicationContext(), DeviceAdminSampleReceiver.class);
			myKM	=	(KeyguardManager)this.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
			//Shared Preferences
			mPrefs	=	getSharedPreferences("FileImpostazioni", Context.MODE_PRIVATE); //Crea il file delle impostazioni

			pm	=	(PowerManager)getSystemService(Context.POWER_SERVICE);

			// Defaults: 2 passes, an 800 ms window between sensor edges, and 450 ms before each of
			// the two vibrations.
			VALORE_SEEKBAR_NUMERO_PASSATE = mPrefs.getInt("numeropassate", 2);
			MILLISEC_TRA_PASSATE = mPrefs.getInt("mstrapassate", 800);
			DISABLE_LANSCAPE_SPUNTATO = mPrefs.getBoolean("landscapemode", false);
			ABILITA_WAVE_HAND = mPrefs.getBoolean("wavehand", false);
			ABILITA_TAP_AND_SWIPE = mPrefs.getBoolean("tapswipe", false);
			MS_PRIMA_VIBRAZIONE = mPrefs.getInt("msprimaognivibrazione", 450);
			MS_SECONDA_VIBRAZIONE = mPrefs.getInt("mssecondaognivibrazione", 450);
			ABILITA_SPEGNI_SCHERMO = mPrefs.getBoolean("spegnischermoabilitato", false);
			NASCONDI_ICONA = mPrefs.getBoolean("nascondilaicona", false);
			DISABILITA_SENSORE = mPrefs.getInt("disabilitasensore", 0);
			
			// Has to be set before registraSensori below and before the receiver can deliver a
			// screen event, since both register listeners on it.
			proxSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
			
			//Registrazione eventi Screen ON e Screen OFF
	        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	        filter.addAction(Intent.ACTION_SCREEN_OFF);
	        Log.i(getString(R.string.app_name),"Screen off on registrato");
	        // Without the foreground notification (hide-icon setting on), the service runs at
	        // ordinary background priority.
	        registerReceiver(schermoAccesoSpento, filter);
	        if(!NASCONDI_ICONA) avviaForeground();
	        if(ABILITA_SPEGNI_SCHERMO) registraSensori();//Se è abilitato lo spegnimento dello schermo, i sensori restano sempre registrati
		}
		
		@Override
		public void onDestroy() {
			if(soloUnaVolta)	{
				soloUnaVolta = false;
				Log.i(getString(R.string.app_name),"onDestroy");
				super.onDestroy(); 
				// Passing true also removes the ongoing notification posted by avviaForeground.
				this.stopForeground(true); 
				deRegistraSensori();
				unregisterReceiver(schermoAccesoSpento);
			}
		}
		
		/////////////////////////////////////////////VIBRAZIONI
		
		public void vibraFeedbackAptico()	{
			Vibrator vibra = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			// A 25 ms pulse, used as a short tick to mark each stage of the hold gesture.
			vibra.vibrate(25);
		}
		
		/////////SENSORE PROSSIMITA
		private SensorManager proxSensorManager; //Sensore prossimità
		
		private void registraSensoreProssimita1()	{
			// The sensor is looked up twice; the field below is what the listener reads for the
			// far threshold.
			proxSensorManager.registerListener(ProximityListener, proxSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
	    	sensoreProssimita = proxSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	    	Log.i(getString(R.string.app_name),"Sensore PROSSIMITA Registrato");
		}
		private void deRegistraSensoreProssimita1()	{
			// Guards against a teardown that comes before onCreate has set the manager.
			if(proxSensorManager!=null)	{
				proxSensorManager.unregisterListener(ProximityListener);
				Log.i(getString(R.string.app_name),"Sensore PROSSIMITA DEregistrato");
			}
		}
		
		private void registraSensoreProssimita2()	{
			proxSensorManager.registerListener(ProximityListenerNuovaModalita, proxSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
			sensoreProssimita = proxSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	    	Log.i(getString(R.string.app_name),"Sensore PROSSIMITA 2 Registrato");
		}
		private void deRegistraSensoreProssimita2()	{
			if(proxSensorManager!=null)	{
				proxSensorManager.unregisterListener(ProximityListenerNuovaModalita);
				Log.i(getString(R.string.app_name),"Sensore PROSSIMITA 2 DEregistrato");
			}
		}
		
		/**
		 * Both modes can be on at once; each registers its own listener on the same proximity
		 * sensor.
		 */
		private	void registraSensori()	{
			if(ABILITA_TAP_AND_SWIPE) registraSensoreProssimita2();
			if(ABILITA_WAVE_HAND) registraSensoreProssimita1();
		}
		
		private	void deRegistraSensori()	{
			if(ABILITA_TAP_AND_SWIPE) deRegistraSensoreProssimita2();
			if(ABILITA_WAVE_HAND) deRegistraSensoreProssimita1();
		}

		 
		/**
		* Con questo receiver, ottengo un Broadcast quando lo schermo si accende o si spegne: 
		* se lo spegnimento dello schermo non è abilitato, i sensori vengono registrati 
		* a schermo spento e deregistrati a schermo acceso.
		*/
			
		public class ScreenOffAndOnReceiver extends BroadcastReceiver {
			/**
			* Quando lo schermo si accende o si spegne
			*/
			 public void onReceive(Context context, Intent intent)	{
				 // When screen-off is enabled the sensors were registered in onCreate and stay on,
				 // so these branches leave them alone; otherwise gestures are watched only while
				 // the screen is off, which means they can only wake it.
				 if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))	{
					 //Lo schermo si è spento
					 Log.i(getString(R.string.app_name),"Lo schermo si \u00e8 spento");
					 if(!ABILITA_SPEGNI_SCHERMO) registraSensori();
				 } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					 //Lo schermo si è appena acceso
					 Log.i(getString(R.string.app_name),"Lo schermo si \u00e8 acceso");
					 if(!ABILITA_SPEGNI_SCHERMO) deRegistraSensori();
				 }
			 }
		}
		
		//Per agire con il sensore di vicinanza
		
		SensorEventListener ProximityListener = new SensorEventListener(){
			private	Timer timerVicino;
			private Timer timerLontano;
			private Timer timerDisattivaSensore;
			// passate counts far readings that follow at least one edge, and semiPassate counts
			// every near or far edge; both drop to 0 when a window timer fires.
			private int	passate=0;
			private	int	semiPassate=0;
			boolean	timerVicinoAvviato=false;
			boolean timerLontanoAvviato=false;
			boolean timerDisattivaSensoreAvviato=false;
			
			public void onAccuracyChanged(Sensor sensor, int accuracy)	{
			}
			
			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_PROXIMITY){
					float currentReading = event.values[0];
					float mFarValue;
					mFarValue = sensoreProssimita.getMaximumRange();
					// A reading below the sensor's maximum range counts as near, anything else as
					// far.
					if(currentReading < mFarValue)	{
						Log.i(getString(R.string.app_name),"VICINO SENSORE");
						// A hand back over the sensor cancels the pending self-shutdown started by
						// the last far reading.
						if(DISABILITA_SENSORE!=0 && timerDisattivaSensoreAvviato)	{
							timerDisattivaSensore.cancel();
							Log.i(getString(R.string.app_name),"Timer Disattiva sensore annullato!");
						}
						if(timerLontanoAvviato) timerLontano.cancel();
						semiPassate++;
						// Each edge cancels the other edge's timer and starts its own, so the
						// counts survive only while every edge arrives within MILLISEC_TRA_PASSATE
						// of the one before.
						timerVicino = new Timer(true);
						TimerTask taskVicino = new TimerTask()	{
							@Override
							public void run()	{
								timerVicinoAvviato = false;
								Log.i(getString(R.string.app_name),"Timer Vicino completato!");
								passate = 0;
								semiPassate = 0;
							}
						};
						timerVicino.schedule(taskVicino,MILLISEC_TRA_PASSATE);
						timerVicinoAvviato=true;
					} else {
						Log.i(getString(R.string.app_name),"LONTANO SENSORE");
						if(timerVicinoAvviato) timerVicino.cancel();
						// Trace with 2 passes: near (semi 1), far (passate 1, semi 2), near (semi
						// 3), far (passate 2) toggles the screen. A far reading with no edge
						// before it is not counted.
						if(semiPassate>=1)	{
							passate++;
							Log.i(getString(R.string.app_name),""+passate);						
							// Equality, not at-least: once the target is passed, later passes in
							// the same burst toggle nothing until a window lapses and resets the
							// counts.
							if(passate==VALORE_SEEKBAR_NUMERO_PASSATE)	{
								Log.i(getString(R.string.app_name),"passate:"+passate+"==VALORE_SEEKBAR_NUMERO_PASSATE:"+VALORE_SEEKBAR_NUMERO_PASSATE);
								if(!pm.isScreenOn())doAccendiSchermo();
								else doSpegniSchermo();
							}
						}
						semiPassate++;
						timerLontano = new Timer(true);
						TimerTask taskLontano = new TimerTask()	{
							@Override
							public void run()	{
								timerLontanoAvviato = false;
								Log.i(getString(R.string.app_name),"Timer Lontano completato!");
								passate = 0;
								semiPassate = 0;
							}
						};
						timerLontano.schedule(taskLontano,MILLISEC_TRA_PASSATE);
						timerLontanoAvviato=true;
						
						//DISABILITA_SENSORE è 0 se l'impostazione è disabilitata
						if(DISABILITA_SENSORE!=0)	{
							timerDisattivaSensore = new Timer(true);
							TimerTask taskDisattiva = new TimerTask()	{
								@Override
								public void run()	{
									timerDisattivaSensoreAvviato = false;
									// Calls onDestroy directly, so the listeners, receiver and
									// notification are torn down while the service object itself
									// is not stopped through the framework.
									Servizio.this.onDestroy(); //Si disattiva il servizio
								}
							};
							timerDisattivaSensore.schedule(taskDisattiva,DISABILITA_SENSORE);
							timerDisattivaSensoreAvviato=true;
							Log.i(getString(R.string.app_name),"Timer Disattiva sensore avviato!");
						}
					}
				}
			}
		};
		
		//NUOVA MODALITA
		
		SensorEventListener ProximityListenerNuovaModalita = new SensorEventListener(){
			private	Timer timerVicino1;
			private Timer timerVicino2;
			private Timer timerDisattivaSensore;
			boolean	timerVicino1Avviato=false;
			boolean timerVicino2Avviato=false;
			boolean timerDisattivaSensoreAvviato=false;
			
			public void onAccuracyChanged(Sensor sensor, int accuracy)	{
			}
			
			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_PROXIMITY){
					float currentReading = event.values[0];
					float mFarValue;
					mFarValue = sensoreProssimita.getMaximumRange();
					// Covering the sensor starts a chain: the first vibration after
					// MS_PRIMA_VIBRAZIONE, then the second after MS_SECONDA_VIBRAZIONE more.
					if(currentReading < mFarValue)	{
						if(DISABILITA_SENSORE!=0 && timerDisattivaSensoreAvviato)	{
							timerDisattivaSensore.cancel();
							Log.i(getString(R.string.app_name),"Timer Disattiva sensore annullato!");
						}
						timerVicino1 = new Timer(true);
						TimerTask task1 = new TimerTask()	{
							@Override
							public void run()	{
								//Quando viene completato il timer vicino 1
								timerVicino1Avviato = false;
								Log.i(getString(R.string.app_name),"Timer Vicino 1 completato!");
								// The tick is skipped when the device is in landscape, the
								// landscape option is set and the screen is on, matching the case
								// in which doSpegniSchermo does nothing.
								if(!(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE && DISABLE_LANSCAPE_SPUNTATO && pm.isScreenOn())) vibraFeedbackAptico();
								timerVicino2 = new Timer(true);
								TimerTask task2 = new TimerTask()	{
									@Override
									public void run()	{
										//Quando viene completato il timer vicino 2
										timerVicino2Avviato = false;
										Log.i(getString(R.string.app_name),"Timer Vicino 2 completato!");
										if(!(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE && DISABLE_LANSCAPE_SPUNTATO && pm.isScreenOn())) vibraFeedbackAptico();
									}
								};
								timerVicino2.schedule(task2,MS_SECONDA_VIBRAZIONE);
								timerVicino2Avviato=true;
							}
						};
						timerVicino1.schedule(task1,MS_PRIMA_VIBRAZIONE);
						timerVicino1Avviato=true;
					} else {
						// Released before the first vibration: a short tap that cancels the chain;
						// clearing both flags keeps the next check from toggling.
						if(timerVicino1Avviato)	{
							timerVicino1.cancel();
							timerVicino1Avviato	=	false;
							timerVicino2Avviato	=	false;
						}
						// Released between the two vibrations toggles the screen; with the 450 ms
						// defaults that is a hold of 450 to 900 ms. Past the second vibration this
						// flag is already false, so nothing happens.
						if(timerVicino2Avviato)	{
							timerVicino2.cancel();
							if(!pm.isScreenOn())doAccendiSchermo();
							else doSpegniSchermo();
						}
						timerVicino2Avviato=false;
						//VERIFICO SE E' DISABILITATO IL SENSORE
						//DISABILITA_SENSORE è 0 se l'impostazione è disabilitata
						if(DISABILITA_SENSORE!=0)	{
							timerDisattivaSensore = new Timer(true);
							TimerTask task3 = new TimerTask()	{
								@Override
								public void run()	{
									timerDisattivaSensoreAvviato = false;
									Servizio.this.onDestroy(); //Si disattiva il servizio
								}
							};
							timerDisattivaSensore.schedule(task3,DISABILITA_SENSORE);
							timerDisattivaSensoreAvviato=true;
							Log.i(getString(R.string.app_name),"Timer Disattiva sensore avviato!");
						}
					}
				}
			}
		};
		
		private void doAccendiSchermo()	{
			// commit writes synchronously, so the counter is stored before the slow wake-up below.
			SharedPreferences.Editor e=mPrefs.edit();
			e.putInt("accensioni",mPrefs.getInt("accensioni", 0)+1);
			e.commit();
			// Taken only when the release string is exactly "4.0.4"; there the keyguard is
			// disabled around a dim wake lock that causes a wake-up, then re-enabled.
			if(Build.VERSION.RELEASE.equals("4.0.4"))	{
				PowerManager	pmGB = (PowerManager)getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock screenLock = pmGB.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"TAG");
				KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock lock = km.newKeyguardLock("keyguard");
				lock.disableKeyguard();
				screenLock.acquire();
				// ON_AFTER_RELEASE lets the screen stay on for a while after the immediate
				// release.
				screenLock.release();
				lock.reenableKeyguard();
			} else	{
					PowerManager powerManager = (PowerManager)this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock localWakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "accenditi");
					localWakeLock.acquire();
					// On the lock screen the wake lock is held for 4 s by sleeping the calling
					// thread, which blocks that thread for the whole time.
					if(myKM.inKeyguardRestrictedInputMode())	{
						try {Thread.sleep(4000);
							localWakeLock.release();
						} catch (InterruptedException dormiente)	{
							Log.i(getString(R.string.app_name),"Eccezione sleep: "+dormiente);
						}
					}
					else	{
							localWakeLock.release();
					}
			}

			Log.i(getString(R.string.app_name),"Accendi schermo");
		}
		
		private void doSpegniSchermo()	{
			// In landscape with the landscape option set, nothing happens at all, not even the
			// counter update.
			if(!(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE && DISABLE_LANSCAPE_SPUNTATO))	{
				SharedPreferences.Editor e=mPrefs.edit();
				e.putInt("spegnimenti",mPrefs.getInt("spegnimenti", 0)+1);
				e.commit();
				// Same exact "4.0.4" check as in doAccendiSchermo; the keyguard is disabled only
				// around lockNow and re-enabled right after.
				if(Build.VERSION.RELEASE.equals("4.0.4"))	{
					KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
					KeyguardManager.KeyguardLock lock = km.newKeyguardLock("keyguard");
					lock.disableKeyguard();
					ActivityImpostazioni.lockNow();
					lock.reenableKeyguard();
				} else if(!(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE && DISABLE_LANSCAPE_SPUNTATO)) ActivityImpostazioni.lockNow();
				Log.i(getString(R.string.app_name),"Spegni schermo");
			}
		}
		
		////NOTIFICHE
			
		void		avviaForeground()	{
			// Builds an ongoing notification that opens ActivityImpostazioni; CLEAR_TOP with
			// SINGLE_TOP brings back a running instance instead of stacking a new one.
			Notification note=new Notification(R.drawable.smartscreenonpng, getString(R.string.service_started), System.currentTimeMillis());
			Intent i=new Intent(this, ActivityImpostazioni.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pi=PendingIntent.getActivity(this, 0, i, 0);
			note.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.notification_1), pi);
			note.flags|=Notification.FLAG_ONGOING_EVENT;
			// Keeps the service at foreground priority while the notification is shown; the same
			// id is later cleared by stopForeground in onDestroy.
			startForeground(1337, note);
		}
	}

/////FINE CLASSE
