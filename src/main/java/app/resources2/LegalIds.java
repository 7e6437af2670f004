/*
 * Holds two int ids, eula and privacy, both assigned in the static block.
 */
package app.resources2;

public final class LegalIds {
    public static final int eula;
    public static final int privacy;

    static {
        eula = 2131689472;
        privacy = 2131689474;
    }
}
