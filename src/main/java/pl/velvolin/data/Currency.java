/*
 * Holds a currency's symbol, default flag and category ids, and converts them to and from an
 * Android Bundle.
 */
package pl.velvolin.data;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

public class Currency implements Serializable{
    public String symbol;
    public Boolean isdefault;
    public String categoriesIds;
    
    public Currency(Map m){
        fromMap(m);
    }
    public Currency(Bundle b){
        fromBundle(b);
    }
    public void fromMap(Map m){
    }
    /**
     * The keys must match those read in fromBundle.
     */
    public Bundle toBundle(){
        Bundle value=new Bundle();
        value.putString("symbol", symbol);
        value.putBoolean("isdefault", isdefault);
        value.putString("categoriesIds", categoriesIds);
        return value;
    }
    /**
     * A missing isdefault key reads as false, since Bundle.getBoolean defaults to false.
     */
    public void fromBundle(Bundle b){
        symbol = b.getString("symbol");
        isdefault = b.getBoolean("isdefault");
        categoriesIds = b.getString("categoriesIds");
    }
}
