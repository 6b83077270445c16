/*
 * Launch tests driven through the launcher activity that the package manager resolves. Each test
 * taps the icon through tapIcon and checks where the permission flow leads: a request for
 * SecTool.reqepers under code 1001 while permissions are missing, DeviceActivity once all are
 * granted, and the FG_BLES service as well when every permission was already granted at launch.
 */
package eu.calnoto.persal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.calnoto.persal.services.foreground.FG_BLES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Starts the app as a phone does when its icon is tapped: the Application from the manifest, then
 * the launcher activity. The first test prints the screen that shows (README: starting the app).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
    }

    private static Activity tapIcon() throws Exception {
        // Resolving the launcher through the package manager keeps the test independent of which
        // activity the manifest names.
        Intent launch = Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume before the main looper is
        // idled.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Phone.idle();
        return activity;
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each nesting level adds two spaces, and every TextView, buttons included, also prints
        // its text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void firstStartAsksForTheMissingPermissionsThenOpensTheDevices() throws Exception {
        Activity main = tapIcon();
        System.out.println("Screen of " + main.getClass().getSimpleName() + ":");
        print(main.getWindow().getDecorView(), "  ");

        main.findViewById(R.id.accept).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(SecTool.reqepers, request.requestedPermissions);

        // Granting in the shadow app as well as passing granted answers keeps what the permission
        // checks report consistent with the result handed to the activity.
        Phone.grantAll();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertTrue(Phone.startedActivities().contains(DeviceActivity.class.getName()));
    }

    @Test
    public void aDeniedPermissionKeepsThePermissionScreen() throws Exception {
        Activity main = tapIcon();
        main.findViewById(R.id.accept).performClick();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] answers = new int[asked.length];
        // PERMISSION_GRANTED is 0, so this array holds one denial followed by grants; that single
        // denial must keep the app from opening the devices.
        answers[0] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(1001, asked, answers);
        assertFalse(Phone.startedActivities().contains(DeviceActivity.class.getName()));
    }

    @Test
    public void startWithEveryPermissionStartsTheServiceAndOpensTheDevices() throws Exception {
        Phone.grantAll();
        tapIcon();
        // With everything granted up front no request is made, and the launch itself starts the
        // service.
        assertEquals(FG_BLES.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(Phone.startedActivities().contains(DeviceActivity.class.getName()));
    }
}
