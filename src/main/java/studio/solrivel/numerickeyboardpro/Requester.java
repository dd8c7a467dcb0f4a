package studio.solrivel.numerickeyboardpro;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Opens a TCP connection and sends length-prefixed strings over it.
 */
public class Requester {
    Socket requestSocket;           //socket connect to the server
    volatile OutputStream out;         //stream write to the socket, set by run()'s thread
    ObjectInputStream in;          //stream read from the socket
    String message;                //message send to the server
    public final static String TAG = Requester.class.getSimpleName();

    Requester() {
    }

    /**
     * Returns before the connection exists. out is set only once the socket has connected on the
     * background thread.
     */
    void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //create a socket to connect to the server
                    Log.i(TAG, "Connected to localhost in port 2004: " + InetAddress.getByName("10.11.7.117").getHostName());
                    // Connects to a fixed host on port 1563.
                    requestSocket = new Socket(InetAddress.getByName("192.168.43.193"), 1563);
                    System.out.println("Connected to localhost in port 2004");
                    Log.i(TAG, "Connected to localhost in port 2004: ");

                    //initialize outputStream
                    out = requestSocket.getOutputStream();
                    out.flush();
                } catch (UnknownHostException unknownHost) {
                    Log.i(TAG, "run: ahoj");
                    System.err.println("You are trying to connect to an unknown host!");
                } catch (IOException ioException) {
                    Log.i(TAG, "run: ahoj2");
                    ioException.printStackTrace();
                }
            }
        }).start();
    }

    //send a message to the output stream
    void sendMessage(String msg) {
        // Nothing to write to before run() has connected, or when it could not
        if (out == null) {
            return;
        }
        try {
            // getBytes uses the platform default charset, so the length counts bytes, not
            // characters.
            byte[] data = msg.getBytes();

            int length = data.length;
            byte bytes[] = new byte[4];
            // 4-byte little-endian length prefix. For example, 300 becomes 2C 01 00 00.
            bytes[0] = (byte) (length & 0xFF);
            bytes[1] = (byte) ((length >> 8) & 0xFF);
            bytes[2] = (byte) ((length >> 16) & 0xFF);
            bytes[3] = (byte) ((length >> 24) & 0xFF);

            // The prefix goes out before the payload, and both are flushed together.
            out.write(bytes);
            out.write(data);
            out.flush();
            System.out.println("client>" + msg);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }
}
