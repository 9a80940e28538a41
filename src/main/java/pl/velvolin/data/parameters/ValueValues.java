/*
 * Plain holder that ValuesDeserializer produces for the v property. The vals and keys fields start
 * empty, while icons starts null.
 */
package pl.velvolin.data.parameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ValueValues implements Serializable {

    public HashMap<String, String> vals = new HashMap<>();
    public ArrayList<String> keys = new ArrayList<>();
    public HashMap<String, ArrayList<String>> icons;

}
