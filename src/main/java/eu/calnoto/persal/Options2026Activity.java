/*
 * Per-device settings screen keyed by the "address" intent extra. It loads phone numbers, SMS
 * text, the map URL, check boxes and a silent time window from JCTPref, shows the device's
 * connection state from FG_BLES, and offers beep, battery and restart buttons. The layout and all
 * listeners are rebuilt in onResume, so values are reloaded from the store each time the screen
 * comes back. The phone, SMS and map fields are written on every keystroke, while onPause calls
 * saveData to write all fields, vacuum the store and restart the services.
 */
package eu.calnoto.persal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import eu.calnoto.persal.database.JCTPref;
import eu.calnoto.persal.database.Logs;
import eu.calnoto.persal.services.foreground.FG_BLES;

import java.util.Objects;

public class Options2026Activity extends AppCompatActivity {

    private CheckBox cblok1;
    private CheckBox cblok2;

    private Button bbeep;
    private Button bsbeep;
    private Button bbat;
    private Button brestart;

    private EditText mEditmap;
    private EditText mEdittel;
    private EditText mEditsms;

    private CheckBox cbsms;
    private CheckBox cbtel;
    private CheckBox cben;
    private CheckBox cbmd;

    private EditText mEditsmsextratext;

    private TextView tvaddress;
    private TimePicker tp1;
    private TimePicker tp2;

    // device address
    private String address;

    /**
     * Silent window bounds as "hour:minute" strings, read from JCTPref or the Appwhite defaults
     * and parsed into the two TimePickers.
     */
    private String value_silent_start_time;
    private String value_silent_end_time;



