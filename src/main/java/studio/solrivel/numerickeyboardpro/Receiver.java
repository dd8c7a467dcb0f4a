/*
 * Listens for UDP datagrams on Const.MY_PORT on a background thread and keeps a list of computers
 * that announce themselves, while a timer drops any computer that has been silent for more than
 * 2.5 seconds. 'U' packets announce a computer without a password and 'S' packets one with a
 * password; both add or refresh list entries and notify the ComputersUpdateListener. 'O' and 'N'
 * packets report a yes or no answer to the CheckResponseListener. Both listeners are called
 * directly from worker threads, so set them before start(). stop() ends both threads: it cancels
 * the timer and closes the socket so the waiting receive fails and the loop exits.
 */
package studio.solrivel.numerickeyboardpro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import studio.solrivel.numerickeyboardpro.utils.Const;

public class Receiver {
    private Context context;
    private ComputersUpdateListener computersUpdateListener;
    private CheckResponseListener checkResponseListener;

    /**
     * Shared by the timer thread and the receiving thread; every read or change happens while
     * synchronized on this list, and listeners are handed this same instance.
     */
    private ArrayList<Computer> computers;
    private Thread thread;
    /**
     * Volatile because stop() reads it from another thread; a fresh socket is bound for each
     * datagram.
     */
    private volatile DatagramSocket socket;
    /**
     * Set by stop() and checked by the receiving thread after it binds each new socket.
     */
    private volatile boolean stopped;
    private Timer timer;

    public final static String DISCONNECT_BROADCAST = "disconnect_broadcast";

