package it.android.smartscreenonlite;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int frecciadestra=0x7f020000;
        public static final int gesture1=0x7f020001;
        public static final int gesture2=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int question=0x7f020004;
        public static final int ripetisfondo=0x7f020005;
        public static final int sfondo=0x7f020006;
        public static final int smartscreenon=0x7f020007;
        public static final int smartscreenonpng=0x7f020008;
        public static final int smartscreenonpro=0x7f020009;
    }
    public static final class id {
        public static final int bCalibrazione=0x7f070016;
        public static final int bCompraVersionePro=0x7f07002a;
        public static final int bDisinstalla=0x7f070008;
        public static final int bSalva=0x7f070009;
        public static final int bSetValues=0x7f070004;
        public static final int cbAbilitaServizio=0x7f07000f;
        public static final int cbSpegniSchermo=0x7f070010;
        public static final int image=0x7f070006;
        public static final int ivQuestionWave=0x7f070012;
        public static final int layout_root=0x7f070005;
        public static final int llDiBase=0x7f07000e;
        public static final int llStatistiche=0x7f070025;
        public static final int llWaveMode=0x7f070015;
        public static final int progressBar1=0x7f070001;
        public static final int progressBar2=0x7f070003;
        public static final int sbMillisecTraPassate=0x7f07001e;
        public static final int sbNumeroPassate=0x7f070018;
        public static final int scrollView1=0x7f07000a;
        public static final int tableLayout1=0x7f07000b;
        public static final int text=0x7f070007;
        public static final int toggleButton1=0x7f070014;
        public static final int trDiBase=0x7f07000c;
        public static final int trStatistiche=0x7f070023;
        public static final int trWaveMode=0x7f070011;
        public static final int tvAccensioni=0x7f070026;
        public static final int tvBasic=0x7f07000d;
        public static final int tvBottoneSalvato=0x7f070029;
        public static final int tvCurrentInterval=0x7f070020;
        public static final int tvCurrentWaves=0x7f07001a;
        public static final int tvDefault=0x7f07001c;
        public static final int tvDefault1=0x7f070022;
        public static final int tvIntervalBetweenWaves=0x7f07001d;
        public static final int tvIntervalWaves=0x7f070002;
        public static final int tvMax=0x7f07001b;
        public static final int tvMax1=0x7f070021;
        public static final int tvMilliseconds=0x7f070019;
        public static final int tvMilliseconds1=0x7f07001f;
        public static final int tvNumberOfWaves=0x7f070017;
        public static final int tvNumberWaves=0x7f070000;
        public static final int tvPotenzaUsata=0x7f070028;
        public static final int tvSpegnimenti=0x7f070027;
        public static final int tvStatistiche=0x7f070024;
        public static final int tvWaveMode=0x7f070013;
    }
    public static final class layout {
        public static final int calibration=0x7f030000;
        public static final int dialogbox=0x7f030001;
        public static final int impostazioni=0x7f030002;
    }
    public static final class string {
        public static final int abilita_servizio=0x7f050007;
        public static final int app_name=0x7f050001;
        public static final int avvia_accensione=0x7f050008;
        public static final int calibration_1=0x7f050017;
        public static final int calibration_2=0x7f050018;
        public static final int calibration_3=0x7f050019;
        public static final int calibration_5=0x7f05001a;
        public static final int calibration_6=0x7f05001b;
        public static final int calibrazione=0x7f050016;
        public static final int compra_pro=0x7f050036;
        public static final int disaabilita_dopo=0x7f050033;
        public static final int disabilita_lockscreen=0x7f050035;
        public static final int disinstalla=0x7f050000;
        public static final int help=0x7f050024;
        public static final int impostazioni_1a=0x7f050009;
        public static final int impostazioni_1b=0x7f05000b;
        public static final int impostazioni_2a=0x7f05000a;
        public static final int impostazioni_2b=0x7f05000c;
        public static final int impostazioni_4a=0x7f05000e;
        public static final int impostazioni_4b=0x7f05000f;
        public static final int impostazioni_5=0x7f050010;
        public static final int impostazioni_6=0x7f050011;
        public static final int impostazioni_7=0x7f050012;
        public static final int impostazioni_8=0x7f050013;
        public static final int impostazioni_9=0x7f050034;
        public static final int impostazioni_current=0x7f05000d;
        public static final int impostazioni_salva=0x7f050002;
        public static final int impostazioni_salvate=0x7f050003;
        public static final int intervallo1=0x7f050025;
        public static final int intervallo2=0x7f050026;
        public static final int intervallo3=0x7f050027;
        public static final int intervallo4=0x7f050028;
        public static final int intervallo6=0x7f050029;
        public static final int landscape=0x7f050020;
        public static final int lista0=0x7f05002c;
        public static final int lista1=0x7f05002d;
        public static final int lista2=0x7f05002e;
        public static final int lista3=0x7f05002f;
        public static final int lista4=0x7f050030;
        public static final int lista5=0x7f050031;
        public static final int lista6=0x7f050032;
        public static final int nascondi_icona=0x7f050006;
        public static final int notification_1=0x7f050004;
        public static final int service_started=0x7f050005;
        public static final int spegni_schermo=0x7f050015;
        public static final int spiegazione1=0x7f05002b;
        public static final int spiegazione2=0x7f05002a;
        public static final int spiegazione_amministratore=0x7f050014;
        public static final int statistica_1=0x7f05001c;
        public static final int statistica_2=0x7f05001d;
        public static final int statistica_3=0x7f05001e;
        public static final int statistica_4=0x7f05001f;
        public static final int titolo0=0x7f050021;
        public static final int titolo1=0x7f050022;
        public static final int titolo2=0x7f050023;
    }
    public static final class style {
        public static final int linea=0x7f060000;
        public static final int lineaCeleste=0x7f060001;
        public static final int linearLayoutTendina=0x7f060004;
        public static final int tableRowTitolo=0x7f060002;
        public static final int tableRowTitoloImg=0x7f060003;
    }
    public static final class xml {
        public static final int my_admin=0x7f040000;
    }
}
