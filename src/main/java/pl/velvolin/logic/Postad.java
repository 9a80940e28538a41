/*
 * Builds and serializes the ad-posting form. getDefaultPostad assembles an insertion-ordered map
 * of form fields keyed by post key, with labels taken from Android resources and some entries
 * varying by Config.LANGUAGE_VERSION and the post-ad configuration. buildPost later flattens such
 * a map into request parameters shaped data[postKey], data[postKey][subKey] or
 * data[postKey][index]. The remaining static helpers search the parameters controller reached
 * through TablicaApplication for a per-category definition and return the first match or null.
 */
package pl.velvolin.logic;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.velvolin.R;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ParameterFieldKeys;
import pl.velvolin.data.fields.RangeParameterField;
import pl.velvolin.data.fields.ValueParameterField;
import pl.velvolin.data.parameters.Value;
import pl.velvolin.data.parameters.ViewParameter;

@SuppressWarnings("unchecked")
public class Postad {

    /**
     * Creates new field objects on every call, so values set on one returned map never leak into a
     * later call.
     */
    public static LinkedHashMap<String, ParameterField> getDefaultPostad(Context context) {

        Resources res = context.getResources();

        // LinkedHashMap keeps put order, so iteration follows the sequence below; putting an
        // existing key again keeps its first position.
        LinkedHashMap<String, ParameterField> postFields = new LinkedHashMap<>();

        postFields.put("city_id",
                new ParameterField("city_id", "city_id", res
                        .getString(R.string.selected_location), "drawable://2130837781")
        );
        postFields.put( "district_id",
                new ParameterField("district_id", "district_id",
                        "",
                        "", false)
        );
        postFields.put( "region_id",
                        new ParameterField("region_id", "region_id",
                                "",
                                "", false)
        );
        postFields.put("currency",
                new ParameterField("currency", "currency", res
                        .getString(R.string.currency), "")
        );
        // Uses ValueParameterField so that buildPost can send several selected values as indexed
        // keys.
        postFields.put("private_business",
                new ValueParameterField("private_business",
                        "private_business", res
                        .getString(R.string.private_or_business), "")
        );
        postFields.put("payment_code",
                new ParameterField("payment_code",
                        "payment_code", "", "")
        );
        postFields.put("sms_number",
                new ParameterField("sms_number", "sms_number", res
                        .getString(R.string.phone_number), "")
        );

        // Category, title and description are built here but put after sms_number, so they follow
        // it in the map order.
        ParameterField categoryField = new ParameterField(ParameterFieldKeys.CATEGORY,
                ParameterFieldKeys.CATEGORY,
                res.getString(R.string.selected_category),
                "drawable:://2130837771");

        // The minimum lengths come from integer resources and fill the integer placeholder of each
        // label format; with a minimum of 16, the title label shows 16.
        int minTitleLength = res.getInteger(R.integer.post_ad_min_title_length);
        int minDescLength = res.getInteger(R.integer.post_ad_min_desc_length);

        String titleName = String.format(context.getString(R.string.title), minTitleLength);
        String descriptionName = String.format(context.getString(R.string.description),
                minDescLength);

        ParameterField title = new ParameterField(ParameterFieldKeys.TITLE,
                ParameterFieldKeys.TITLE,
                titleName,
                "");
        ParameterField description = new ParameterField(ParameterFieldKeys.DESCRIPTION,
                ParameterFieldKeys.DESCRIPTION,
                descriptionName,
                "");


        postFields.put(ParameterFieldKeys.CATEGORY, categoryField);
        postFields.put(ParameterFieldKeys.TITLE, title);
        postFields.put(ParameterFieldKeys.DESCRIPTION, description);
        postFields.put("person",
                new ParameterField("person", res.getString(R.string.contact_person),
                        "drawable:// 2130837794")
        );
        postFields.put("email",
                new ParameterField("email", res.getString(R.string.email_address),
                        "drawable:// 2130837790")
        );
        // Phone, gg, skype and password use the three-argument constructor of key, label and icon.
        ParameterField phone = new ParameterField("phone", res.getString(R.string.phone_number),
                "drawable:// 2130837792");
        // Gives the phone field an empty validator map of its own.
        phone.validators = new HashMap<>();
        postFields.put("phone", phone);
        ParameterField gg = new ParameterField("gg", res.getString(R.string.communicator),
                "drawable:// 2130837791");
        postFields.put("gg", gg);
        // Setting validators after the put still takes effect, because the map holds a reference
        // to the same object.
        gg.validators = new HashMap<>();

        // Both branches put the key "skype": outside IN it is a labelled contact field with an
        // icon, and in IN the same key carries the WhatsApp-availability label and no icon.
        if (Config.LANGUAGE_VERSION != LanguageVersionType.IN) {
            ParameterField skype = new ParameterField("skype", res.getString(R.string.skype),
                    "drawable:// 2130837793");
            skype.validators = new HashMap<>();
            postFields.put("skype", skype);
        } else {
            ParameterField skype = new ParameterField("skype",
                    context.getString(R.string.i_am_available_on_whatsapp), "");
            skype.validators = new HashMap<>();
            postFields.put("skype", skype);
        }


        ParameterField acceptField = new ParameterField("accept",
                context.getString(R.string.rules_agreement), "");

        // When the config leaves the box unchecked, the field keeps its constructor value, and
        // buildPost posts it only if getValue is non-null.
        if (Config.getConfiguration().postAdConfig.checkboxCheckedByDefault) {
            acceptField.setValue("1");
        }

        postFields.put("accept", acceptField);

        postFields.put("newsletter",
                new ParameterField("newsletter", context.getString(R.string.newsletter_agreement),
                        "")
        );
        // contactform exists only outside IN, so code reading it from this map must handle its
        // absence.
        if (Config.LANGUAGE_VERSION != LanguageVersionType.IN) {
            postFields.put("contactform",
                    new ParameterField("contactform", context
                            .getString(R.string.reject_email_messages),
                            "")
            );
        }
        // map_zoom has no label and starts at "13", assigned to the value field directly rather
        // than through setValue.
        ParameterField mapZoom = new ParameterField("map_zoom", "", "");
        mapZoom.value = "13";
        postFields.put("map_zoom", mapZoom);
        postFields.put("riak_key", new ParameterField("riak_key", "", ""));

        postFields.put("offer_seek", prepareOfferSeek(context));

        // Only the BG language version gets a password field.
        if (Config.LANGUAGE_VERSION == LanguageVersionType.BG) {
            postFields.put("password", new ParameterField("password",
                    res.getString(R.string.password),
                    "drawable:// 2130837790"));
        }
        return postFields;

    }

