/*
 * Entry screen that checks which runtime permissions are still missing and, once none are, starts
 * the services and opens DeviceActivity. onCreate stores the activity in Appwhite, asks SecTool
 * for the missing list, and then either wires the accept and deny buttons or goes on at once.
 * Accepting sends a request with code 1001, and its answer arrives in onRequestPermissionsResult,
 * which moves on through next() when every result is granted.
 */
package eu.calnoto.persal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import eu.calnoto.persal.database.Logs;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Logs.d(Integer.valueOf(requestCode));
		Logs.d(permissions.toString());
        Logs.d(grantResults.toString());

        // Starts as true, so an empty grantResults array also counts as all granted and leads to
        // next().
        boolean allgranted = true;
        for ( int i = 0; i < grantResults.length; i ++) {
            Logs.d(String.valueOf(grantResults[i]));
            if( grantResults[i] != PackageManager.PERMISSION_GRANTED){
                allgranted = false;
            }
        }

        // This path only opens DeviceActivity; services are started in onCreate's branch for the
        // case where permissions were already present.
        if(allgranted){
            try {
                MainActivity.next();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Set the context to the local context of this activity
        Appwhite.context = this;
        // Set before super.onCreate so the context is ready for SecTool.cper below and for next(),
        // which reads it back through getContextApp.
        Appwhite.setContextApp(this);
		super.onCreate(savedInstanceState);
		EdgeToEdge.enable(this);
		setContentView(R.layout.activity_main);
		// EdgeToEdge lets content draw behind the system bars; padding the root view by their
		// insets keeps the layout clear of them.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

        final ArrayList<String> notgranted = SecTool.cper(Appwhite.context);
		if(!notgranted.isEmpty()){
            Button buttongo2it_denail = findViewById(R.id.denail);
            Button buttongo2it_accept = findViewById(R.id.accept);

            buttongo2it_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("sec",notgranted.toString());
                    // onRequestPermissionsResult does not check code 1001, so any result set is
                    // handled the same way.
                    SecTool.rper((Activity) Appwhite.context, notgranted,1001);
                }
            });
            buttongo2it_denail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SecTool.Eindeapp();
                }
            });
        }else{
            Logs.d("Alle rechten gezet start dashboard en services (Restart app is beter)");
            try {
                Appwhite.startservices();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            try {
                next();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Static so the permission callback can call it; it depends on getContextApp still holding the
     * context stored in onCreate.
     */
    public static void next() throws InterruptedException {
        Intent intent = new Intent(Appwhite.getContextApp(), DeviceActivity.class);
        Appwhite.getContextApp().startActivity(intent);
    }
}
