package app.state;

/** Viewer environment names and their int codes: 1 is staging, 2 is production. */
public final class AppState {
    private AppState() {
    }

    public static String defaultEnvironment() {
        return "production";
    }

    public static int environmentFor(String name) {
        return name.equalsIgnoreCase("stage") || name.equalsIgnoreCase("staging") ? 1 : 2;
    }
}
