/*
 * Tests feed JSON to Gson and check how UpdateCheck and its nested Announce map the server's keys.
 * One test reads every key. The other shows that absent boxed fields stay null, that Announce's
 * numeric fields default to zero, and that an absent announce object is null.
 */
package it.android.demi.elettronica.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class UpdateCheckTest {

    private static UpdateCheck parse(String s) {
        // Single quotes are swapped for double quotes so that the JSON can be written in Java
        // strings without escapes; any quote inside a value is swapped too.
        return new Gson().fromJson(s.replace('\'', '"'), UpdateCheck.class);
    }

    @Test
    public void readsTheServerKeys() {
        UpdateCheck u = parse("{'version':'2.1','version_int':21,'force_update':true,'force_version_int':20,"
                + "'enable_everycirc':false,'announce':{'id':3,'expiry':1700000000000,'message':'m',"
                + "'btn_text':'t','btn_uri':'http://x'}}");
        assertEquals(Integer.valueOf(21), u.getVersionInt());
        assertEquals(Boolean.TRUE, u.getForceUpdate());
        assertEquals(Integer.valueOf(20), u.getForceVersionInt());
        assertEquals(Boolean.FALSE, u.getEnableEverycirc());
        UpdateCheck.Announce a = u.getAnnounce();
        assertEquals(3, a.getId());
        // The expiry is read as a long, since the value exceeds int range.
        assertEquals(1700000000000L, a.getExpiry());
        assertEquals("t", a.getBtn_text());
        assertEquals("http://x", a.getBtn_uri());
    }

    @Test
    public void missingKeysStayNullAndAnnounceNumbersReadZero() {
        UpdateCheck u = parse("{'version':'2.1','announce':{'message':'m'}}");
        assertNull(u.getVersionInt());
        assertNull(u.getForceUpdate());
        // getId and getExpiry return primitives, so missing keys read 0 rather than null.
        assertEquals(0, u.getAnnounce().getId());
        assertEquals(0, u.getAnnounce().getExpiry());
        assertNull(parse("{}").getAnnounce());
    }
}
