package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One reason offered on the abuse report form. Serializable, because AbuseResponse writes the
 * reasons with Parcel.writeList and reads them back with AbuseReason's class loader.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AbuseReason implements Serializable {
    @JsonProperty("key")
    private String key;
    @JsonProperty("label")
    private String label;
    @JsonProperty("description_required")
    private boolean descriptionRequire;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public boolean isDescriptionRequire() {
        return descriptionRequire;
    }
}
