/*
 * Sends page views and click events to the AT Internet tag library once the library is set up from
 * configuration. initialize builds the shared tag from the subdomain, site id and sub-site,
 * optionally overrides the log domain, and sets the initialized flag. track and event do nothing
 * until that flag is set, and they also need a configured subdomain. Extra fields are sent as a
 * JSON object in the stc parameter.
 */
package pl.velvolin.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import pl.velvolin.config.Config;

public class Atinternet {

    public static boolean initialized = false;

    public static ATTag attag;

    public static boolean isAvailable(){
        return Config.getConfiguration().atConfig != null && !TextUtils.isEmpty(Config.getConfiguration().atConfig.subdomain);
    }

    public static void initialize(Context ctx){
        // The flag turns repeated calls into no-ops, so the tag is built once per process.
        if(!initialized && isAvailable()){
            attag = ATTag.init(ctx,
                    Config.getConfiguration().atConfig.subdomain,
                    Config.getConfiguration().atConfig.siteId,
                    Config.getConfiguration().atConfig.subSite);
            // An empty tracker domain keeps the log domain that init set.
            if (!Config.getConfiguration().atConfig.trackerDomain.equals("")) {
                attag.setLogDomain(Config.getConfiguration().atConfig.trackerDomain);
            }
            attag.setModeDebug(true);
            initialized = true;
        }
    }

    public static void track(String page){
        track(page, null);
    }

    public static void track(String page, Map<String, String> fields){
        if(isAvailable() && initialized) {
            ATParams atp = new ATParams();
            atp.setPage(page);
            setStcFieldFromFields(atp, fields);
            atp.xt_sendTag();
        }
    }

    private static void setStcFieldFromFields(ATParams atp, Map<String, String> fields) {
        // With null fields no stc parameter is added. A map holding a=1 becomes {"a":"1"}. If
        // serialization fails, the stack trace is printed and the hit is still sent without stc.
        if (fields == null) return;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String mapAsJson = objectMapper.writeValueAsString(fields);
            atp.put("stc", mapAsJson);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static void event(String name){
        event(name, null);
    }

    public static void event(String name, Map<String, String> fields){
        if(isAvailable() && initialized) {
            ATParams params = new ATParams();
            setStcFieldFromFields(params, fields);
            params.xt_click(null, name, ATParams.clicType.action);
        }
    }
}
