/*
 * Lazily created single instance holding a currency map keyed by string; getInstance is
 * synchronized, so concurrent first calls create only one.
 */
package pl.velvolin.logic;

import java.util.HashMap;

import pl.velvolin.data.Currency;

public class Definitions {
    private HashMap<String, Currency> currencies;
    private static Definitions instance = null;

    protected Definitions() {

    }

    public HashMap<String, Currency> currencies() {
        return this.currencies;
    }

    public static synchronized Definitions getInstance() {
        if (instance == null) {
            instance = new Definitions();
        }

        return instance;
    }


}
