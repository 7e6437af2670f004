package licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicensingRulesTest {

    /** Reverses the text behind "salt:"; a value stored under another salt fails validation. */
    private static final Obfuscator REVERSING = new Obfuscator() {
        public String encrypt(String original, String salt) {
            return salt + ":" + new StringBuilder(original).reverse();
        }

        public String decrypt(String encrypted, String salt) throws ValidationException {
            if (!encrypted.startsWith(salt + ":")) throw new ValidationException("bad salt");
            return new StringBuilder(encrypted.substring(salt.length() + 1)).reverse().toString();
        }
    };

    /**
     * The query is wrapped in a URI so parseQuery sees it as the query part, and results land in
     * the map passed in.
     */
    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        QueryParser.parseQuery(URI.create("http://h/p?" + query), map);
        return map;
    }

    @Test
    public void queryRepeatedKeyKeepsLastDecodedValue() {
        Map<String, String> q = parse("a=1&b=x%3Dy&a=2");
        // A repeated key keeps its last value, and %3D decodes to =.
        assertEquals("2", q.get("a"));
        assertEquals("x=y", q.get("b"));
    }

    @Test
    public void queryKeyWithoutValueMapsToNull() {
        Map<String, String> q = parse("a&b=");
        assertTrue(q.containsKey("a") && q.containsKey("b"));
        // A key with no = and a key with an empty value both map to null, yet both keys are
        // present.
        assertNull(q.get("a"));
        assertNull(q.get("b"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void queryMalformedPairIsRefused() {
        // A pair with two = signs is refused with IllegalArgumentException.
        parse("a=b=c");
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("obfuscated", Context.MODE_PRIVATE);
    }

    @Test
    public void obfuscatedValueRoundTripsThroughCommit() {
        PreferenceObfuscator writer = new PreferenceObfuscator(prefs(), REVERSING);
        writer.putString("lastResponse", "256");
        // putString writes nothing until commit; afterwards the stored text differs from 256, and
        // a new reader on the same file gets 256 back.
        assertNull(prefs().getString("lastResponse", null));
        writer.commit();
        assertNotEquals("256", prefs().getString("lastResponse", null));
        assertEquals("256", new PreferenceObfuscator(prefs(), REVERSING).getString("lastResponse", "0"));
    }

    @Test
    public void unreadableValueGivesDefault() {
        prefs().edit().putString("validityTimestamp", "other:1").commit();
        PreferenceObfuscator reader = new PreferenceObfuscator(prefs(), REVERSING);
        // The stored value carries salt other, so decrypt throws and the default comes back, as it
        // does for a key never stored.
        assertEquals("0", reader.getString("validityTimestamp", "0"));
        assertEquals("d", reader.getString("neverStored", "d"));
    }
}
