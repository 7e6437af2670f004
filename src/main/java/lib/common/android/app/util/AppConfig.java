/*
 * A lazily built singleton holds the compiled-in flag bits and answers whether a given bit is set.
 * BUILD_FLAGS is 0, so hasFlag returns false for every argument in this build.
 */
package lib.common.android.app.util;

/**
 * Flags of the build's configuration, fixed when the app is built. The plain store build sets
 * none. 0x10 marks the variant with its own ad unit and update channel ("_bb"); 32 opens other
 * apps' store pages as web links.
 */
public class AppConfig {

    /**
     * This build's flags.
     */
    private static final int BUILD_FLAGS = 0;

    private static AppConfig instance;

    private final int flags;

    private AppConfig(int flags) {
        this.flags = flags;
    }

    /**
     * synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig(BUILD_FLAGS);
        return instance;
    }

    /**
     * True when any bit of flag is set.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
