/*
 * Holds the currency table as parallel static arrays (codes, labels and rates) addressed by one
 * index. convert routes an amount through the currency whose rate is 1.000. fetchRates downloads a
 * text list and parses it into a copy; it replaces rates and ConverterController.releaseDate only
 * when both the download and the parse succeed.
 */
package sk.minotra;

import javax.microedition.io.HttpConnection;

import sk.minotra.http.HttpLoader;
import sk.minotra.text.ResourceStrings;

public final class CurrencyRates {
    public static final String codes[] = {
        "ARS",
        "AUD",
        "BRL",
        "BGN",
        "CAD",
        "CNY",
        "HRK",
        "CZK",
        "DKK",
        "EGP",
        "EEK",
        "EUR",
        "HUF",
        "ISK",
        "INR",
        "JPY",
        "LVL",
        "LTL",
        "MXN",
        "NOK",
        "PLN",
        "RON",
        "RUB",
        "SEK",
        "CHF",
        "THB",
        "TRY",
        "UAH",
        "GBP",
        "USD"};
    public static String labels[];
    /**
     * The rates URL from the JAD property Rates-URL; null keeps the built-in URL.
     */
    public static String ratesUrl = null;
    /**
     * Each entry is units of that currency per one unit of the currency whose rate is 1.000 (EUR
     * here), in the order of codes. fetchRates and RateSerializer.load overwrite these defaults.
     */
    public static FixedDecimal rates[] = {
        new FixedDecimal("5.461"),
        new FixedDecimal("1.690"),
        new FixedDecimal("2.600"),
        new FixedDecimal("1.956"),
        new FixedDecimal("1.536"),
        new FixedDecimal("9.706"),
        new FixedDecimal("7.323"),
        new FixedDecimal("25.810"),
        new FixedDecimal("7.444"),
        new FixedDecimal("7.895"),
        new FixedDecimal("15.647"),
        new FixedDecimal("1.000"),
        new FixedDecimal("268.383"),
        new FixedDecimal("180.338"),
        new FixedDecimal("67.900"),
        new FixedDecimal("137.930"),
        new FixedDecimal("0.701"),
        new FixedDecimal("3.453"),
        new FixedDecimal("18.314"),
        new FixedDecimal("8.694"),
        new FixedDecimal("4.119"),
        new FixedDecimal("4.210"),
        new FixedDecimal("45.003"),
        new FixedDecimal("10.216"),
        new FixedDecimal("1.535"),
        new FixedDecimal("48.322"),
        new FixedDecimal("2.093"),
        new FixedDecimal("11.631"),
        new FixedDecimal("0.854"),
        new FixedDecimal("1.420")};

    /**
     * Divides by the source rate to reach the base, then multiplies by the target rate. With the
     * defaults, 100 USD to GBP is 100 / 1.420 * 0.854, roughly 60.1. A zero amount returns a new
     * zero at once.
     */
    public static FixedDecimal convert(FixedDecimal value, int fromCurrency, int toCurrency) {
        if (value.getRaw() == 0)
            return new FixedDecimal((byte)0);
        return value.divide(rates[fromCurrency]).multiply(rates[toCurrency]);
    }

    /**
     * Label i is resource string 64 + i, so strings 64 to 93 must follow the order of codes.
     */
    public static void loadLabels(ResourceStrings r) {
        labels = new String[codes.length];
        for (int i = 0; i < labels.length; i++)
            labels[i] = new String(r.get(i+64));
    }

    /**
     * Returns null on success, or else an error text taken from the exception.
     */
    public synchronized String fetchRates() {
        HttpLoader o = new HttpLoader();
        String s = "";
        try {
            String url = ratesUrl != null ? ratesUrl : "http:/"+"/www.converter.example/tools/cconv/currencyRates.txt";
            // keep trying to open the connection for up to 5 seconds
            long startTime = System.currentTimeMillis();
            // Thread.yield lets other threads run between attempts. The timeout exception falls
            // into the catch below, and its message becomes the return value.
            while (o.open(url) == null) {
                try {
                    Thread.yield();
                } catch (Exception e) {}
                if (startTime + 5000L < System.currentTimeMillis())
                    throw new Exception("Can't attach connection! (timeout=5000)");
            }
            if (o.connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception("HTTP error: " +
                        o.connection.getResponseMessage());
            }
            s = o.readBody();
        } catch (Exception e) {
            return e.getMessage();
        } finally {
            o.close();
        }
        
        // Parsing fills a copy, so a malformed line leaves the live rates untouched.
        FixedDecimal newRates[] = new FixedDecimal[rates.length];
        System.arraycopy(rates, 0, newRates, 0, rates.length);
        String newReleaseDate = ConverterController.releaseDate;
        try {
            // The reference comparison ends the loop because, once no newline remains, s is set to
            // the "" literal itself; a trailing newline costs one extra empty pass.
            while (s != "") {
                String line = "";
                int j;
                for (j = 0; j < s.length() && s.charAt(j) != '\n'; j++)
                    line += s.charAt(j);
                s = j < s.length() ? s.substring(j + 1) : "";
                // Blank lines and '#' lines are skipped. Any other line is read as a three-letter
                // code, one separator character and a number, such as "USD 1.420". Unknown codes
                // are ignored, and a line too short to split throws, which aborts the whole
                // update.
                if (line.length() != 0 && line.charAt(0) != '#') {
                    // Every data line overwrites this, so the release date becomes the full text
                    // of the last non-comment line.
                    newReleaseDate = line;
                    String n = line.substring(0, 3);
                    String v = line.substring(4);
                    for (int i = 0; i < codes.length; i++)
                        if (n.equals(codes[i]))
                            newRates[i] = new FixedDecimal(v);
                }
            }
        } catch (Exception e) {
            return e.toString();
        }
        System.arraycopy(newRates, 0, rates, 0, rates.length);
        ConverterController.releaseDate = newReleaseDate;
        
        return null;
    }
}
