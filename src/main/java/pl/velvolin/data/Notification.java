/*
 * Jackson mapping of a push notification payload: a type, the alert text, a device id and a nested
 * data object with links and ids. Unknown JSON keys are ignored at both levels, so extra server
 * fields don't break parsing.
 */
package pl.velvolin.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification {
    @JsonProperty("type")
    public String type;

    @JsonProperty("alert")
    public String alert;

    @JsonProperty("device_id")
    public String deviceId;

    @JsonProperty("data")
    public NotificationData data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NotificationData{
        @JsonProperty("url")
        public String url;
        @JsonProperty("ad_id")
        public String adId;
        @JsonProperty("header_id")
        public String headerId;
        @JsonProperty("answer_id")
        public String lastAnswerId;
        /**
         * The unread count arrives and is kept as a String, not a number.
         */
        @JsonProperty("count")
        public String unreadCount;
        @JsonProperty("ext_url")
        public String externalUrl;
        @JsonProperty("alog")
        public String autologin;
    }
}
