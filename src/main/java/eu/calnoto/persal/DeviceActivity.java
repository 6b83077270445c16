/*
 * Shows a list of Bluetooth LE devices and lets the user scan for more. onCreate wires the scan
 * and stop buttons and the list tap; onResume wires the restart and clear buttons and rebuilds the
 * list from the Devices cursor through refresh. During a scan, the callback hands each new named
 * device to Devices.insert and appends it to the same adapter, tagged scan where refresh tags rows
 * db. The devices address list is shared by both paths and keeps one entry per address.
 */
package eu.calnoto.persal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import eu.calnoto.persal.database.Devices;
import eu.calnoto.persal.database.JCTPref;
import eu.calnoto.persal.database.Logs;

import java.util.ArrayList;

public class DeviceActivity extends AppCompatActivity {
 private Button brestart2;
  private  Button bscldb;
  ListView lv ;
    Button stopscan;
    Button scan;
    boolean scanning;
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Addresses already handled for this list; refresh clears and refills it from the cursor and
     * the scan callback adds to it, so each address is listed at most once.
     */
    ArrayList<String> devices = new ArrayList<>();
    /**
     * Created with Appwhite.context when the activity object is constructed, ahead of onCreate,
     * and kept for the activity's whole life; refresh and the scan callback only clear it or add
     * rows.
     */
    ArrayAdapter adapter = new ArrayAdapter(Appwhite.context, android.R.layout.simple_list_item_1);
    private final ScanCallback leScanCallback = new ScanCallback() {
        // A null name becomes the text null in the first log call, then throws at trim inside the
        // try and ends in the catch. A blank name is skipped without recording the address, so
        // later results from that device are checked again. Example: a device that first
        // advertises a blank name and later a real one is listed on the later result.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Logs.d("JCT 0-" +result.getDevice().getName());
            try {
                String name = result.getDevice().getName().trim();
                String adres = result.getDevice().getAddress();
                if (!devices.contains(adres)) {
                    if (!name.isEmpty()) {
                        devices.add(result.getDevice().getAddress());
                        // Addresses Devices already knows are neither inserted nor listed here,
                        // but they stay recorded in devices, so their later results are ignored.
                        if (!Devices.checkexists(result.getDevice().getAddress())) {
                            Devices.insert(name, adres);
                            adapter.add(adres + "|" + name + "|scan");
                            lv.setAdapter(adapter);
                        } else {
                            Logs .d("exist in db "+ adres);
                        }

                        Logs.d(result.toString());
                    } else {
                        Logs.d("name is null " + adres + "null");
                    }

                } else {
                    Logs.d("JCT 10-" + adres + " contains");
                }
            }catch (Exception e) {
                Logs.e(e.toString());
            }
        }
    };

    @Override
    protected void onResume() {
        // lv is assigned in onCreate, which always runs before onResume. The button listeners are
        // set on every resume and replace the earlier ones.
        lv.setBackgroundColor(getColor(R.color.green));
        super.onResume();
        brestart2 = findViewById(R.id.brestart2);
        bscldb = findViewById(R.id.bscldb);
        brestart2.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                Logs.d("brestart2");
                try {
                   Appwhite.restartservices();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

            }
        });
        // Runs Devices.Clear, JCTPref.Clear and cleardb, restarts the services, and only then
        // calls refresh, so the list is rebuilt from what the clearing left. restartservices may
        // wait in getContextApp on the main thread that runs this click.
        bscldb.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {

                Logs.d("bscldb");
                Devices.Clear();
                JCTPref.Clear();
                Appwhite.cleardb();
               try {
                   Appwhite.restartservices();
               } catch (InterruptedException e) {
                   throw new RuntimeException(e);
               }
                refresh();
            }
        });
        refresh();
        lv.setAdapter(adapter);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_device);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        scan = findViewById(R.id.scan);
        stopscan = findViewById(R.id.stopscan);
        stopscan.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.VISIBLE);
        lv = findViewById(R.id.list);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logs.d("scan");
                startScanning();
            }
        });
        stopscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logs.d("stopscan");
                stopScanning();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final String item = (String) adapter.getItem(position);
                if (!(item == null)) {
                    // Entries have the form address|name|source, so the text before the first | is
                    // the address; for AA:BB|Tag|db the extra is AA:BB.
                    String adres = item.split("\\|")[0].trim();
                    Intent intent = new Intent(getApplicationContext(), Options2026Activity.class);
                    intent.putExtra("address", adres);
                    startActivity(intent);
                }
            }
        });
        lv.setBackgroundColor(getColor(R.color.green));
    }

    /**
     * Swaps the buttons, then starts an LE scan with no filters that reports to leScanCallback.
     * The scanner is looked up on each call because it is null while Bluetooth is off.
     */
    public void startScanning() {
            Logs.d("start scanning2");
            scan.setVisibility(View.INVISIBLE);
            stopscan.setVisibility(View.VISIBLE);
            scanning = true;
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner == null) {
                // Bluetooth is off, so there is no scanner and the scan ends at once.
                stopScanning();
                return;
            }
            bluetoothLeScanner.startScan(leScanCallback);
// Stops scanning after a predefined scan period.
            handler.removeCallbacksAndMessages(null);

        // Stops the scan after 10000 ms (10 s). Each start first cancels the stop that an
        // earlier start posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScanning();
            }
        }, 10000);

    }

    /**
     * Resets the buttons before touching Bluetooth, so the screen recovers even when no scanner
     * exists to stop. Both the stop button and the delayed stop call it, so one scan can end here
     * twice.
     */
    private void stopScanning() {
            scanning = false;
            scan.setVisibility(View.VISIBLE);
            stopscan.setVisibility(View.INVISIBLE);
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            BluetoothLeScanner bluetoothLeScannerstop = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScannerstop != null) {
                bluetoothLeScannerstop.stopScan(leScanCallback);
            }
    }




    /**
     * Clears devices and the adapter, then walks the Devices.AllDevices cursor, which
     * try-with-resources closes, listing each row with a non-blank name once as address|name|db.
     * Example: rows (A, Tag), (B, blank), (A, Tag2) give just A|Tag|db. An empty cursor makes the
     * first getString throw, and a null name or address throws inside the loop; either way the
     * catch passes the text to Logs.d and rows after that point are not listed.
     */
    public void refresh() {
        Logs.d("refresh");
        devices.clear();
        adapter.clear();
        lv.setAdapter(adapter);
        try (Cursor alldevices = Devices.AllDevices()) {
            final int addressColumn = alldevices.getColumnIndex("address");
            final int nameColumn = alldevices.getColumnIndex("name");
            alldevices.moveToFirst();
                do {
                    String naam = alldevices.getString(nameColumn).trim();
                    String adres = alldevices.getString(addressColumn).trim();
                    if (!(naam.isEmpty())) {
                        if (!devices.contains(adres)) {
                            devices.add(adres);
                            adapter.add(adres + "|" + naam + "|db");
                     }
                }

        } while (alldevices.moveToNext());
           } catch (Exception e){
            Logs.d(e.toString());
       }
        lv.setAdapter(adapter);
    }

}
