/*
 * Holds only constant lookup tables and no code. The fields are final, but the arrays are shared
 * by reference, so their elements can still be written. Several tables come in equal-length
 * groups: codes and countryNames have four entries each, menuTitles and menuIds have nine, and
 * sectionNames and urls have six.
 */
package app;

public final class CheatCode
{
    public static final String[] codes = new String[]
    {
        "1615",
        "4850",
        "1340",
        "8615"
    };

    public static final String[] countryNames = new String[] {
        "\u0420\u043e\u0441\u0441\u0438\u044f",
        "\u0423\u043a\u0440\u0430\u0438\u043d\u0430",
        "\u041a\u0430\u0437\u0430\u0445\u0441\u0442\u0430\u043d",
        "\u0410\u0437\u0435\u0440\u0431\u0430\u0439\u0434\u0436\u0430\u043d"
    };

    public static final String[] domains = new String[] {"alpha.example",
        "bravo.example", "portal", "charlie.example", "delta.example", "echo.example",
        "wap.foxtrot.example", "m.bravo.example"};

    public static final String[] menuTitles = new String[]
    {
        "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c",
        "SPY-\u041f\u0440\u0438\u043a\u043e\u043b\u044b",
        "SPY-\u041b\u044e\u0431\u0438\u043c\u044b\u043c",
        "SPY-\u042d\u0440\u043e\u0442\u0438\u043a\u0430",
        "SPY-\u041a\u0438\u043d\u043e",
        "SPY-\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u044f",
        "SPY-\u0411\u0435\u0441\u043f\u0440\u0435\u0434\u0435\u043b",
        "SPY-\u041d\u043e\u0432\u044b\u0439 \u0433\u043e\u0434",
        "\u0415\u0449\u0451 \u0431\u043e\u043b\u044c\u0448\u0435..."
    };

    /**
     * There are nine ids, the same count as menuTitles. The first and last ids are negative and
     * the rest are positive.
     */
    public static final int[] menuIds = new int[] {
        -3,
        2,
        3,
        4,
        1,
        5,
        7,
        8,
        -2
    };

    public static final String[] ageLimits = new String[] {"24"};

    public static final String[] sectionNames = new String[] {
        "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
        "\u0424\u043e\u0440\u0443\u043c",
        "\u0427\u0430\u0442",
        "Portal-\u0424\u043e\u0442\u043e",
        "SE-Box",
        "\u0417\u043c\u0435\u0439\u043a\u0430"
    };

    /**
     * The last entry is a bare "@" rather than a URL like the first five.
     */
    public static final String[] urls = new String[] {
        "http://portal.example/mod/art.php",
        "http://portal.example/forum/index.php",
        "http://portal.example/chat/index.php",
        "http://portal.example/foto/index.php",
        "http://portal.example/box/index.php",
        "@"
    };

    /**
     * Twelve zero-or-one flags, laid out in rows of four.
     */
    public static final int[] sequence = new int[] {
        0, 1, 0, 0,
        1, 1, 0, 0,
        0, 1, 1, 1
    };

    /**
     * Taken from sequence when the class initializes, so it follows any change to that table.
     */
    public static final int sequenceLength = sequence.length;

    /**
     * Forty-two values whose meaning comes only from their position, so inserting or removing one
     * shifts every later index.
     */
    public static final int[] layout = new int[] {
        31, 80, 31, 1, 0, 17, 2, 5, 10, 9,
        5, 2, 10, 10, 2, 2, 15, 33, 46, 62,
        63, 6, 1, 0, 27, 3, 12, 3, 98, 3,
        3, 1787928, 1477910, 3, 7, 32, 7, 7, 16, 11,
        -1, -3
    };

    /**
     * Two RGB values alternating over six slots.
     */
    public static final int[] colors = new int[]
    {
        0xFEFEFE,
        0xBB8,
        0xFEFEFE,
        0xBB8,
        0xFEFEFE,
        0xBB8
    };
}