    /**
     * Reuses the search field definitions; the false flag is passed through to Search.
     */
    public static List<ParameterField> getPostadDefinitionForCategory(String categoryKey) {

        return Search.getSearchFieldsDefinitionForCategory(categoryKey, false);
    }

    /**
     * Cuts at the last '[': "param[0]" gives "param" and "a[b][c]" gives "a[b]", while a key
     * without '[' comes back unchanged.
     */
    public static String normalizeErrorKey(String key) {
        return key.contains("[") ? key.substring(0, key.lastIndexOf('[')) : key;
    }


    /**
     * A hidden single-select field whose two options map "offer" and "seek" to localized labels;
     * its icon is null.
     */
    private static ValueParameterField prepareOfferSeek(Context context) {
        ValueParameterField offerSeekField = new ValueParameterField("offer_seek", "offer_seek",
                context.getString(R.string.offer_or_seek), null);
        offerSeekField.isVisible = false;
        offerSeekField.isMultiSelect = false;
        HashMap<String, String> viewValues = new HashMap<String, String>();
        viewValues.put("offer", context.getString(R.string.offer));
        viewValues.put("seek", context.getString(R.string.seek));
        offerSeekField.values.vals = viewValues;
        return offerSeekField;

    }

    /**
     * The source is a HashMap, so entries are visited in no fixed order, and null values are
     * skipped rather than sent empty. The instanceof checks run in order range, value, then plain,
     * and the first match decides the key shape.
     */
    public static Map<String, String> buildPost(HashMap<String, ParameterField> postadData) {

        Map<String, String> postData = new HashMap<>();

        for (Map.Entry<String, ParameterField> field : postadData.entrySet()) {

            if (field.getValue() instanceof RangeParameterField) {
                // Each non-null map entry becomes its own key, e.g. an entry from=10 on post key
                // price gives data[price][from]=10.
                for (Map.Entry<String, String> v : ((RangeParameterField) field.getValue()).value
                        .entrySet()) {
                    if (v.getValue() != null) {
                        postData.put(
                                "data[" + field.getValue().postKey + "][" + v.getKey()
                                        + "]",
                                v.getValue());
                    }
                }

            } else if (field.getValue() instanceof ValueParameterField) {

                // Value fields holding more than one entry use indexed keys "data[postKey][0]",
                // "data[postKey][1]", ... Otherwise they post their single value like a plain field.
                if (((ValueParameterField) field.getValue()).value.size() > 1) {

                    // The index grows only when a value is posted, so nulls leave no gaps: [a,
                    // null, b] gives data[k][0]=a and data[k][1]=b.
                    int index = 0;
                    for (String v : ((ValueParameterField) field.getValue()).value) {
                        if (v != null) {
                            postData.put("data[" + field.getValue().postKey + "][" + (index++) + "]", v);
                        }
                    }

                } else {
                    // With zero or one entry, the field posts getValue under data[postKey], like a
                    // plain field.
                    if (field.getValue().getValue() != null) {
                        postData
                                .put("data[" + field.getValue().postKey + "]",
                                        field.getValue().getValue());
                    }
                }
            } else {
                // Given the map's type, this test filters out only null entries.
                if (field.getValue() instanceof ParameterField) {
                    if (field.getValue().getValue() != null) {
                        postData
                                .put("data[" + field.getValue().postKey + "]",
                                        field.getValue().getValue());
                    }
                }
            }
        }

        return postData;
    }

