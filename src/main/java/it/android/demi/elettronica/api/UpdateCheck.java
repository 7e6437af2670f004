/*
 * Holds the JSON reply of the update check, with each field bound by Gson to the key named in its
 * SerializedName. Every field has a reference type, so a key missing from the reply leaves that
 * field null. The nested Announce carries an optional message with a button text and URI, and its
 * id and expiry getters turn a missing value into 0.
 */
package it.android.demi.elettronica.api;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class UpdateCheck {
    @SerializedName("version")
    private String version;
    @SerializedName("version_int")
    private Integer versionInt;
    @SerializedName("force_update")
    private Boolean forceUpdate;
    @SerializedName("force_version_int")
    private Integer forceVersionInt;
    @SerializedName("announce")
    private Announce announce;
    @SerializedName("enable_everycirc")
    private Boolean enableEverycirc;

    public String getVersion() {
        return version;
    }

    /**
     * The Boolean getters can return null, so a bare test such as if (getForceUpdate()) throws
     * NullPointerException when the key was absent.
     */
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
        @SerializedName("id")
        private Integer id;
        @SerializedName("expiry")
        private Long expiry;
        @SerializedName("message")
        private String message;
        @SerializedName("btn_text")
        private String btn_text;
        @SerializedName("btn_uri")
        private String btn_uri;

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
            // Formats the raw fields, so a missing id or expiry prints as "null" where the getters
            // would give 0.
            return String.format(Locale.US, "Announce[%d]: \"%s\" [%s (%s)] ex=%d", id, message,
                    btn_text, btn_uri, expiry);
        }
    }
}
