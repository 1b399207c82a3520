package app.error;

/** The viewer page's address for an environment, and the checks and query helpers around it. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** Environments are passed as ints, 0 standing for none. */
    public static void checkEnvironment(int environment, String name) {
        if (environment == 0) {
            // Throws a NullPointerException named after the argument, as a null reference would.
            throw new NullPointerException(name);
        }
    }

    /**
     * The web player page: environment 1 is the numbered staging viewer, anything else
     * production.
     */
    public static String buildViewerUrl(int environment, String stagingNumber) {
        // Only 1 selects staging. stagingNumber is inserted unencoded, and it is ignored for every
        // other environment.
        String host = environment == 1 ? "viewer-stage-" + stagingNumber + ".signage.example" : "viewer.signage.example";
        return "https://" + host + "/Viewer.html?type=webplayer";
    }

    /** Appends name=value to a URL, the value URL-encoded. */
    public static String appendParam(String url, String name, String value) {
        try {
            // Uses "&" once the URL already has a query. A null value makes URLEncoder throw
            // NullPointerException.
            return url + (url.contains("?") ? "&" : "?") + name + "=" + java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this branch is not reached.
            throw new IllegalStateException(e);
        }
    }
}
