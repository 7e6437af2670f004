package licensing;

import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceObfuscator {
    private final SharedPreferences prefs;
    private final Obfuscator obfuscator;
    /**
     * Created lazily by putString and cleared by commit, so null means there are no pending
     * writes.
     */
    private SharedPreferences.Editor editor;

    /**
     * Cria uma instância de PreferenceObfuscator com a referência para o arquivo de SharedPreferences e o Obfuscator.
     *
     * @param prefs The SharedPreferences para ser supervisionado
     * @param obfuscator O Obfuscator usado para cifrar e decifrar os valores
     */
    public PreferenceObfuscator(SharedPreferences prefs, Obfuscator obfuscator) {
        this.prefs = prefs;
        this.obfuscator = obfuscator;
        this.editor = null;
    }

    /**
     * Consolida as alterações feitas por esta instância.
     */
    public void commit() {
        if (editor != null) {
            // apply writes in the background. Clearing editor makes the next putString start a new
            // batch.
            editor.apply();
            editor = null;
        }
    }

    /**
     * Recupera o valor da preferência. Se a Preferência nunca foi armazenado, ou não pode ser descriptografada, retorna o default.
     *
     * @return String do valor da preferência.
     */
    public String getString(String key, String defValue) {
        String retValue = defValue;
        String value = prefs.getString(key, null);
        if (value != null) {
            try {
                // The key is passed as the salt, as in putString. A decrypt failure is only
                // logged, and defValue is returned.
                retValue = obfuscator.decrypt(value, key);
            } catch (ValidationException e) {
                Log.w("PreferenceObfuscator", "Validation error while reading preference: " + key);
            }
        }
        return retValue;
    }

    /**
     * Define o valor da preferência que será obfuscado.
     */
    public void putString(String key, String value) {
        if (editor == null) {
            editor = prefs.edit();
        }
        // Uses the same key-as-salt pairing as getString. Nothing is stored until commit is
        // called.
        String obfuscatedValue = obfuscator.encrypt(value, key);
        editor.putString(key, obfuscatedValue);
    }
}
