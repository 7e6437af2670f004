/*
 * A checked exception that carries only a message.
 */
package licensing;

public class LicenseException extends Exception {
    public LicenseException(String string) {
        super(string);
    }
}
