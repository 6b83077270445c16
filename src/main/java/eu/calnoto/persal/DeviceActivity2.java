/*
 * Lists Bluetooth LE devices on the activity_device2 layout, drawn from the Devices cursor and
 * from live scans. onCreate binds the scan4, stopscan4 and list4 views and their handlers;
 * onResume binds the brestart4 and bscldb4 buttons and calls refresh. Cursor rows and scan results
 * go into one adapter, each row ending in db or scan to show its source, while the devices address
 * list keeps any address from appearing twice. A tap on a row starts Options2026Activity with that
 * row's address in the address extra.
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

public class DeviceActivity2 extends AppCompatActivity {
 private Button brestart2;
  private  Button bscldb;
  ListView lv ;
    Button stopscan;
    Button scan;
    boolean scanning;
    /**
     * Main-looper handler that carries only the delayed stop posted by startScanning.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    ArrayList<String> devices = new ArrayList<>();
    /**
     * Built from Appwhite.context when the activity object is created, ahead of onCreate; the same
     * adapter stays in use, and refresh and the scan callback only clear it or add rows.
     */
    ArrayAdapter adapter = new ArrayAdapter(Appwhite.context, android.R.layout.simple_list_item_1);
    private final ScanCallback leScanCallback = new ScanCallback() {
        // Every result passes through here, including repeats from one device. A null name becomes
        // the text null in the first log call but throws at trim in the try and lands in the
        // catch; a blank name is skipped without recording the address, so that device is checked
        // again on its next result. For an address already in devices only the final log runs.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Logs.d("JCT 0-" +result.getDevice().getName());
            try {
                String name = result.getDevice().getName().trim();
                String adres = result.getDevice().getAddress();
                if (!devices.contains(adres)) {
                    if (!name.isEmpty()) {
                        devices.add(result.getDevice().getAddress());
                        // The insert and the scan row happen only for addresses Devices does not
                        // yet know; a known address is still added to devices, so its later
                        // results go straight to the contains branch.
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
        // Both button lookups and their listeners are redone on each resume, replacing the
        // previous listeners.
        super.onResume();
        brestart2 = findViewById(R.id.brestart4);
        bscldb = findViewById(R.id.bscldb4);
        // Restarts the FG_BLES service; an InterruptedException from restartservices is rethrown
        // unchecked.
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
        // Clears Devices and JCTPref, shows the cleardb message, restarts the services and then
        // refreshes, so the list reflects the cleared data. The restart can wait in getContextApp,
        // which blocks the main thread that runs this click.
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
        setContentView(R.layout.activity_device2);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        scan = findViewById(R.id.scan4);
        stopscan = findViewById(R.id.stopscan4);
        stopscan.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.VISIBLE);
        lv = findViewById(R.id.list4);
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
                    // Every entry is built as "address|name|source". The address never contains
                    // '|'.
                    String adres = item.split("\\|")[0].trim();
                    Intent intent = new Intent(getApplicationContext(), Options2026Activity.class);
                    intent.putExtra("address", adres);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Hides scan, shows stop and starts an LE scan without filters that reports to leScanCallback.
     * The scanner is fetched anew each time because it is null while Bluetooth is off; scanning is
     * set before that check, and stopScanning clears it again.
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

        // Automatic stop after 10000 ms (10 s). Each start first cancels the stop that an earlier
        // start posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScanning();
            }
        }, 10000);
    }

    /**
     * Restores the buttons and clears scanning before any Bluetooth call, so it also works when no
     * scanner exists. Both the stop button and the delayed stop reach it, so one scan can end here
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
     * Rebuilds the list from scratch: it empties devices and the adapter, then reads
     * Devices.AllDevices in a try-with-resources block that closes the cursor. Each row with a
     * non-blank trimmed name and an unseen address becomes address|name|db. Example: rows (X,
     * Lamp), (Y, blank), (X, Other) give one entry, X|Lamp|db. On an empty cursor the first
     * getString throws, and a null column value throws mid-loop; the catch passes the text to
     * Logs.d and later rows are skipped.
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
