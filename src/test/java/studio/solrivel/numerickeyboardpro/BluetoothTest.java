/*
 * Tests the Bluetooth computer list and the keyboard's Bluetooth session against Robolectric's
 * shadow adapter and socket. setUp pairs one computer and one phone, keeps the single RFCOMM
 * socket the shadow hands out, and opens the main screen on its Bluetooth tab. The tests cover
 * listing and refreshing the paired devices, connecting and writing keys, a refused connection,
 * sending from the connect callback, and survival of the list across view and activity recreation.
 * assertWritten reads back what the app wrote into that socket.
 */
package studio.solrivel.numerickeyboardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Paired computers over Robolectric's Bluetooth, which stands in for the phone's and the computer's. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private final Set<BluetoothDevice> paired = new HashSet<>();
    private ActivityController<MainActivity> controller;
    private ListView list;
    private BluetoothSocket socket;

    /**
     * Each call adds to one shared set and hands the whole set back to the adapter, so the adapter
     * reports every device paired so far.
     */
    private BluetoothDevice pair(String mac, String name, int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        // The BluetoothClass is built through its int constructor so the app can tell computers
        // from other devices.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        paired.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        return device;
    }

    @Before
    public void setUp() throws IOException {
        BluetoothDevice computer = pair("00:11:22:33:AA:BB", "Desk PC", BluetoothClass.Device.COMPUTER_LAPTOP);
        // A phone is paired only so the list can be shown to leave it out.
        pair("00:11:22:33:CC:DD", "Phone", BluetoothClass.Device.PHONE_SMART);
        // Every RFCOMM socket is this one under Robolectric
        socket = computer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // startMain skips the first-launch help screen, so the device tabs are showing.
        controller = TestSupport.startMain();
        // Position 1 is the Bluetooth tab.
        list = TestSupport.deviceList(controller.get(), 1);
    }

    private void assertWritten(String message) throws IOException {
        // One byte per character assumes the message is ASCII, as every key line here is.
        byte[] written = new byte[message.length()];
        // Checking the count makes a short read fail instead of comparing against leftover zero
        // bytes.
        assertEquals(written.length, shadowOf(socket).getOutputStreamSink().read(written));
        assertEquals(message, new String(written));
    }

    @After
    public void tearDown() {
        // Destroying the activity after each test unregisters its receivers before the next test
        // starts.
        controller.pause().stop().destroy();
    }

    @Test
    public void onlyPairedComputersAreListedAndRefreshed() throws Exception {
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Desk PC", ((TextView) item.findViewById(R.id.pc_name)).getText().toString());
        // The second line of a row shows the MAC address without its first two groups.
        assertEquals("22:33:AA:BB", ((TextView) item.findViewById(R.id.pc_ip)).getText().toString());

        pair("00:11:22:33:EE:FF", "Tower", BluetoothClass.Device.COMPUTER_DESKTOP);
        // A Bluetooth state-on broadcast makes the list reload the bonded devices, so the newly
        // paired "Tower" appears. waitFor is needed because the update arrives through the main
        // looper.
        controller.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        TestSupport.waitFor(1000, () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void tapConnectsAndKeysAreWrittenToTheSocket() throws Exception {
        // A tap connects on another thread, hence the five-second wait for the keyboard to start.
        list.performItemClick(null, 0, 0);
        TestSupport.waitFor(5000, () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(KeyboardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("00:11:22:33:AA:BB", intent.getStringExtra("mac_address"));

        KeyboardActivity keyboard = Robolectric.buildActivity(KeyboardActivity.class, intent).setup().get();
        // The key tagged "5" is the one labeled 7.
        View seven = keyboard.findViewById(R.id.keypad).findViewWithTag("5");
        // A touch alone sends the key because press-after-touch is on by default.
        TestSupport.touch(seven, MotionEvent.ACTION_DOWN);
        // No password extra is passed for Bluetooth, so nothing appears between "KEY" and ":".
        assertWritten("KEY:NUMPAD7\n");

        assertTrue(socket.isConnected());
        // Back on a Bluetooth session closes the shared socket and finishes the keyboard.
        keyboard.onBackPressed();
        assertFalse(socket.isConnected());
        assertTrue(keyboard.isFinishing());
    }

    @Test
    public void failedConnectionShowsTimeout() throws Exception {
        // Robolectric's socket refuses to connect once closed
        socket.close();
        // With the socket refusing to connect, the tap must end in the timeout toast and start no
        // keyboard.
        list.performItemClick(null, 0, 0);
        TestSupport.waitFor(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(controller.get().getString(R.string.connecting_timeout), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void listenerMaySendAsSoonAsConnected() throws Exception {
        App app = (App) controller.get().getApplication();
        CountDownLatch sent = new CountDownLatch(1);
        // Sending from inside the connected callback checks that the socket is already usable when
        // the listener is told.
        app.connectToComputer("00:11:22:33:AA:BB", new App.BluetoothConnectionListener() {
            @Override
            public void onBluetoothDeviceConnected(String macAddress) {
                app.sendBluetoothMessage("KEY:NUMLOCK\n");
                sent.countDown();
            }

            @Override
            public void onBluetoothDeviceConnectionFail(String macAddress) {
            }
        });
        // The latch fails the test if the callback does not come within five seconds.
        assertTrue(sent.await(5, TimeUnit.SECONDS));
        assertWritten("KEY:NUMLOCK\n");
    }

    @Test
    public void listsAndTapsOutliveANewViewAndARecreatedScreen() throws Exception {
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        Fragment page = TestSupport.devicePage(controller.get(), 1);
        // Detaching and reattaching destroys and rebuilds the page's view, so the list must be
        // filled again from the bonded devices.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        assertEquals(1, TestSupport.deviceList(controller.get(), 1).getAdapter().getCount());

        // A full recreate must restore both pages: the Wi-Fi page shows its empty text, the
        // Bluetooth page its one computer, and a tap on that computer still connects.
        controller.recreate();
        TextView wifiEmpty = TestSupport.devicePage(controller.get(), 0).getView().findViewById(R.id.no_device_text);
        assertEquals(controller.get().getString(R.string.no_devices_wifi), wifiEmpty.getText().toString());
        list = TestSupport.deviceList(controller.get(), 1);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        TestSupport.waitFor(5000, () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
    }
}
