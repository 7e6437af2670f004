package licensing;

/*
 * Ofusca ou desofusca strings.
 */
public interface Obfuscator {
    /**
     * decrypt must be given the same salt that encrypt used, and it reports failure with
     * ValidationException.
     */
    String encrypt(String original, String salt);
    String decrypt(String encrypted, String salt) throws ValidationException;
}
