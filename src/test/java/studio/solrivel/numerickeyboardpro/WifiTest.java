/*
 * Runs MainActivity under Robolectric against a ComputerServer on loopback and checks the phone
 * side of the UDP exchange. Announcements on port 15046 fill the device list, and a tap sends the
 * password check. An accepted check starts KeyboardActivity, whose keys the server prints into the
 * printed buffer. Each test must assign controller, since tearDown drives it through pause, stop
 * and destroy without a check; server is optional and is stopped first when set.
 */
package studio.solrivel.numerickeyboardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import stubs.ComputerServer;
import studio.solrivel.numerickeyboardpro.dialog.RequestPasswordDialog;
import studio.solrivel.numerickeyboardpro.utils.PasswordsDb;

/** Discovery, check and password against the computer stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    /**
     * The keyboard intent must carry this as its password extra after "secret" is typed;
     * ComputerServer compares the same upper-case hex text in CHECK and KEY messages.
     */
    private static final String SECRET_MD5 = "5EF50BDFAEBA5BE9DABDC9804099A663";
    /**
     * Collects the key codes ComputerServer prints, one per line; the PrintStream is built with
     * auto-flush, so each println shows in printed.toString() at once.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ComputerServer server;
    private ActivityController<MainActivity> controller;
    private ListView list;

    @After
    public void tearDown() throws InterruptedException {
        // Null in tests that announce by hand, and in tests where the server was already stopped
        // and cleared.
        if (server != null) {
            server.stop();
            // let Receiver take what is still on its way before it stops
            Thread.sleep(100);
        }
        // Every test reaches here with controller set; tearDown would fail otherwise.
        controller.pause().stop().destroy();
    }

    private void startWithComputer(String password) throws Exception {
        // The password picks the announcement header: "" lists an open computer, and anything else
        // lists one that asks for a password.
        server = new ComputerServer("Office PC", password, InetAddress.getLoopbackAddress(), new PrintStream(printed, true));
        server.start();
        controller = TestSupport.startMain();
        list = TestSupport.deviceList(controller.get(), 0);
        // The server repeats its announcement every 500 ms to port 15046, so the first one to
        // arrive should make exactly one entry.
        TestSupport.waitFor(5000, () -> list.getAdapter().getCount() == 1);
    }

    private String itemText(int position, int viewId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    private static void announce(String header, int nameLength, String name) throws Exception {
        // Uses the same layout as ComputerServer: three header bytes, a little-endian int length,
        // then the name, so 7 covers header plus int. nameLength is written as given, so a caller
        // can claim a length the name bytes do not match. Names here are ASCII, so name.length()
        // equals the byte count.
        byte[] bytes = ByteBuffer.allocate(7 + name.length()).order(ByteOrder.LITTLE_ENDIAN)
                .put(header.getBytes()).putInt(nameLength).put(name.getBytes()).array();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 15046));
        }
        // Receiver binds its socket anew after each datagram
        Thread.sleep(100);
    }

    private Intent awaitKeyboard() throws InterruptedException {
        TestSupport.waitFor(5000, () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(KeyboardActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Stores a password for "Office PC" before the tap, so the dialog must open prefilled with it,
     * which the assert checks.
     */
    private RequestPasswordDialog tapForPassword(String stored) {
        new PasswordsDb(RuntimeEnvironment.getApplication()).updatePassword(stored, "Office PC");
        list.performItemClick(null, 0, 0);
        RequestPasswordDialog dialog = (RequestPasswordDialog) ShadowDialog.getLatestDialog();
        assertEquals(stored, ((EditText) dialog.findViewById(R.id.password_edit)).getText().toString());
        return dialog;
    }

    @Test
    public void announcingComputerIsListedUntilItStops() throws Exception {
        // With an empty password the server announces with header NKU.
        startWithComputer("");
        assertEquals("Office PC", itemText(0, R.id.pc_name));
        assertEquals("127.0.0.1", itemText(0, R.id.pc_ip));
        View noComputer = controller.get().findViewById(R.id.no_computer);
        assertEquals(View.GONE, noComputer.getVisibility());

        server.stop();
        // Cleared so tearDown does not stop the server a second time.
        server = null;
        TestSupport.waitFor(5000, () -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, noComputer.getVisibility());
        // The disconnect is expected as the first broadcast the application sent.
        Intent dropped = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Receiver.DISCONNECT_BROADCAST, dropped.getAction());
        assertEquals(InetAddress.getLoopbackAddress(), dropped.getSerializableExtra("ip"));
    }

    @Test
    public void malformedAnnouncementsAreIgnored() throws Exception {
        controller = TestSupport.startMain();
        list = TestSupport.deviceList(controller.get(), 0);
        // Sends a wrong header, a length larger than the name and a negative length, three times
        // each; the sleep inside announce spaces them out.
        for (int i = 0; i < 3; i++) {
            announce("XYU", 5, "Wrong");
            announce("NKU", 200, "Long");
            announce("NKS", -1, "Negative");
        }
        announce("NKU", 4, "Good");
        TestSupport.waitFor(5000, () -> list.getAdapter().getCount() > 0);
        // Exactly one entry shows that none of the nine malformed datagrams was listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Good", itemText(0, R.id.pc_name));
    }

    @Test
    public void computerWithoutPasswordAcceptsTheCheck() throws Exception {
        startWithComputer("");
        // An open computer gets no password dialog; the tap shows a progress dialog while the
        // check runs.
        list.performItemClick(null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Intent intent = awaitKeyboard();
        assertEquals(InetAddress.getLoopbackAddress(), intent.getSerializableExtra("pc_id_address"));
        // The server's hash is "" here, so a CHECK with nothing after it matches and is answered
        // NKO.
        assertEquals("", intent.getStringExtra("password"));
    }

    @Test
    public void passwordIsStoredCheckedAndKeysReachTheComputer() throws Exception {
        startWithComputer("secret");
        // The dialog opens with "old", which is then replaced.
        RequestPasswordDialog dialog = tapForPassword("old");
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("secret");
        dialog.findViewById(R.id.button_connect).performClick();
        // Asserted straight after the click, before waiting for any answer, so the typed password
        // must already be saved by then.
        assertEquals("secret", new PasswordsDb(controller.get()).getPassword("Office PC"));
        Intent intent = awaitKeyboard();
        assertEquals(SECRET_MD5, intent.getStringExtra("password"));

        KeyboardActivity keyboard = Robolectric.buildActivity(KeyboardActivity.class, intent).setup().get();
        TestSupport.press(keyboard.findViewById(R.id.keypad).findViewWithTag("5"));
        // ComputerServer prints only KEY lines whose hash part equals its own, so this line shows
        // that the keyboard sent the accepted hash with the key; the key tagged "5" must arrive as
        // NUMPAD7.
        TestSupport.waitFor(5000, () -> printed.toString().equals("NUMPAD7" + System.lineSeparator()));
    }

    @Test
    public void wrongPasswordIsRefusedAndForgotten() throws Exception {
        startWithComputer("secret");
        // The hash sent for "wrong" differs from the server's hash of "secret", so it answers NKN.
        tapForPassword("wrong").findViewById(R.id.button_connect).performClick();
        TestSupport.waitFor(5000, () -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused password is expected to be cleared from storage, not kept.
        assertEquals("", new PasswordsDb(controller.get()).getPassword("Office PC"));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void silentComputerTimesOut() throws Exception {
        controller = TestSupport.startMain();
        list = TestSupport.deviceList(controller.get(), 0);
        // Sent from a plain socket with no ComputerServer bound to 15047, so the check after the
        // tap gets no answer.
        announce("NKU", 6, "Silent");
        TestSupport.waitFor(5000, () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Dialog connecting = ShadowDialog.getLatestDialog();
        // Waits 8000 rather than 5000 because the toast comes only once the connect attempt gives
        // up.
        TestSupport.waitFor(8000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(controller.get().getString(R.string.connecting_timeout), ShadowToast.getTextOfLatestToast());
        assertFalse(connecting.isShowing());
    }

    @Test
    public void takenPortShowsTheAlert() throws Exception {
        // Holding 15046 before MainActivity starts keeps it from binding that port; the socket is
        // released on leaving the block, after the alert shows.
        try (DatagramSocket taken = new DatagramSocket(15046)) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            TestSupport.waitFor(5000, () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        }
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Address already in use", title.getText().toString());
    }
}