    @Override
    protected void onResume(){
        super.onResume();
        setContentView(R.layout.options2026);

        // requireNonNull throws a NullPointerException when the intent has no extras; this address
        // keys every JCTPref read and write below.
        address = Objects.requireNonNull(this.getIntent().getExtras()).getString("address");

        cbtel = findViewById(R.id.cbtel);
        cbmd = findViewById(R.id.cbmd);
        cbsms = findViewById(R.id.cbsms);
        mEditsmsextratext = findViewById(R.id.smsextratext);
        tp1 = findViewById(R.id.silent_start_time);
        tp2 = findViewById(R.id.silent_end_time);

        tvaddress = findViewById(R.id.address);
        cblok1 = findViewById(R.id.cblok1);
        cblok2 = findViewById(R.id.cblok2);
        brestart = findViewById(R.id.brestart);
        bsbeep = findViewById(R.id.bsbeep);
        bbeep = findViewById(R.id.bbeep);
        mEditsms = findViewById(R.id.smsnumber);
        mEdittel = findViewById(R.id.telnumber);
        bbat = findViewById(R.id.bbat);
        mEditmap = findViewById(R.id.map);

        tvaddress.setText(address);

        // When connected, the address turns green and only the start-beep button shows. When
        // disconnected, it turns red and both beep buttons are hidden, while bbat keeps its layout
        // visibility.
        if(FG_BLES.connect_status(address)){
            tvaddress.setTextColor(getColor(R.color.green));
            bbeep.setVisibility(View.VISIBLE);
            bsbeep.setVisibility(View.INVISIBLE);
            bbat.setVisibility(View.INVISIBLE);
            bbat.setEnabled(false);
        }else{
            tvaddress.setTextColor(getColor(R.color.red));
            bbeep.setVisibility(View.INVISIBLE);
            bsbeep.setVisibility(View.INVISIBLE);
        }

        mEdittel.setText( JCTPref.fromDB("telnumber",address) );
        mEditsms.setText( JCTPref.fromDB("smsnumber",address) );
        mEditsmsextratext.setText( JCTPref.fromDB("smsextratext", address) );
        mEditmap.setText(JCTPref.fromDB("mapurl",address));
        // A box is checked unless its stored value is empty or exactly "false"; saveData writes
        // isChecked() back for each box.
        cbmd.setChecked(!JCTPref.fromDB("cbmd",address).isEmpty() && !JCTPref.fromDB("cbmd",address).equals("false"));
        cbsms.setChecked(!JCTPref.fromDB("cbsms",address).isEmpty() && !JCTPref.fromDB("cbsms",address).equals("false"));
        cbtel.setChecked(!JCTPref.fromDB("cbtel",address).isEmpty() && !JCTPref.fromDB("cbtel",address).equals("false"));

        value_silent_start_time = JCTPref.fromDB("value_silent_start_time",address);
        // An empty stored value falls back to the app-wide default, so a first visit still gets a
        // time to parse.
        if( value_silent_start_time.isEmpty() ) {
            value_silent_start_time = Appwhite.default_silent_start_time;
        }

        value_silent_end_time = JCTPref.fromDB("value_silent_end_time",address);
        if( value_silent_end_time.isEmpty() ) {
            value_silent_end_time = Appwhite.default_silent_end_time;
        }

        // Splits on the colon, so "7:5" (the unpadded form saveData writes) gives hour 7 and
        // minute 5; a value with no colon or with non-digits throws here.
        tp1.setHour(Integer.parseInt(TextUtils.split(value_silent_start_time, ":")[0]));
        tp1.setMinute( Integer.parseInt(TextUtils.split(value_silent_start_time, ":")[1]) );
        tp1.setIs24HourView( true );

        tp2.setHour(Integer.parseInt(TextUtils.split(value_silent_end_time, ":")[0]));
        tp2.setMinute( Integer.parseInt(TextUtils.split(value_silent_end_time, ":")[1]) );
        tp2.setIs24HourView( true );

        cblok1.setChecked( !JCTPref.fromDB("cblok1",address).isEmpty() && !JCTPref.fromDB("cblok1",address).equals("false") );
        cblok2.setChecked( !JCTPref.fromDB("cblok2",address).isEmpty() && !JCTPref.fromDB("cblok2",address).equals("false") );

        bbeep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.d("bbeep klik nog implementeren");
                // Starts a high alert on the device and swaps the button pair so only the stop
                // button is usable; bsbeep reverses this with NO_ALERT.
                FG_BLES.immediateAlert(address, Appwhite.HIGH_ALERT);
                bbeep.setVisibility(View.INVISIBLE);
                bbeep.setEnabled(false);
                bsbeep.setVisibility(View.VISIBLE);
                bsbeep.setEnabled(true);
            }
        });

        bsbeep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.d("bbeep klik nog implementeren");
                FG_BLES.immediateAlert(address, Appwhite.NO_ALERT);
                bbeep.setVisibility(View.VISIBLE);
                bbeep.setEnabled(true);
                bsbeep.setVisibility(View.INVISIBLE);
                bsbeep.setEnabled(false);
            }
        });

        bbat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.d("bbat");
                // getbattery takes no address, so this request is not tied to this screen's
                // device.
                FG_BLES.getbattery();
            }
        });

        // Saved on each keystroke under this address; smsextratext has no watcher and is stored
        // only by saveData.
        mEditsms.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                JCTPref.toDB("smsnumber", s.toString(),address);
            }
        } );


        mEdittel.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                JCTPref.toDB("telnumber", s.toString(),address);
            }
        } );


        brestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                Logs.d("brestart");

                try {
                    Appwhite.restartservices();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                if(FG_BLES.connect_status(address)){
                    tvaddress.setTextColor(getColor(R.color.green));
                    bbeep.setVisibility(View.VISIBLE);
                }else{
                    tvaddress.setTextColor(getColor(R.color.red));
                    bbeep.setVisibility(View.INVISIBLE);
                }

            }
        } );

        mEditmap.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                JCTPref.toDB("mapurl", s.toString(),address);
            }
        } );

    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Runs on every pause, including when the user leaves the screen, so each exit writes
            // all settings and restarts the services.
            saveData();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume reads the extra again when it rebuilds the screen; here it is only stored.
        address = Objects.requireNonNull(this.getIntent().getExtras()).getString("address");
    }

    protected void saveData() throws InterruptedException {

        // Stored as hour + ":" + minute without padding, so 9:05 becomes "9:5", which onResume
        // parses back to 9 and 5.
        JCTPref.toDB("value_silent_start_time", tp1.getHour() + ":" + tp1.getMinute(),address);
        JCTPref.toDB("value_silent_end_time", tp2.getHour() + ":" + tp2.getMinute(),address);

        JCTPref.toDB("telnumber",mEdittel.getText().toString(),address);
        JCTPref.toDB("smsnumber",mEditsms.getText().toString(),address);

        JCTPref.toDB("smsextratext",mEditsmsextratext.getText().toString(),address);

        JCTPref.toDB("cbsms",cbsms.isChecked(),address);
        JCTPref.toDB("cbtel",cbtel.isChecked(),address);
        JCTPref.toDB("cbmd",cbmd.isChecked(),address);

        JCTPref.toDB("cblok1",cblok1.isChecked(),address);
        JCTPref.toDB("cblok2",cblok2.isChecked(),address);

        JCTPref.toDB("mapurl",mEditmap.getText().toString(),address);

        // Vacuum the database
        JCTPref.vacuum();

        Logs.d("Settings saved restart bles services ");
        // Runs last, after every write and the vacuum have been issued.
        Appwhite.restartservices();
    }
}
