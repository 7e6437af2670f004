/*
 * Tests fix the text that formatWithUnit and formatShort produce. They cover SI prefixes from pico
 * to giga, seconds never scaled above the base unit, bytes in powers of 1024, bits without
 * prefixes, squared prefixes for area, signs kept on negative values, and an infinity symbol. The
 * expected strings show that trailing zeros are dropped and at most three decimals are kept.
 */
package it.android.demi.elettronica.lib;

import static it.android.demi.elettronica.lib.UnitFormatter.formatWithUnit;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitFormatterTest {

    @Test
    public void siPrefixesScaleDownAndUp() {
        assertEquals("10 pF", formatWithUnit(1e-11, "F"));
        assertEquals("47 nF", formatWithUnit(4.7e-8, "F"));
        assertEquals("47 \u03bcA", formatWithUnit(4.7e-5, "A"));
        // 0.00123456 V is 1.23456 mV, rounded to three decimals as 1.235.
        assertEquals("1.235 mV", formatWithUnit(0.00123456, "V"));
        assertEquals("100 \u03a9", formatWithUnit(100, "\u03a9"));
        assertEquals("4.7 k\u03a9", formatWithUnit(4700, "\u03a9"));
        assertEquals("2.2 MHz", formatWithUnit(2.2e6, "Hz"));
        assertEquals("3 GHz", formatWithUnit(3e9, "Hz"));
    }

    @Test
    public void secondsAreScaledDownButNeverUp() {
        // 5000 s stays as is instead of becoming 5 ks.
        assertEquals("5000 s", formatWithUnit(5000, "s"));
        assertEquals("5 ms", formatWithUnit(0.005, "s"));
    }

    @Test
    public void bytesUsePowersOf1024AndBitsNoPrefix() {
        assertEquals("1000 B", formatWithUnit(1000, "B"));
        // 2048 / 1024 = 2 gives 2 kB, while 1000 B stays below the 1024 step.
        assertEquals("2 kB", formatWithUnit(2048, "B"));
        assertEquals("3 MB", formatWithUnit(3 * 1024 * 1024, "B"));
        assertEquals("1.5 GB", formatWithUnit(1.5 * 1024 * 1024 * 1024, "B"));
        assertEquals("2048 bit", formatWithUnit(2048, "bit"));
    }

    @Test
    public void areaUsesSquarePrefixes() {
        // The prefix is squared: 1 cm² is 1e-4 m², so 0.0025 m² is 25 cm²; 1 mm² is 1e-6 m², so
        // 0.00005 m² is 50 mm².
        assertEquals("25 cm\u00b2", formatWithUnit(0.0025, "m\u00b2"));
        assertEquals("50 mm\u00b2", formatWithUnit(0.00005, "m\u00b2"));
        assertEquals("2 m\u00b2", formatWithUnit(2, "m\u00b2"));
    }

    @Test
    public void negativeValuesKeepSignAndPrefix() {
        assertEquals("-4.7 mA", formatWithUnit(-0.0047, "A"));
        assertEquals("-4.7 k\u03a9", formatWithUnit(-4700, "\u03a9"));
        assertEquals("-2 kB", formatWithUnit(-2048, "B"));
    }

    @Test
    public void infinityAndShortForm() {
        assertEquals("\u221e", formatWithUnit(Double.POSITIVE_INFINITY, "\u03a9"));
        // formatShort keeps the scaled number but drops both prefix and unit.
        assertEquals("4.7", UnitFormatter.formatShort(4700, "\u03a9"));
        assertEquals("\u221e", UnitFormatter.formatShort(Double.POSITIVE_INFINITY, "V"));
    }
}
