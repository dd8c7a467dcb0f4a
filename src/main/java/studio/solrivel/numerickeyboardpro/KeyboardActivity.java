/*
 * Turns touches on a grid of buttons into key codes and sends each one as the line "KEY" +
 * password + ":" + code + "\n". The line goes over the application's Bluetooth connection when a
 * MAC address was passed, and otherwise as a UDP datagram to the passed computer address. onCreate
 * retags and styles every button from the preferences, and updateKeyNames then labels them.
 * onTouch decides when a key fires, onKeyPress maps its tag through KeyCode and flips the shared
 * useDefault flag on Num Lock, and sendKey picks the transport. A disconnect broadcast naming this
 * computer's address closes the screen.
 */
package studio.solrivel.numerickeyboardpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import studio.solrivel.numerickeyboardpro.utils.Const;
import studio.solrivel.numerickeyboardpro.utils.KeyCode;
import studio.solrivel.numerickeyboardpro.utils.Prefs;

/**
 * The numeric keypad. Each key is sent to the computer given by the extras: "pc_id_address" and
 * "password" over Wi-Fi, "mac_address" over Bluetooth. With no extras it is only a preview.
 */
public class KeyboardActivity extends AppCompatActivity implements View.OnTouchListener {
    private InetAddress mAddress;
    /**
     * Defaults to empty, so with no password the line starts "KEY:", as in "KEY:NUMPAD7\n".
     */
    private String mPassword = "";
    /**
     * When non-null, sendKey uses Bluetooth even if an address is also set, and onBackPressed
     * closes the Bluetooth socket.
     */
    private String mMacAddress;
    private GridLayout keypad;
    // Num Lock switches every key between its default and its alternate name and code
    private boolean useDefault = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard);
        Intent intent = getIntent();
        // A missing extra gives null, which leaves Wi-Fi sending off.
        mAddress = (InetAddress) intent.getSerializableExtra("pc_id_address");
        mMacAddress = intent.getStringExtra("mac_address");
        // Keeping "" instead of copying a null matters because string concatenation in sendKey
        // would otherwise insert the text "null".
        if (intent.getStringExtra("password") != null) {
            mPassword = intent.getStringExtra("password");
        }

        keypad = findViewById(R.id.keypad);
        // Every child of the keypad is cast to Button and must carry a numeric string tag, or the
        // cast here or parseInt later throws.
        for (int i = 0; i < keypad.getChildCount(); i++) {
            Button key = (Button) keypad.getChildAt(i);
            // The decimal key is B15 (".") unless the comma separator is chosen, then B21 (",")
            if ("15".equals(key.getTag()) && Prefs.getSeparatorType(this) == KeyCode.COMMA) {
                // Retagging happens before updateKeyNames, so both the label and the sent code
                // come from 21.
                key.setTag("21");
            }
            // Themes 0 and 1 use a flat black key, themes 2 and 3 use the button_black drawable.
            if ((Prefs.getTheme(this) / 2) == 0) {
                key.setBackgroundColor(Color.BLACK);
            } else {
                key.setBackground(ContextCompat.getDrawable(this, R.drawable.button_black));
            }
            key.setTextColor(Color.WHITE);
            // Size in sp: a text-size setting of 4 gives 18 + 2 * 4 = 26.
            key.setTextSize(18 + 2 * Prefs.getTextSize(this));
            key.setGravity(Prefs.getAlignLetterUp(this) ? (Gravity.TOP | Gravity.START) : Gravity.CENTER);
            // A touch listener is used rather than a click listener, so a key can fire on the
            // touch itself.
            key.setOnTouchListener(this);
        }
        updateKeyNames();

        IntentFilter filter = new IntentFilter(Receiver.DISCONNECT_BROADCAST);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(disconnectReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(disconnectReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Wi-Fi opens a new socket per key, so only Bluetooth has a connection to close.
        if (mMacAddress != null) {
            ((App) getApplication()).closeBluetoothSocket();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // With "press after touch" on, a key is sent as soon as it is touched, otherwise when
        // the finger lifts.
        boolean pressAfterTouch = Prefs.getPressAfterTouch(this);
        // getActionMasked strips the pointer-index bits, so the cases match however the action was
        // encoded.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The pressed look is set by hand because returning true below keeps the Button's
                // own touch handling from running.
                view.setPressed(true);
                if (Prefs.getHapticFeedback(this)) {
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                if (pressAfterTouch) {
                    onKeyPress(Integer.parseInt((String) view.getTag()));
                }
                break;
            case MotionEvent.ACTION_UP:
                view.setPressed(false);
                if (!pressAfterTouch) {
                    onKeyPress(Integer.parseInt((String) view.getTag()));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch only clears the highlight, so with send-on-release a cancelled
                // touch sends no key.
                view.setPressed(false);
                break;
        }
        // Consuming ACTION_DOWN is what makes ACTION_UP and ACTION_CANCEL reach this listener.
        return true;
    }

    private void onKeyPress(int value) {
        // An empty code means the key has nothing to send in the current mode. For example, key 9
        // sends nothing while Num Lock is off.
        String code = KeyCode.getCode(value, useDefault);
        if (!code.isEmpty()) {
            sendKey(code);
        }
        // B1 is Num Lock
        if (value == 1) {
            // The flag flips only after sending, so Num Lock's own code is looked up in the old
            // mode; the tests expect NUMLOCK in both directions.
            useDefault = !useDefault;
            updateKeyNames();
        }
    }

    private void updateKeyNames() {
        for (int i = 0; i < keypad.getChildCount(); i++) {
            Button key = (Button) keypad.getChildAt(i);
            key.setText(KeyCode.getName(Integer.parseInt((String) key.getTag()), useDefault));
        }
    }

    private void sendKey(String code) {
        // With password "PW" and code NUMPAD7 this builds "KEYPW:NUMPAD7\n".
        final String message = "KEY" + mPassword + ":" + code + "\n";
        // Neither extra set is the preview case, in which nothing is sent.
        if (mMacAddress != null) {
            ((App) getApplication()).sendBluetoothMessage(message);
        } else if (mAddress != null) {
            // Android does not allow network calls on the main thread, so each key gets its own
            // thread and socket.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DatagramPacket packet = new DatagramPacket(message.getBytes(), message.getBytes().length, mAddress, Const.SERVER_PORT);
                    // try-with-resources closes the socket after the send; a failed send is only
                    // printed and that key is dropped.
                    try (DatagramSocket socket = new DatagramSocket()) {
                        socket.send(packet);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receiver dropped a computer; leave when it is the one this keyboard types on.
            if (mAddress != null && mAddress.equals(intent.getSerializableExtra("ip"))) {
                finish();
            }
        }
    };
}
