package app.util;

/** Small checks and joins the preference code shares. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** Environments are passed as ints, 0 standing for none. */
    public static void checkEnumNotNull(int value, String name) {
        // 0 is the only value rejected; any other int passes, whether or not it is a known
        // environment.
        if (value == 0) {
            throw new NullPointerException(name);
        }
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
