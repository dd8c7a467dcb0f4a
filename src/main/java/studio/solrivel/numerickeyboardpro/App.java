/*
 * Holds the app's single Bluetooth link to a computer. The default adapter, the RFCOMM socket and
 * its output stream are kept in application-wide fields. connectToComputer opens the socket on a
 * new thread and reports success or failure through BluetoothConnectionListener.
 * sendBluetoothMessage writes text to that socket's stream, and closeBluetoothSocket ends it. Both
 * return at once when no connected socket exists.
 */
package studio.solrivel.numerickeyboardpro;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class App extends Application {
    private static final String TAG = App.class.getSimpleName();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket bluetoothSocket;
    private OutputStream outputStream;
    /**
     * Service record UUID that the RFCOMM socket looks up on the computer when it connects; the
     * computer's side must advertise the same value.
     */
    UUID myUuid = UUID.fromString("d5bc87ee-c817-11e8-a8d5-f2801f1b9fd1");

    public App() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public Set<BluetoothDevice> getPairedDevices() {
        return mBluetoothAdapter.getBondedDevices();
    }

    /**
     * connect() blocks, so the work runs on a new thread, and both listener callbacks are called
     * on that thread rather than the UI thread. Each call replaces the shared socket and stream
     * fields.
     */
    public void connectToComputer(final String macAddress, final BluetoothConnectionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothDevice bluetoothDevice = getBluetoothAdapter().getRemoteDevice(macAddress);
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(myUuid);
                    bluetoothSocket.connect();
                    outputStream = bluetoothSocket.getOutputStream();
                    listener.onBluetoothDeviceConnected(macAddress);
                    Log.d(TAG, "connected to computer");
                } catch (IOException e) {
                    // On failure the half-made socket is closed before the listener is told, so
                    // isConnected() stays false and later sends are skipped.
                    if (bluetoothSocket != null) {
                        try {
                            bluetoothSocket.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                    listener.onBluetoothDeviceConnectionFail(macAddress);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void closeBluetoothSocket() {
        if (bluetoothSocket == null || !bluetoothSocket.isConnected()) {
            return;
        }
        try {
            bluetoothSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendBluetoothMessage(String message) {
        if (bluetoothSocket == null || !bluetoothSocket.isConnected()) {
            return;
        }
        try {
            // Bytes use the platform default charset, and no line ending or length prefix is
            // added.
            outputStream.write(message.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "message sent" + message);
    }

    public interface BluetoothConnectionListener {
        void onBluetoothDeviceConnected(String macAddress);

        void onBluetoothDeviceConnectionFail(String macAddress);
    }
}
