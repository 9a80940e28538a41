/*
 * Reads and writes a listener kept directly in one View field, found by name through reflection on
 * first use and then cached. Reflection failures are logged: GetListener then returns null and
 * SetListener leaves the view as it was.
 */
package com.garsavio.android.classextentions;

import android.view.View;

import com.garsavio.util.Log2;

import java.lang.reflect.Field;

/**
 * Abstract implementation for Reflection api pre 15
 */
public abstract class RxReflectionStrategyAPILower15 {

    Field cachedField = null;
    Field listenerField = null;

    String listenerFieldName;

    public RxReflectionStrategyAPILower15(String listenerFieldName){
        this.listenerFieldName = listenerFieldName;
    }

    public Object GetListener(View view) {
        Object listener = null;

         try {
             if (listenerField == null) {
                 listenerField = View.class.getDeclaredField(this.listenerFieldName);
                 listenerField.setAccessible(true);
             }

             listener = listenerField.get(view);

         } catch (Exception e) {
             Log2.logException(e);
         }

         return listener;
    }

    public void SetListener(View view, Object listener) {
        try {
            if (listenerField == null) {
                listenerField = View.class.getDeclaredField(this.listenerFieldName);
                listenerField.setAccessible(true);
            }

            // Writes the field directly, so the view's public setter is not called.
            listenerField.set(view, listener);
        } catch (Exception e) {
            Log2.logException(e);
        }
    }
}
