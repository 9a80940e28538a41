/*
 * Dumps a view's simple-valued state by reflection. collectProperties walks from the runtime class
 * up through each superclass, reading each level's declared instance fields and invoking its
 * declared no-argument instance methods whose names start with "get" in any case. Only values
 * whose exact class is a boxed primitive or String are kept, keyed by the field or method name.
 */
package com.garsavio.android.properties;

import android.view.View;

import com.garsavio.util.Log2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Properties;

public class ReflectionPropertyProvider implements PropertyProvider
{
    private Properties collectFields(Field[] fields, Object view, Properties properties)
    {        
       for(Field field: fields)
       {
           // Private and protected fields are opened with setAccessible so that field.get can read
           // them.
           if (! field.isAccessible() )
               field.setAccessible(true);
           
           try
           {
             if(!Modifier.isStatic(field.getModifiers()))
              {
                  Object value = field.get(view);

                  // Static fields are skipped. Null values and other types, such as a
                  // SpannableString held in a text field, are left out.
                  if(value != null && isSimpleType(value.getClass()))                  
                     properties.put(field.getName(), value);
              }
          }
          catch (IllegalArgumentException ex)
          {
              Log2.logException(ex);
          }
          catch (IllegalAccessException ex)
          {
              Log2.logException(ex);
          }
       }
       
       return properties;
    }

    private Properties collectGetters(Method[] methods, Object view, Properties properties)
    {        
       for(Method m : methods)
       {        
          // For example, getText and GETTEXT both pass, while isEnabled or a getter taking an
          // argument does not.
          if(m.getParameterTypes().length == 0 && m.getName().toLowerCase().startsWith("get"))
          {
              
              try
              {
                if(!Modifier.isStatic(m.getModifiers()))
                {
                    if (! m.isAccessible() )
                        m.setAccessible(true);

                    // A null argument array is accepted for a method with no parameters. An
                    // exception thrown inside the getter arrives wrapped as
                    // InvocationTargetException.
                    Object value = m.invoke(view, (Object[])null);

                    if(value != null && isSimpleType(value.getClass()))                  
                      properties.put(m.getName(), value);
                }
            }
            catch (IllegalAccessException ex)
            {
                Log2.logException(ex);
            }
            catch (IllegalArgumentException ex)
            {
                Log2.logException(ex);
            }
            catch (InvocationTargetException ex)
            {
                Log2.logException(ex);
            }
          }
       }
       
       return properties;
    }

    private static final HashSet simpleTypes = createSimpleTypes();

    /**
     * Uses exact class equality against the set, so subclasses and interfaces never match.
     */
    @SuppressWarnings("rawtypes")
    public static boolean isSimpleType(Class cls)
    {        
        return simpleTypes.contains(cls);
    }
    
    private static HashSet createSimpleTypes()
    {
        HashSet types = new HashSet();
        types.add(Boolean.class);
        types.add(Character.class);
        types.add(Byte.class);
        types.add(Short.class);
        types.add(Integer.class);
        types.add(Long.class);
        types.add(Float.class);
        types.add(Double.class);
        types.add(Void.class);
        types.add(String.class);
        return types;
    }
    
    public  Properties collectProperties(Object view)
    {
    	Properties properties = new Properties();
        
        try
        {
            Class cls = view.getClass();
            
            // Subclass levels are read first, so a superclass field or getter with the same name
            // overwrites the subclass value.
            while(cls != null)
            {
                Field[] fields = cls.getDeclaredFields();
                collectFields(fields, view, properties);
                
                Method[] methods = cls.getDeclaredMethods();
                collectGetters(methods, view, properties);
                
                cls = cls.getSuperclass();
            }
        }
        catch (Exception ex)
        {
            // An exception not caught in the helpers ends the walk, but the properties gathered so
            // far are still returned.
            Log2.logException(ex);
        }
        
        return properties;
    }
    
    @Override
    public Properties getProperties(View view)
    {
        return collectProperties(view);
    }
}
