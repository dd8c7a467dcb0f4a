/*
 * Stand-in for the computer-side program, which is not part of this project: it plays the computer
 * on the wire that the app speaks. It announces itself to the phone
 * over UDP, answers the password check and prints the code of every key the phone sends.
 *
 *   java stubs/ComputerServer.java NAME [PASSWORD [ADDRESS]]
 *
 * ADDRESS is where the announcements go, 127.0.0.1 by default (an emulator or phone on loopback).
 */
package stubs;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ComputerServer {
    static final int PHONE_PORT = 15046;
    static final int SERVER_PORT = 15047;

    private final byte[] announcement;
    private final String hash;
    private final InetAddress announceTo;
    private final PrintStream out;
    private DatagramSocket socket;
    private volatile boolean running;

    /** password "" means none; each received key code is printed to out, one line each. */
    public ComputerServer(String name, String password, InetAddress announceTo, PrintStream out) {
        hash = password.isEmpty() ? "" : md5(password);
        this.announceTo = announceTo;
        this.out = out;
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        announcement = ByteBuffer.allocate(7 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 'N').put((byte) 'K').put((byte) (hash.isEmpty() ? 'U' : 'S'))
                .putInt(nameBytes.length).put(nameBytes).array();
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java stubs/ComputerServer.java NAME [PASSWORD [ADDRESS]]");
            System.exit(2);
        }
        String password = args.length > 1 ? args[1] : "";
        InetAddress address = InetAddress.getByName(args.length > 2 ? args[2] : "127.0.0.1");
        new ComputerServer(args[0], password, address, System.out).start();
    }

    public void start() throws SocketException {
        socket = new DatagramSocket(SERVER_PORT);
        running = true;
        new Thread(this::announce).start();
        new Thread(this::listen).start();
    }

    public void stop() {
        running = false;
        socket.close();
    }

    private void announce() {
        try {
            while (running) {
                socket.send(new DatagramPacket(announcement, announcement.length, announceTo, PHONE_PORT));
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException e) {
            // stopped
        }
    }

    private void listen() {
        byte[] buffer = new byte[1024];
        try {
            while (running) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (message.startsWith("CHECK")) {
                    byte[] answer = (message.substring(5).equals(hash) ? "NKO" : "NKN").getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(answer, answer.length, packet.getAddress(), PHONE_PORT));
                }
                for (String line : message.split("\n")) {
                    int colon = line.indexOf(':');
                    if (line.startsWith("KEY") && colon > 0 && line.substring(3, colon).equals(hash)) {
                        out.println(line.substring(colon + 1));
                    }
                }
            }
        } catch (IOException e) {
            // stopped
        }
    }

    /** The upper-case hex MD5 that the app sends in place of the password. */
    static String md5(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
