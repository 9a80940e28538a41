/*
 * Wraps one Parameters object and exposes its lists of ranges, values, parameters, view
 * parameters, view values and currencies, plus a few lookups built from them. setParameters must
 * run before the plain getters and getDefaultCurrency, because they read the held object without a
 * null check. The order, symbol-list and code-map lookups check for null and return null or an
 * empty result when nothing is set.
 */
package pl.velvolin.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pl.velvolin.data.parameters.Currency;
import pl.velvolin.data.parameters.Parameter;
import pl.velvolin.data.parameters.Range;
import pl.velvolin.data.parameters.Value;
import pl.velvolin.data.parameters.ValueValues;
import pl.velvolin.data.parameters.ViewParameter;

public class ParametersController {

    private Parameters parameters;

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ArrayList<Range> getRanges() {
        return this.parameters.ranges;
    }

    public ArrayList<Value> getValues() {
        return this.parameters.values;
    }

    public ArrayList<Parameter> getParams() {
        return this.parameters.parameters;
    }

    public ArrayList<ViewParameter> getViewParameters() {
        return this.parameters.viewParameters;
    }

    public ArrayList<Value> getViewValues() {
        return this.parameters.viewValues;
    }

    /**
     * Returns the first currency flagged as default, in list order, or null when no currency is
     * flagged.
     */
    public Currency getDefaultCurrency() {
        for(Currency currency : this.parameters.currencies) {
            if (currency.isDefault)
                return currency;
        }
        return null;
    }

    public ArrayList<Currency> getCurrencies() {
        return this.parameters.currencies;
    }

    /**
     * Scans view values in list order and returns the values of the first one whose keys include
     * "order" and whose categories include the given id. Returns null when nothing matches or no
     * parameters are set.
     */
    public ValueValues getOrders(String categoryId) {
        if(this.parameters != null) {
            for(Value v : this.parameters.viewValues) {
                if(v.keys.contains("order") && v.categories.contains(categoryId))
                    return v.values;
            }
        }
        return null;
    }

    /**
     * Symbols keep the currency list order; the list is empty when parameters or currencies are
     * null.
     */
    public ArrayList<String> getCurrenciesSymbolsAsArray() {
        ArrayList<String> result = new ArrayList<>();
        if(this.parameters != null && this.parameters.currencies != null) {
            for(Currency c : this.parameters.currencies) {
                result.add(c.symbol);
            }
        }
        return result;
    }

    /**
     * Maps each currency code to its symbol; a later currency with the same code replaces the
     * earlier entry.
     */
    public HashMap<String, String> getCurrenciesAsHashMap() {
        HashMap<String, String> result = new HashMap<>();
        if(this.parameters != null && this.parameters.currencies != null) {
            for(Currency c : this.parameters.currencies) {
                result.put(c.code, c.symbol);
            }
        }
        return result;
    }
}
