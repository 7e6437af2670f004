package it.android.demi.elettronica.lib;

/**
 * Takes care of formatting units.
 */
public class UnitFormatter {

    /**
     * Formatta un valore. Usa punto decimale per default. Le cifre decimali sono passate come
     * parametro
     *
     * @param aValue    Valore da formattare
     * @param nDecPlace Numero di cifre decimali
     * @return Valore formattato
     */
    public static String formatDecimal(double aValue, int nDecPlace) {
        // mul is 10^nDecPlace; with 3 places 1.23456 becomes round(1234.56) / 1000 = 1.235.
        double mul = 1;
        for(int n=0; n<nDecPlace; n++) {
            mul *= 10;
        }
        aValue = Math.round(aValue * mul) / mul;

        String s = Double.toString(aValue);

        s = s.replace(',', '.');
        // Whole numbers lose the trailing ".0": 5.0 gives "5".
        if (s.endsWith(".0"))
            s = s.substring(0, s.length() - 2);
        return (s);
    }

    /**
     * Formatta un valore con prefisso SI e unità di misura usando 3 cifre decimali
     *
     * @param aValue Valore da formattare
     * @param aUnit  Unità di misura, "" or null per nessuna
     * @return Valore formattato
     */
    public static String formatWithUnit(double aValue, String aUnit) {
        return (formatWithUnitDigits(aValue, aUnit, 3));
    }

    /**
     * Formatta un valore con prefisso SI e unità di misura. Le cifre decimali sono passate come
     * parametro
     *
     * @param aValue Valore da formattare
     * @param aUnit  Unità di misura, "" or null per nessuna
     * @return Valore formattato
     */
    public static String formatWithUnitDigits(double aValue, String aUnit, int aDigits) {
        boolean isTime;
        double x;
        int sign;

        // Caso speciale
        if (aValue == Double.POSITIVE_INFINITY)
            return ("\u221e");

        // No unit specified
        if (aUnit == null)
            return (formatPlain(aValue, "", aDigits));

        // Unit empty,
        if (aUnit.equals(""))
            return formatPlain(aValue, aUnit, aDigits);

        // Binary unit, no prefixes
        if (aUnit.equals("bit"))
            return (formatPlain(aValue, aUnit, aDigits));

        // Percentuale, nessun prefisso
        if (aUnit.equals("%"))
            return (formatPlain(aValue, aUnit, aDigits));

        // Funzione di trasferimento
        if (aUnit.equals("RC"))
            return (formatPlain(aValue, aUnit, aDigits));

        // Gradi, Temperatura e altri valori minori/maggori di 1 non hanno sottomultipli
        if (aUnit.contains("\u00b0C") || aUnit.equals("\u00b0") || aUnit.startsWith("dB") || aUnit.startsWith("$"))
            return (formatPlain(aValue, aUnit, aDigits));

        // Binary units
        if (aUnit.startsWith("B")) {
            return (formatBinary(aValue, aUnit, aDigits));
        }

        if (aUnit.contains("\u00b2")) {
            return (formatArea(aValue, aUnit, aDigits));
        }

        // Seconds are never scaled up: 5000 s stays "5000 s", not "5 ks".
        isTime = aUnit.equals("s");

        // Gestiamo numeri negativi
        sign = 1;
        // The thresholds below work on the magnitude; the sign is put back when formatting.
        if (aValue < 0) {
            aValue = Math.abs(aValue);
            sign = -1;
        }

        // Posizionati sul giusto multiplo
        x = 0;
        if (aValue == 0) {
            // nessun prefisso
        } else if (aValue < 1e-9) {
            // Example: 4.7e-8 becomes 47 with prefix 'n'.
            aValue *= 1e12;
            x = 'p';
        } else if (aValue < 1e-6) {
            aValue *= 1e9;
            x = 'n';
        } else if (aValue < 1e-3) {
            aValue *= 1e6;
            x = '\u03bc';
        } else if (aValue < 1) {
            aValue *= 1e3;
            x = 'm';
        } else if (aValue < 1_000 || isTime) {
            // nessun prefisso
        } else if (aValue < 1_000_000) {
            aValue /= 1e3;
            x = 'k';
        } else if (aValue < 1_000_000_000) {
            aValue /= 1e6;
            x = 'M';
        } else {
            aValue /= 1e9;
            x = 'G';
        }

        // x of 0 means no prefix, so only the unit follows the space.
        if (x == 0)
            return (formatDecimal(aValue * sign, aDigits) + " " + aUnit);
        else
            return (formatDecimal(aValue * sign, aDigits) + " " + (char) x + aUnit);
    }

    private static String formatPlain(double aValue, String aUnit, int aDigits) {
        String s;

        if (aValue == 0) {
            s = "0";
        } else
            s = formatDecimal(aValue, aDigits);
        // An empty unit returns the bare number with no trailing space.
        if (aUnit.equals(""))
            return (s);
        return (s + " " + aUnit);
    }

    private static String formatBinary(double aValue, String aUnit, int aDigits) {
        int sign;

        // Posizionati sul giusto multiplo
        sign = 1;
        if (aValue < 0) {
            aValue = Math.abs(aValue);
            sign = -1;
        }

        // Powers of 1024, not 1000: 2048 B gives "2 kB". The products fit in int.
        int x = 0;
        if (aValue == 0) {
            // nessun prefisso
        } else if (aValue < 1024) {
            // nessun prefisso
        } else if (aValue < (1024 * 1024)) {
            aValue /= 1024;
            x = 'k';
        } else if (aValue < (1024 * 1024 * 1024)) {
            aValue /= (1024 * 1024);
            x = 'M';
        } else {
            aValue /= (1024 * 1024 * 1024);
            x = 'G';
        }

        if ( x == 0)
            return (formatDecimal(aValue * sign, aDigits) + " " + aUnit);
        else
            return (formatDecimal(aValue * sign, aDigits) + " " + (char)x + aUnit);
    }

    private static String formatArea(double aValue, String aUnit, int aDigits) {
        int x = 0;
        // Values are taken in square base units: below 0.0001 they are shown m-prefixed (×1e6),
        // below 1 c-prefixed (×1e4), e.g. 0.0025 m² gives "25 cm²".
        if (aValue == 0) {
            // nessun prefisso
        } else if (aValue < 0.0001) {
            aValue *= 1e6;
            x = 'm';
        } else if (aValue < 1) {
            aValue *= 10000;
            x = 'c';
        }
        String s = formatDecimal(aValue, aDigits);
        if (x == 0)
            return (s + " " + aUnit);
        return (s + " " + (char)x + aUnit);
    }

    static String formatShort(double aValue, String aUnit) {
        String str = formatWithUnit(aValue, aUnit);
        // Keeps only the text before the first space, dropping prefix and unit: "4.7 kΩ" gives
        // "4.7". Strings with no space, such as "∞" or a unitless value, come back whole.
        int p = str.indexOf(' ');
        if (p == -1) {
            return (str);
        } else {
            return (str.substring(0, p));
        }
    }
}
