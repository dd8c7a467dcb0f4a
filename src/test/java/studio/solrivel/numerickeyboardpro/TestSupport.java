package studio.solrivel.numerickeyboardpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Starts the app's screens as a user reaches them and waits for what other threads post. */
final class TestSupport {
    private TestSupport() {
    }

    /** MainActivity on the computer list, as on every launch after the first. */
    static ActivityController<MainActivity> startMain() {
        RuntimeEnvironment.getApplication().getSharedPreferences("my_prefs_file", 0).edit()
                .putBoolean("first_launch_key", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The page of the device tab at the position, as the pager tags it: 0 Wi-Fi, 1 Bluetooth. */
    static Fragment devicePage(MainActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.device_list_pager + ":" + position);
    }

    /** The computer list of the device tab at the position: 0 Wi-Fi, 1 Bluetooth. */
    static ListView deviceList(MainActivity activity, int position) {
        return devicePage(activity, position).getView().findViewById(R.id.computers_list);
    }

    /** A finger on the key: MotionEvent.ACTION_DOWN touches it, ACTION_UP lifts. */
    static void touch(View key, int action) {
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    /** A touch and a lift: one whole press of the key. */
    static void press(View key) {
        touch(key, MotionEvent.ACTION_DOWN);
        touch(key, MotionEvent.ACTION_UP);
    }

    /** Runs the main looper until the condition holds; fails after the given time. */
    static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in " + millis + " ms", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
