/*
 * Reflects over a class's public fields, inherited ones included, and appends each readable
 * field's name and value as a Pair to a list that grows across calls. Fields that cannot be read
 * without an instance throw and are counted, and only the last such exception is logged with the
 * count.
 */
package com.garsavio.util;

import android.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;

    public class StaticFieldCollector {

        ArrayList values = new ArrayList();

        public ArrayList getValues() {
            return values;
        }

        public void collectStaticFields(Class cls) {
            Exception lastException = null;
            int exceptionCount = 0;

            // A null class adds nothing.
            if (cls == null) {
                return;
            }
            Field[] fields = cls.getFields();
            for (Field field : fields) {
                // Reading a non-static field without an instance throws
                try {
                    Object obj = field.get(null);

                    String key = field.getName();

                    values.add(new Pair(key, obj));

                } catch (Exception ex) {
                    lastException = ex;
                    exceptionCount++;
                }
            }

            if (lastException != null) {
                Log2.logErrorWithException("StaticClassValueIterator encountered " + exceptionCount + "errors. Last Error: ", lastException);
            }
        }
    }
