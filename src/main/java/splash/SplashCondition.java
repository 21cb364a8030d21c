package splash;

/**
 * Keeps the splash screen on screen while it is enabled.
 */
public interface SplashCondition {

    boolean isEnabled();

}