    public Receiver(Context context) {
        this.context = context;
        computers = new ArrayList<>();

        timer = new Timer();
        // Runs at once and then every 500 ms on the timer's own thread until stop() cancels it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The receiving thread changes the list too, so both hold its lock while using it
                synchronized (computers) {
                    // At most one stale entry is removed per tick, so several silent computers
                    // drop out one every 500 ms. Example: an entry last updated at 10000 ms is
                    // stale from 12501 ms on.
                    int toRemove = -1;
                    for (Computer computer : computers){
                        if(System.currentTimeMillis() - computer.getLastUpdate() > 2500){
                            toRemove = computers.indexOf(computer);
                        }
                    }
                    if(toRemove != -1){
                        // Tells receivers of DISCONNECT_BROADCAST which address went away, before
                        // the entry is removed and the listener gets the shorter list.
                        Intent intent = new Intent(DISCONNECT_BROADCAST);
                        intent.putExtra("ip", computers.get(toRemove).getInetAddress());
                        context.sendBroadcast(intent);
                        computers.remove(computers.get(toRemove));
                        computersUpdateListener.onComputerListUpdate(computers);
                    }
                }
            }
        }, 0, 500);

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass binds a new socket, waits for one datagram and closes the socket. Any
                // IOException ends the loop, including the one thrown when stop() closes the
                // socket during receive.
                while (true) {
                    try {
                        // Datagrams longer than 100 bytes are cut to the size of this buffer.
                        byte[] msg = new byte[100];
                        DatagramPacket packet = new DatagramPacket(msg, msg.length);
                        socket = new DatagramSocket(Const.MY_PORT);
                        // stop() may have run before this socket was bound, and could not close it
                        if (stopped) {
                            socket.close();
                            break;
                        }
                        socket.receive(packet);
                        socket.close();
                        // The stream covers the whole 100-byte buffer, not just the received
                        // length, so available() counts up to the buffer's end.
                        ByteArrayInputStream stream = new ByteArrayInputStream(packet.getData());
                        byte[] header = new byte[3];
                        stream.read(header, 0, 3);
                        // Packets start with "NK" followed by a message type byte
                        if ((header[0] == (byte) 'N' && header[1] == (byte) 'K')) {
                            switch (header[2]) {
                                case 'U':
                                    byte[] nameLengthBytes = new byte[4];
                                    stream.read(nameLengthBytes, 0, 4);
                                    // The name length is a 4-byte little-endian int right after
                                    // the header; the bytes 05 00 00 00 give 5.
                                    int nameLength = ByteBuffer.wrap(nameLengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
                                    // Rejects lengths that are negative or run past the buffer.
                                    // After the 3 header bytes and 4 length bytes, 93 bytes
                                    // remain, so a length of at most 93 is accepted.
                                    if (nameLength < 0 || nameLength > stream.available()) {
                                        break;
                                    }
                                    byte[] nameBytes = new byte[nameLength];
                                    stream.read(nameBytes, 0, nameLength);
                                    // The name is decoded with the platform default charset, and
                                    // the password flag is false for 'U'.
                                    Computer temp = new Computer(new String(nameBytes), packet.getAddress(), null, false);
                                    synchronized (computers) {
                                        boolean nameFound = false;
                                        for (Computer localTemp : computers) {
                                            // An entry matches only when both its name and its
                                            // address equal the packet's, so the same name from
                                            // two addresses gives two entries. A match refreshes
                                            // its timestamp and password flag instead of adding a
                                            // duplicate.
                                            if (localTemp.getName().equals(temp.getName()) && localTemp.getInetAddress().equals(temp.getInetAddress())) {
                                                localTemp.setPassword(false);
                                                localTemp.setLastUpdate(System.currentTimeMillis());
                                                nameFound = true;
                                            }
                                        }
                                        if (!nameFound) {
                                            computers.add(temp);
                                        }
                                        // Called on this receiving thread while the list lock is
                                        // held, even when only a timestamp changed.
                                        computersUpdateListener.onComputerListUpdate(computers);
                                    }
                                    break;
                                // Same as 'U', except that the computer is marked as needing a
                                // password.
                                case 'S':
                                    byte[] nameLengthBytes2 = new byte[4];
                                    stream.read(nameLengthBytes2, 0, 4);
                                    int nameLength2 = ByteBuffer.wrap(nameLengthBytes2).order(ByteOrder.LITTLE_ENDIAN).getInt();
                                    if (nameLength2 < 0 || nameLength2 > stream.available()) {
                                        break;
                                    }
                                    byte[] nameBytes2 = new byte[nameLength2];
                                    stream.read(nameBytes2, 0, nameLength2);
                                    Computer temp2 = new Computer(new String(nameBytes2), packet.getAddress(), null, true);
                                    synchronized (computers) {
                                        boolean nameFound2 = false;
                                        for (Computer localTemp : computers) {
                                            if (localTemp.getName().equals(temp2.getName()) && localTemp.getInetAddress().equals(temp2.getInetAddress())) {
                                                localTemp.setPassword(true);
                                                localTemp.setLastUpdate(System.currentTimeMillis());
                                                nameFound2 = true;
                                            }
                                        }
                                        if (!nameFound2) {
                                            computers.add(temp2);
                                        }
                                        computersUpdateListener.onComputerListUpdate(computers);
                                    }
                                    break;
                                case 'O':
                                    // 'O' and 'N' carry no payload; they report a positive or a
                                    // negative answer on this thread.
                                    checkResponseListener.onCheckResponse(true);
                                    break;
                                case 'N':
                                    checkResponseListener.onCheckResponse(false);
                                    break;
                            }
                        }
                    } catch (IOException e) {
                        // A bind failure means another socket already holds the port. The alert
                        // must be shown on the UI thread, and reaching it requires context to be
                        // an AppCompatActivity.
                        if (e instanceof BindException) {
                            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSocketAlert();
                                }
                            });
                        }
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
    }

    /**
     * A Thread can be started only once, so a second call throws IllegalThreadStateException.
     */
    public void start() {
        thread.start();
    }

    public void stop() {
        // The flag is set before the close, so a socket bound after this point is closed by the
        // receiving thread itself.
        stopped = true;
        if (socket != null)
            socket.close();
        // Cancelling stops future timer runs, and purge drops the cancelled task from the timer's
        // queue.
        timer.cancel();
        timer.purge();
    }

    public void setComputersUpdateListener(ComputersUpdateListener computersUpdateListener) {
        this.computersUpdateListener = computersUpdateListener;
    }

    public void setCheckResponseListener(CheckResponseListener checkResponseListener) {
        this.checkResponseListener = checkResponseListener;
    }

    private void showSocketAlert() {
        AlertDialog.Builder builder;
        // The Material alert theme exists only from Lollipop on; older versions use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("Address already in use")
                .setMessage("In order for this app to work properly, you have to uninstall free version of app.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // The button only dismisses the dialog, which AlertDialog does after any
                    // button click.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(R.drawable.ic_warning_black_24dp)
                .show();
    }

    /**
     * Called from the timer thread or the receiving thread, not the UI thread, with the shared
     * list while its lock is held.
     */
    public interface ComputersUpdateListener {
        void onComputerListUpdate(ArrayList<Computer> computers);
    }

    /**
     * Called on the receiving thread: true for an 'O' packet, false for 'N'.
     */
    public interface CheckResponseListener {
        void onCheckResponse(boolean isOk);
    }

}
