/*
 * Jackson-bound promotion option with detail lines, flags for default, disabled and SMS
 * notifications, and an Index describing the option; unknown properties are ignored.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromotionOption {

    @JsonProperty("details")
    public ArrayList<String> details;

    @JsonProperty("default")
    public boolean isDefault;

    @JsonProperty("disabled")
    public boolean isDisabled;

    @JsonProperty("smsNotifications")
    public boolean smsNotifications;

    @JsonProperty("index")
    public Index index;

    /**
     * Index is an inner, non-static class, so each instance belongs to an enclosing
     * PromotionOption. The option constructor creates one, so a new option never starts with a
     * null index.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Index {
        @JsonProperty("id")
        public int id;

        @JsonProperty("duration")
        public int duration;

        @JsonProperty("type")
        public String type;

        @JsonProperty("code")
        public String code;

        @JsonProperty("name")
        public String name;

        @JsonProperty("description")
        public String description;

        @JsonProperty("parameters")
        public int parameters;

        /**
         * These three fields carry no JsonProperty annotation.
         */
        public String formType;
        public String value;
        public String valueLabel;

        /**
         * description starts as an empty string rather than null.
         */
        public Index() {
            description = "";
        }
    }

    public PromotionOption() {
        index = new Index();
    }
}
