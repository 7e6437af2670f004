// Stand-in for the decoder of the hidden strings: by the project's rule on hidden strings it
// decodes nothing. decode hands back the bytes of the text as they are.
package ads;

public class Codec {
    /**
     * Returns the text's bytes unchanged; flags is ignored.
     */
    public static byte[] decode(String str, int flags) {
        // getBytes uses the platform default charset, UTF-8 on Android, so a non-ASCII character
        // gives more than one byte.
        return str.getBytes();
    }
}
