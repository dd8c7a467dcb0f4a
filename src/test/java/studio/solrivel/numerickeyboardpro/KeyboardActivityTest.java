/*
 * Tests the keypad screen by starting it with the same extras the main screen passes, and listens
 * for its UDP lines on a loopback socket. startKeyboard with wifi true passes the loopback address
 * and password "PW"; with false it opens the preview. received reads one datagram or gives null
 * after the one-second timeout. Preferences are changed before a keyboard starts because onCreate
 * reads them only then.
 */
package studio.solrivel.numerickeyboardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import studio.solrivel.numerickeyboardpro.utils.KeyCode;
import studio.solrivel.numerickeyboardpro.utils.Prefs;

/** The keypad, started with the extras MainActivity gives, sends keys over Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardActivityTest {
    private DatagramSocket computer;
    private KeyboardActivity keyboard;

    @Before
    public void setUp() throws Exception {
        // The computer receives only if this port matches the port the keyboard sends to.
        computer = new DatagramSocket(15047, InetAddress.getLoopbackAddress());
        // The timeout is what lets received return null instead of blocking forever.
        computer.setSoTimeout(1000);
    }

    @After
    public void tearDown() {
        computer.close();
    }

    private KeyboardActivity startKeyboard(boolean wifi) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyboardActivity.class);
        if (wifi) {
            intent.putExtra("pc_id_address", InetAddress.getLoopbackAddress());
            intent.putExtra("password", "PW");
        }
        // setup drives the activity through creation, start and resume, so onCreate has styled and
        // labeled the keys.
        keyboard = Robolectric.buildActivity(KeyboardActivity.class, intent).setup().get();
        return keyboard;
    }

    private Button key(String value) {
        return keyboard.findViewById(R.id.keypad).findViewWithTag(value);
    }

    /** The next line the computer receives, or null when none comes within a second. */
    private String received() throws Exception {
        // A 100-byte buffer holds any key line used here; a longer datagram would be cut off.
        DatagramPacket packet = new DatagramPacket(new byte[100], 100);
        try {
            computer.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        // getLength keeps the unused rest of the buffer out of the string.
        return new String(packet.getData(), 0, packet.getLength());
    }

    @Test
    public void pressSendsTheKeyWithThePassword() throws Exception {
        startKeyboard(true);
        assertEquals("7", key("5").getText().toString());
        TestSupport.press(key("5"));
        assertEquals("KEYPW:NUMPAD7\n", received());
        // Without the comma setting the decimal key keeps tag 15 and shows ".".
        assertEquals(".", key("15").getText().toString());
    }

    @Test
    public void numLockSwitchesToAlternateKeys() throws Exception {
        startKeyboard(true);
        TestSupport.press(key("1"));
        assertEquals("KEYPW:NUMLOCK\n", received());
        // After Num Lock the same key 7 switches to its alternate name, Home.
        assertEquals("Home", key("5").getText().toString());
        // The next datagram must be HOME, so key 9 with Num Lock off has to send nothing.
        TestSupport.press(key("9"));
        TestSupport.press(key("5"));
        assertEquals("KEYPW:HOME\n", received());
        TestSupport.press(key("1"));
        assertEquals("KEYPW:NUMLOCK\n", received());
        assertEquals("7", key("5").getText().toString());
    }

    @Test
    public void commaSettingReplacesTheDecimalKey() throws Exception {
        // The setting is saved before the keyboard starts because onCreate reads it only once.
        Prefs.setSeparatorType(RuntimeEnvironment.getApplication(), KeyCode.COMMA);
        startKeyboard(true);
        // The decimal key was retagged to 21, so no view is found by tag 15.
        assertNull(key("15"));
        assertEquals(",", key("21").getText().toString());
        TestSupport.press(key("21"));
        assertEquals("KEYPW:OEM_COMMA\n", received());
    }

    @Test
    public void withoutPressAfterTouchKeyIsSentOnRelease() throws Exception {
        Prefs.setPressAfterTouch(RuntimeEnvironment.getApplication(), false);
        startKeyboard(true);
        TestSupport.touch(key("17"), MotionEvent.ACTION_DOWN);
        // Nothing arrives within the one-second timeout while the finger is still down.
        assertNull(received());
        TestSupport.touch(key("17"), MotionEvent.ACTION_UP);
        assertEquals("KEYPW:RETURN\n", received());
    }

    @Test
    public void hapticFeedbackOnlyWhileOn() {
        startKeyboard(false);
        TestSupport.touch(key("2"), MotionEvent.ACTION_DOWN);
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(key("2")).lastHapticFeedbackPerformed());

        // The preferences belong to the whole application, so the old activity works as the
        // context. The next startKeyboard replaces the keyboard field, and key() then searches the
        // new screen.
        Prefs.setHapticFeedback(keyboard, false);
        startKeyboard(false);
        TestSupport.touch(key("2"), MotionEvent.ACTION_DOWN);
        assertFalse(shadowOf(key("2")).lastHapticFeedbackPerformed() == HapticFeedbackConstants.KEYBOARD_TAP);
    }

    @Test
    public void settingsStyleTheKeys() {
        startKeyboard(false);
        // With the default preferences the keys use the drawable background and top-start
        // alignment.
        assertEquals(R.drawable.button_black, shadowOf(key("3").getBackground()).getCreatedFromResId());
        assertEquals(Gravity.TOP | Gravity.START, key("3").getGravity());

        // Theme 1 divided by 2 is 0, so the keys get a plain black color instead of the drawable.
        Prefs.setTheme(keyboard, 1);
        Prefs.setTextSize(keyboard, 4);
        Prefs.setAlignLetterUp(keyboard, false);
        startKeyboard(false);
        assertEquals(Color.BLACK, ((ColorDrawable) key("3").getBackground()).getColor());
        assertEquals(Color.WHITE, key("3").getCurrentTextColor());
        // The text size setting of 4 gives 18 + 2 * 4 = 26 sp; getTextSize returns pixels, so the
        // expected value is scaled by scaledDensity.
        assertEquals(26 * keyboard.getResources().getDisplayMetrics().scaledDensity, key("3").getTextSize(), 0.01);
        assertEquals(Gravity.CENTER, key("3").getGravity());
    }

    @Test
    public void previewSendsNothing() throws Exception {
        startKeyboard(false);
        TestSupport.press(key("5"));
        assertNull(received());
    }

    @Test
    public void disconnectOfTheConnectedComputerClosesTheKeyboard() throws Exception {
        startKeyboard(true);
        // A disconnect naming a different address must leave this keyboard open.
        Intent other = new Intent(Receiver.DISCONNECT_BROADCAST).putExtra("ip", InetAddress.getByName("127.0.0.2"));
        keyboard.sendBroadcast(other);
        // Idling the main looper delivers the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(keyboard.isFinishing());

        keyboard.sendBroadcast(new Intent(Receiver.DISCONNECT_BROADCAST).putExtra("ip", InetAddress.getLoopbackAddress()));
        TestSupport.waitFor(1000, () -> keyboard.isFinishing());
        assertTrue(keyboard.isFinishing());
    }
}
