/*
 * Holds a district field, a location field and free-form string parameters, and round-trips them
 * through an Android Bundle under the keys "district", "location" and "params".
 */
package pl.velvolin.data;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

import pl.velvolin.data.fields.ParameterField;

public class PersonalPostData implements Serializable {

    public ParameterField district;
    public ParameterField location;
    public HashMap<String, String> params;

    public PersonalPostData() {
        params = new HashMap<String, String>();
    }

    public PersonalPostData(Bundle b) {
        fromBundle(b);
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putSerializable("district", district);
        b.putSerializable("location", location);
        b.putSerializable("params", params);
        return b;
    }

    /**
     * Replaces all three fields with what the bundle holds. A missing key yields null, so params
     * can become null here even though the no-argument constructor starts it as an empty map.
     */
    public void fromBundle(Bundle b) {
        district = (ParameterField) b.getSerializable("district");
        location = (ParameterField) b.getSerializable("location");
        params = (HashMap<String, String>) b.getSerializable("params");
    }
}
