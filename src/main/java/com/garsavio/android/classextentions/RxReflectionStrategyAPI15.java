/*
 * Reads and writes a listener stored two levels deep: a View field (outer) holds an object, and a
 * field of that object (inner) holds the listener. Both reflected fields are looked up on first
 * use and cached per strategy instance. Subclasses supply SetConcreteListener for the case where
 * the holder object does not exist yet.
 */
package com.garsavio.android.classextentions;

import android.view.View;

import com.garsavio.util.Log2;

import java.lang.reflect.Field;

/**
 * Abstract implementation for Reflection api 15 and later
 */
public abstract class RxReflectionStrategyAPI15 {

    /**
     * Filled lazily by whichever of GetListener or SetListener runs first, then reused for every
     * view.
     */
    Field listenerInfoField = null;
    Field cachedInnerField = null;

    String innerFieldName;
    String outerFieldName;
    abstract protected void SetConcreteListener(View view, Object listener);

    public RxReflectionStrategyAPI15(String innerFieldName, String outerFieldName){
        this.innerFieldName = innerFieldName;
        this.outerFieldName = outerFieldName;
    }

    public Object GetListener(View view) {
        Object listener = null;

         try {
             if (listenerInfoField == null) {
                 listenerInfoField = View.class.getDeclaredField(this.outerFieldName);
                 listenerInfoField.setAccessible(true);
             }

             Object listenerInfo = listenerInfoField.get(view);

             if (listenerInfo != null) {
                 if(cachedInnerField == null){
                     // Taken from the runtime class of the first non-null holder seen and reused
                     // for later holders.
                     cachedInnerField = listenerInfo.getClass().getDeclaredField(this.innerFieldName);
                     cachedInnerField.setAccessible(true);
                 }

                 listener = cachedInnerField.get(listenerInfo);
             }
         } catch (Exception e) {
             Log2.logException(e);
         }

         // Null when the holder is null (no listener set yet) or when reflection failed; failures
         // are logged.
         return listener;
    }

    public void SetListener(View view, Object listener) {
        try {
            if (listenerInfoField == null) {
                listenerInfoField = View.class.getDeclaredField(this.outerFieldName);
                listenerInfoField.setAccessible(true);
            }

            Object listenerInfo = listenerInfoField.get(view);

            // With no holder there is no object to write into, so the subclass's public-setter
            // route is used.
            if (listenerInfo == null) {
                this.SetConcreteListener(view, listener);
            } else {
                if (cachedInnerField == null){
                    cachedInnerField = listenerInfo.getClass().getDeclaredField(this.innerFieldName);
                    cachedInnerField.setAccessible(true);
                }

                cachedInnerField.set(listenerInfo, listener);
            }
        } catch (Exception e) {
            Log2.logException(e);
        }
    }
}
