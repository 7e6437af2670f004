package it.android.demi.elettronica.api;

import com.google.gson.t.c_2;

import java.util.Locale;

/**
 * Fields are boxed, so keys missing from the JSON stay null; the top-level getters pass that null
 * on to callers.
 */
public class UpdateCheck {
    @c_2("version")
    private String version;
    @c_2("version_int")
    private Integer versionInt;
    @c_2("force_update")
    private Boolean forceUpdate;
    @c_2("force_version_int")
    private Integer forceVersionInt;
    @c_2("announce")
    private Announce announce;
    @c_2("enable_everycirc")
    private Boolean enableEverycirc;

    public String getVersion() {
        return version;
    }

    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public Integer getVersionInt() {
        return versionInt;
    }

    public Integer getForceVersionInt() {
        return forceVersionInt;
    }

    public Announce getAnnounce() {
        return announce;
    }

    public Boolean getEnableEverycirc() {
        return enableEverycirc;
    }

    // ### Internal classes ###

    public static class Announce {
        @c_2("id")
        private Integer id;
        @c_2("expiry")
        private Long expiry;
        @c_2("message")
        private String message;
        @c_2("btn_text")
        private String btn_text;
        @c_2("btn_uri")
        private String btn_uri;

        /**
         * A missing id or expiry reads as 0 here instead of null.
         */
        public int getId() {
            return id == null ? 0 : id;
        }

        public long getExpiry() {
            return expiry == null ? 0 : expiry;
        }

        public String getMessage() {
            return message;
        }

        public String getBtn_text() {
            return btn_text;
        }

        public String getBtn_uri() {
            return btn_uri;
        }

        @Override
        public String toString() {
            // Prints the raw fields, so missing values appear as "null" rather than 0.
            return String.format(Locale.US, "Announce[%d]: \"%s\" [%s (%s)] ex=%d", id, message,
                    btn_text, btn_uri, expiry);
        }
    }
}
