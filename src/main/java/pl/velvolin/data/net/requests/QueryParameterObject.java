/*
 * Turns the public fields of a subclass that carry QueryParameter into query parameters on an
 * Android Uri.Builder, using each annotation's value as the name and the field's toString as the
 * value.
 */
package pl.velvolin.data.net.requests;

import android.net.Uri;

import java.lang.reflect.Field;

/**
 * Helper class for transforming object with annotation {@link pl.velvolin.data.net.requests.QueryParameter}
 * into query parameters
 */
public class QueryParameterObject {
    public Uri.Builder addQueryParametersToBuilder(Uri.Builder builder) {
        // getFields returns only public fields, inherited ones included, in no fixed order, so
        // non-public annotated fields are ignored.
        for (Field field : getClass().getFields()) {
            if (field.isAnnotationPresent(QueryParameter.class)) {
                try {
                    QueryParameter annotation = field.getAnnotation(QueryParameter.class);
                    final String queryName = annotation.value();

                    final Object value = field.get(QueryParameterObject.this);

                    // Null fields are left out rather than sent empty.
                    if (value != null) {
                        final String stringValue = value.toString();

                        builder.appendQueryParameter(queryName, stringValue);
                    }
                } catch (Throwable ex) {
                    // A failure on one field is printed, and the loop moves on to the next field.
                    ex.printStackTrace();
                }
            }
        }
        return builder;
    }
}
