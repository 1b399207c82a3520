package app.player;

/** Entry point through which the player's broadcast receivers reach the application component. */
public interface PlayerInjector {
}
