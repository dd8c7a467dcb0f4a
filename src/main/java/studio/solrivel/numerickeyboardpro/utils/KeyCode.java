/*
 * Maps numbered keypad buttons to display labels and key code strings, with two label/code pairs
 * per button. getName and getCode use the first pair when useDefault is true and the second pair
 * otherwise, so button 5 gives "7"/"NUMPAD7" or "Home"/"HOME". getName(String) goes the other way,
 * from a code back to its label.
 */
package studio.solrivel.numerickeyboardpro.utils;

public enum KeyCode {

    B1(1, "Num Lock",   "NUMLOCK",  "Num Lock",     "NUMLOCK"),
    B2(2, "/",          "DIVIDE",   "/",            "DIVIDE"),
    B3(3, "*",          "MULTIPLY", "*",            "MULTIPLY"),
    B4(4, "-",          "SUBTRACT", "-",            "SUBTRACT"),
    B5(5, "7",          "NUMPAD7",  "Home",         "HOME"),
    B6(6, "8",          "NUMPAD8",  "\u2191",       "UP"),
    B7(7, "9",          "NUMPAD9",  "PgUp",         "PRIOR"),
    B8(8, "4",          "NUMPAD4",  "\u2190",       "LEFT"),
    B9(9, "5",          "NUMPAD5",  "",             ""),
    B10(10,"6",         "NUMPAD6",  "\u2192",       "RIGHT"),
    B11(11,"1",         "NUMPAD1",  "End",          "END"),
    B12(12,"2",         "NUMPAD2",  "\u2193",       "DOWN"),
    B13(13,"3",         "NUMPAD3",  "PgDn",         "NEXT"),
    B14(14,"0",         "NUMPAD0",  "Ins",          "INSERT"),
    B15(15,".",         "DECIMAL",  "Del",          "DELETE"),
    B16(16,"+",         "ADD",      "+",            "ADD"),
    B17(17,"Enter",     "RETURN",   "Enter",        "RETURN"),
    B18(18,"Backspace", "BACK",     "Backspace",    "BACK"),
    B19(19,"Space",     "SPACE",    "Space",        "SPACE"),
    B20(20,"Tab",       "TAB",      "Tab",          "TAB"),
    B21(21,",",         "OEM_COMMA","Del",          "DELETE");

    /**
     * Separator type values; Prefs.getSeparatorType defaults to POINT.
     */
    public static final int COMMA = 1;
    public static final int POINT = 2;

    private int value;
    private String name1;
    private String name2;
    private String code1;
    private String code2;

    KeyCode(int value, String name1, String code1, String name2, String code2) {
        this.value = value;
        this.name1 = name1;
        this.name2 = name2;
        this.code1 = code1;
        this.code2 = code2;
    }

    /**
     * Buttons are numbered 1 to 21; any other value makes getEnum return null, so this method and
     * getCode throw NullPointerException.
     */
    public static String getName(int value, boolean useDefault) {
        KeyCode k = getEnum(value);
        return useDefault ? k.name1 : k.name2;
    }

    public static String getCode(int value, boolean useDefault) {
        KeyCode k = getEnum(value);
        return useDefault ? k.code1 : k.code2;
    }

    /**
     * Scans in declaration order and checks code1 before code2 for each constant, returning the
     * first match. So "DELETE" yields "Del" from B15, never from B21, and "ADD" yields "+" from
     * B16. A null or unknown code yields an empty string.
     */
    public static String getName(String code) {
        if (code == null) return "";
        for (KeyCode k : values()) {
            if (code.equals(k.code1)) return k.name1;
            else if (code.equals(k.code2)) return k.name2;
        }
        return "";
    }

    private static KeyCode getEnum(int value) {
        for (KeyCode v : values())
            if (value == v.value) return v;
        return null;
    }
}
