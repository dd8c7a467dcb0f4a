/*
 * Fixed port numbers, one for this device and one for the server.
 */
package studio.solrivel.numerickeyboardpro.utils;

public class Const {

    public static final int MY_PORT = 15046;
    public static final int SERVER_PORT = 15047;


}
