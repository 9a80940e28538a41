/*
 * Names the drawable resource shown by an ImageView. The bitmaps of the drawable fields in
 * android.R.drawable and in the app's generated drawable class are hashed once into a static map
 * from hash to field name. A view's bitmap is hashed and, on a match, reported as "ResourceId",
 * for example "R.drawable.icon". The two factories differ only in the second hasher they give
 * CachingBitmapHasher.
 */
package com.garsavio.android.properties;

import android.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.logging.RClassResolver;
import com.garsavio.hash.BitmapHasher;
import com.garsavio.hash.PixelHashBitmapHasher;
import com.garsavio.hash.CachingBitmapHasher;
import com.garsavio.hash.NativeIdHasher;
import com.garsavio.hash.Sha1BitmapHasher;
import com.garsavio.util.Log2;
import com.garsavio.util.StaticFieldCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class DrawableResourcePropertyProvider implements PropertyProvider
{
    BitmapHasher bitmapHasher;

    final static String RESOURCE_TYPE = "drawable";
    
    /**
     * Static, so it is built once by whichever instance first needs it, using that instance's
     * hasher, and is then shared by all instances.
     */
    static Map drawableIds = null;
    
    public DrawableResourcePropertyProvider(BitmapHasher hasher)
    {
        bitmapHasher = hasher;
    }
    
    private String lookupResourceName(Bitmap bitmap)
    {
        Object hash = bitmapHasher.hash(bitmap);
        
        ensureLoaded();

        // Only an exact hash match counts. When two drawables hash alike, the later put in
        // loadDrawables decides the name.
        if (drawableIds.containsKey(hash))
            return "R." + RESOURCE_TYPE + "." + drawableIds.get(hash);
        else
            return null;        
    }
    
    public static DrawableResourcePropertyProvider createDefault()
    {
        NativeIdHasher hasher1 = new NativeIdHasher();
        PixelHashBitmapHasher hasher2 = new PixelHashBitmapHasher();
        CachingBitmapHasher chash = new CachingBitmapHasher(hasher1, hasher2);        
        return new DrawableResourcePropertyProvider(chash); 
    }
    
    public static DrawableResourcePropertyProvider createAlternate()
    {
        NativeIdHasher hasher1 = new NativeIdHasher();
        Sha1BitmapHasher hasher2 = new Sha1BitmapHasher();
        CachingBitmapHasher chash = new CachingBitmapHasher(hasher1, hasher2);        
        return new DrawableResourcePropertyProvider(chash); 
    }
    
    private void ensureLoaded()
    {
        if(drawableIds == null)
            loadDrawables();
    }
    
    private void loadDrawables()
    {
        // Assigned before loading, so a failure part way leaves a partial map that is never
        // reloaded.
        drawableIds = new HashMap();
        
        try
        {
            Activity activity = GarsavioAndroidAutomation.getRootNode().getActivity();
                    
            // Each entry is a Pair of field name and Integer resource id. Because the try sits
            // outside the loop, one exception ends the whole loop and keeps what was hashed so
            // far.
            for(Iterator it = getDrawableEntries(activity).iterator(); it.hasNext(); ) 
            {
                Pair entry = (Pair)it.next();

                String fieldname = (String)entry.first;
                Integer value = (Integer)entry.second;

                Drawable drawable = activity.getResources().getDrawable(value);

                // Only BitmapDrawable resources that hold a bitmap are indexed, so shape, vector
                // or other drawables are never matched.
                if(drawable instanceof BitmapDrawable)
                {
                    Bitmap bitmap =((BitmapDrawable)drawable).getBitmap();
                    if(bitmap != null)
                    {
                        Object hash = bitmapHasher.hash(bitmap);                
                        drawableIds.put(hash, fieldname);                
                    }
                }
            }
        }
        catch(Exception ex)
        {
            Log2.logException(ex);
        }
    }
    
    @SuppressWarnings("rawtypes")
    private ArrayList getDrawableEntries(Activity activity)
    {
        Class rclass = RClassResolver.findRClass(activity, RESOURCE_TYPE); 
        StaticFieldCollector collector = new StaticFieldCollector();
        // Static fields of the platform drawable class are collected before those of the app's
        // class.
        collector.collectStaticFields(R.drawable.class);
        collector.collectStaticFields(rclass);

        return collector.getValues();
    }
    
    private Bitmap getImageBitmap(View view)
    {
        if (view instanceof ImageView)
        {
            Drawable img = ((ImageView)view).getDrawable();

            // Only an ImageView showing a BitmapDrawable yields a bitmap. Anything else returns
            // null, and getProperties then returns an empty map.
            if(img instanceof BitmapDrawable)
                return ((BitmapDrawable)img).getBitmap();           
        }
    
        return null;
    }

    @Override
    public Properties getProperties(View view)
    {
        Properties properties = new Properties();
        
        Bitmap bitmap = getImageBitmap(view);
        
        if(bitmap != null)
        {
            String id = lookupResourceName(bitmap);
        
            if(id != null)
                properties.put("ResourceId", id);
            
        }
        
        return properties;
    }
}
