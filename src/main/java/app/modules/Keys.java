package app.modules;

/** An instance of one of the app's dependency modules; the component keeps one per module. */
public final class Keys {
}
