/*
 * Maps between Android key code names and their integer values by reflecting over KeyEvent's
 * public KEYCODE fields once, when the class loads. keyCodeForName accepts names with or without
 * braces in any case, and nameForKeyCode wraps multi-character names in braces, so "{ENTER}" goes
 * both ways. A small fixed set of key codes is also marked special.
 */
package com.garsavio.util;

import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class KeyCodes {

    static final ArrayList keyCodeFields = new ArrayList();
    static final ArrayList specialKeyCodes = new ArrayList();
    static{
        specialKeyCodes.add(KeyEvent.KEYCODE_MENU);
        specialKeyCodes.add(KeyEvent.KEYCODE_BACK);
        specialKeyCodes.add(KeyEvent.KEYCODE_HOME);
        specialKeyCodes.add(KeyEvent.KEYCODE_ENTER);
        specialKeyCodes.add(KeyEvent.KEYCODE_DEL);
        specialKeyCodes.add(KeyEvent.KEYCODE_SEARCH);

        Field[] f = KeyEvent.class.getFields();
        for (int i = 0; i < f.length; i++) {
            if(f[i].getName().contains("KEYCODE")) {
                keyCodeFields.add(f[i]);
            }
        }
    }
    
    public static int keyCodeForName(String name){

        int keyCode = 0;
        // For example "{enter}" becomes KEYCODE_ENTER; a name with no matching field returns 0.
        String searchName = "KEYCODE_" + name.replace("{", "").replace("}", "").toUpperCase();

        for (Field field : (ArrayList<Field>) keyCodeFields) {
            try {
                field.setAccessible(true);
                if(field.getName().equalsIgnoreCase(searchName)){
                    keyCode = field.getInt(null);
                    break;
                }
            } catch (Exception e) { }
        }

        return keyCode;
    }

    public static boolean isSpecialKeyCode(int keyCode){
        return specialKeyCodes.contains(keyCode);
    }

    public static String nameForKeyCode(int keyCode) {

        String name = "";

        for (Field field : (ArrayList<Field>) keyCodeFields) {
            try {
                field.setAccessible(true);
                // The first field in reflection order with a matching value wins; if none matches,
                // the result is the empty string.
                if(field.getInt(null) == keyCode){
                    name = field.getName().replace("KEYCODE_", "");
                    // Single-character names such as A stay bare, while longer ones become, for
                    // example, {ENTER}.
                    if(name.length() > 1){
                        name = "{" + name + "}";
                    }
                    break;
                }
            } catch (Exception e) {
                Log2.logErrorWithException("Could not convert keycode " + keyCode, e);
            }
        }
        
        return name;
    }
}
