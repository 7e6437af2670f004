/*
 * Maps an app package name and an ad slot index to one of eight stored ad unit id strings.
 * AdBanner reads the result when it creates its AdView.
 */
package ads;

import lib.common.android.app.util.AppConfig;

public class AdUnitIds {
    private static final byte[][] encodedIds = new byte[][]{
            "YOUR_AD_UNIT_ID_0".getBytes(),
            "YOUR_AD_UNIT_ID_1".getBytes(),
            "YOUR_AD_UNIT_ID_2".getBytes(),
            "YOUR_AD_UNIT_ID_3".getBytes(),
            "YOUR_AD_UNIT_ID_4".getBytes(),
            "YOUR_AD_UNIT_ID_5".getBytes(),
            "YOUR_AD_UNIT_ID_6".getBytes(),
            "YOUR_AD_UNIT_ID_7".getBytes(),
    };

    /** Decodes one stored ad unit id to text. */
    private static String decodePart(int index) {
        return new String(encodedIds[index]);
    }

    /**
     * Each listed package maps to a fixed entry. Only the second listed package uses adIndex: 1
     * and 2 pick entries 1 and 2, and any other value picks entry 0. For that package, AppConfig
     * flag 0x10 overrides the choice to entry 4. Unlisted packages get entry 0. Example: that
     * package with adIndex 2 and the flag set returns entry 4.
     */
    protected static String getAdUnitId(String packageName, int adIndex) {
        String part;
        if (packageName.equals("it.android.demi.elettronica.pro")) {
            part = decodePart(3);
        } else if (packageName.equals("it.android.demi.elettronica")) {
            part = (adIndex == 1) ? decodePart(1) : ((adIndex == 2) ? decodePart(2) : decodePart(0));
            if (AppConfig.getInstance().hasFlag(0x10))
                part = decodePart(4);
        } else if (packageName.equals("it.demi.elettronica.db.avr")) {
            part = decodePart(5);
        } else if (packageName.equals("it.android.demi.elettronica.db.pic")) {
            part = decodePart(6);
        } else if (packageName.startsWith("it.demi.electrodroid.octopart")) {
            part = decodePart(7);
        } else {
            part = decodePart(0); // fallback
        }
        return part;
   }
}
