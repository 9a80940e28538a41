/*
 * Extends SearchParam's location loading by also keeping the map's label entry. Both loaders call
 * the parent first, then copy the label, and return this so calls can be chained.
 */
package pl.velvolin.data;

import java.util.ArrayList;
import java.util.Map;

public class LocationSearchParam extends SearchParam {
    private static String LABEL_FIELD_KEY = "label";
    public String lableValueWithAllIn;
    
    protected ArrayList<LocationSearchParam> locations = new ArrayList<LocationSearchParam>() ;
    
    public LocationSearchParam fromLocationAutocomplete(Map m){
        super.fromLocationAutocomplete(m);
        lableValueWithAllIn = getLabelValue(m);
        
        return this;
    }
    
    /**
     * Returns the label's toString, or null when the key is missing or maps to null.
     */
    private String getLabelValue(Map m) {
        
        if(m.containsKey(LABEL_FIELD_KEY)) {
            Object object = m.get(LABEL_FIELD_KEY);
            if(object != null) {
                return object.toString();
            }
        }
        return null;
    }

    public LocationSearchParam fromLocation(Map m){
        super.fromLocation(m);
        lableValueWithAllIn = getLabelValue(m);
        
        return this;
    }
    
}
