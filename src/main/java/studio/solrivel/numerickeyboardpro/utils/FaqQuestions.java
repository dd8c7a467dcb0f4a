/*
 * Holds the FAQ question and answer texts as enum constants, each tagged with an int value.
 * getAllQuestions returns the questions in declaration order. Each constant's value equals its
 * position (Q0 is 0 through Q7 is 7), so an index taken from that list can be passed straight to
 * getQuestion or getAnswer. Those two look the entry up through getEnum.
 */
package studio.solrivel.numerickeyboardpro.utils;

import java.util.ArrayList;

public enum FaqQuestions {

    Q0(0, "Can not connect to computer?", "Please check by the following steps:\n\n" +
            "1. Make sure that the NumKey server program is running rightly on your computer.\n" +
            "2. Your computer's Firewall, or any other Anti-virus software is not blocking the NumKey server.\n" +
            "3. The Wi-Fi of your mobile device is turned on.\n" +
            "4. Your mobile device and computer are connected to the same Wi-Fi (or personal hotspot).\n" +
            "5. Some routers' settings may affect connection. In this case, try turn off and reconnect the Wi-Fi on your mobile device.\n" +
            "6. The ultimate solution to all - reboot your mobile device and router."),

    Q1(1, "Bluetooth connection no working?", "Please check by the following steps:\n\n" +
            "1. Turn on bluetooth on your mobile and PC.\n" +
            "2. Pair devices (only paired devices will be shown).\n" +
            "3. Make sure that the NumKey server program of version 2.0 or higher is running rightly on your computer.\n"),

    Q2(2, "How to disconnect with computer?", "Click the \"Back\" button when you are on keyboard screen."),

    Q3(3, "Antivirus software detects virus?", "Our server program requires certain computer privileges in order to communicate with the mobile app. Some antivirus may mistake it as a virus. If your program is downloaded from the official channels, we can guarantee that the program has no virus."),

    Q4(4, "How to protect my computer from being connected by other people?", "Open NumKey Server app and set password."),

    Q5(5, "Can I use NumKey without internet?", "Yes. Just set up a Wi-Fi hotspot on your mobile device and connect with your computer."),

    Q6(6, "Can I use NumKey without Wi-Fi?", "Yes, you can use bluetooth, but only with Windows PC."),

    /**
     * The port numbers in this answer are plain text and will not follow Const.MY_PORT or
     * Const.SERVER_PORT if those change.
     */
    Q7(7, "What communication ports does NumKey use?", "UDP ports 15046 and 15047.");


    /**
     * Lookup key for getEnum; it must stay equal to the constant's position so that indexes from
     * getAllQuestions still match the right entry.
     */
    private int value;
    private String question;
    private String answer;

    FaqQuestions(int value, String question, String answer) {
        this.value = value;
        this.question = question;
        this.answer = answer;
    }

    /**
     * For an int with no matching constant, getEnum returns null, so this method and getAnswer
     * throw NullPointerException rather than returning null.
     */
    public static String getQuestion(int value) {
        return getEnum(value).question;
    }

    public static String getAnswer(int value) {
        return getEnum(value).answer;
    }

    public static ArrayList<String> getAllQuestions() {
        ArrayList<String> list = new ArrayList<>();
        for (FaqQuestions item : FaqQuestions.values()) {
            list.add(item.question);
        }
        return list;
    }

    /**
     * Linear scan over the eight constants; returns null when no value matches.
     */
    private static FaqQuestions getEnum(int value) {
        for (FaqQuestions v : values())
            if (value == v.value) return v;
        return null;
    }

}
