/*
 * Runs two start-up scenarios, phone and tablet, which differ only in the Robolectric screen
 * qualifiers. Each one starts the station server, puts the device at a fixed location, and
 * launches the app from the splash screen. It then waits until the fuel map shows markers and
 * circles, prints the visible text of the window and each marker, and draws the window into a PNG
 * under target.
 */
package com.syvilia.mobileappkit;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app from SplashScreenActivity against the stand-in
 * server, prints what the main screen shows and saves it as target/screen-phone.png or
 * target/screen-tablet.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
    public void phone() throws Exception {
        run("phone");
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tablet() throws Exception {
        run("tablet");
    }

    private void run(String name) throws Exception {
        AppRun.startServer();
        // The location is set before start, so the simulated fix already exists when the app
        // launches.
        AppRun.locateDevice(52.5200, 13.4050);
        final MainActivity activity = AppRun.<MainActivity>start().get();
        // The map is read only once; if it is null at this point, the wait below never succeeds
        // and ends with AppRun's 20-second timeout.
        final GoogleMap map = ((MapFragment) activity.getFuelStationFragment()).getMap();
        AppRun.waitFor(() -> map != null && map.getMarkers().size() > 0 && map.getCircles().size() > 0);
        // A condition that is already true still runs the main looper one more time, which clears
        // pending UI work before anything is printed.
        AppRun.waitFor(() -> true);

        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("-- map markers:");
        for (Marker marker : map.getMarkers()) {
            // Markers without a title are printed as "cluster".
            System.out.println("   " + (marker.getTitle() != null ? marker.getTitle() : "cluster") + " at " + marker.getPosition());
        }
        View root = activity.getWindow().getDecorView();
        // The native graphics mode declared on the class makes this drawing produce real pixels in
        // a bitmap the size of the laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // try-with-resources closes the file even if compression throws; the target directory must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen-" + name + ".png");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Non-empty text is printed on one line. The indent is passed on unchanged, so the output
        // stays flat and does not show nesting.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