    /**
     * Returns the first Value whose keys include "offer_seek" and whose categories include the
     * category, or null when none matches.
     */
    public static Value getOfferSeek(String categoryKey) {

        List<Value> values = TablicaApplication.getParametersController().getValues();

        for (Value value : values) {

            if (value.keys.contains("offer_seek") && value.categories.contains(categoryKey)) {
                return value;
            }
        }

        return null;
    }

    public static Value getPrivateBusiness(String categoryKey) {

        List<Value> values = TablicaApplication.getParametersController().getViewValues();
        for (Value value : values) {
            // Values without a category list cannot match and are skipped.
            if (value.categories == null) {
                continue;
            }
            for (String parameterKey : value.keys) {
                // A substring test, so any key containing "private_business" matches.
                if (parameterKey.contains("private_business") && value.categories
                        .contains(categoryKey)) {
                    // Removes the empty-string option from the returned Value itself; it is the
                    // object the controller handed out, so later callers also see it without the
                    // blank option.
                    value.values.vals.remove("");
                    value.values.keys.remove("");
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Same matching as getPrivateBusiness, applied to view parameters through parameter.key; it
     * returns the first match or null and modifies nothing.
     */
    public static ViewParameter getPrivateBusinessParam(String categoryKey) {

        List<ViewParameter> params = TablicaApplication.getParametersController()
                .getViewParameters();
        for (ViewParameter param : params) {
            if (param.categories == null) {
                continue;
            }
            if (param.parameter.key.contains("private_business") && param.categories
                    .contains(categoryKey)) {
                return param;
            }
        }
        return null;
    }

}
