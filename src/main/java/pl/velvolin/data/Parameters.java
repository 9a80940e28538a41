/*
 * Jackson mapping of parameter definitions: a version number plus lists of currencies, values,
 * ranges, parameters and their view variants. Unknown keys are ignored. Each list starts empty, so
 * a key missing from the JSON leaves an empty list. The class is Serializable, so it can travel
 * through Java serialization.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

import pl.velvolin.data.parameters.Currency;
import pl.velvolin.data.parameters.Parameter;
import pl.velvolin.data.parameters.Range;
import pl.velvolin.data.parameters.Value;
import pl.velvolin.data.parameters.ViewParameter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Parameters implements Serializable {

    @JsonProperty("version")
    public int version;

    @JsonProperty("currencies")
    public ArrayList<Currency> currencies = new ArrayList<Currency>();

    @JsonProperty("values")
    public ArrayList<Value> values = new ArrayList<Value>();

    @JsonProperty("ranges")
    public ArrayList<Range> ranges = new ArrayList<Range>();

    @JsonProperty("parameters")
    public ArrayList<Parameter> parameters = new ArrayList<Parameter>();

    @JsonProperty("viewValues")
    public ArrayList<Value> viewValues = new ArrayList<Value>();

    @JsonProperty("viewParameters")
    public ArrayList<ViewParameter> viewParameters = new ArrayList<ViewParameter>();

    /**
     * Returns the first currency whose categories contain the given category. Failing that, it
     * returns the last default currency seen, or null. For example, with [A (default), B
     * (categories include "5")], category "5" returns B and "7" returns A. The break stops the
     * scan at the first match, so a default currency listed after it is never reached.
     */
    public Currency getCurrencyForCategory(String category) {
        Currency output = null;
        if (currencies != null) {
            for (Currency currency : currencies) {
                if (currency.isDefault) {
                    output = currency;
                }
                if (currency.categories.contains(category)) {
                    output = currency;
                    break;
                }
            }
        }
        return output;
    }

}
