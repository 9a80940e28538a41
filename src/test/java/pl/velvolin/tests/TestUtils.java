/*
 * Writes a Parcelable into a fresh Parcel, rewinds it, and rebuilds a copy through the class's
 * static CREATOR field, which it finds by reflection.
 */
package pl.velvolin.tests;

import android.os.Parcel;
import android.os.Parcelable;

import junit.framework.Assert;

import java.lang.reflect.Field;

public class TestUtils {
    public static <T extends Parcelable> T parcelableTester(T object){
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        // The rewind is required, because without it createFromParcel would start reading at the
        // end of the written data.
        parcel.setDataPosition(0);

        Field creator = null;
        try {
            // getDeclaredField looks only at fields declared on the exact class, so a class that
            // inherits CREATOR fails here.
            creator = object.getClass().getDeclaredField("CREATOR");
            Object creatorField = creator.get(object);
            if(creatorField instanceof Parcelable.Creator) {
                return ((Parcelable.Creator<T>)creatorField).createFromParcel(parcel);

            }

        } catch (NoSuchFieldException e) {
            Assert.fail("No CREATOR field for parcelalbe");
        } catch (IllegalAccessException e) {
        } finally {
            // The parcel is recycled after createFromParcel has read it, even when the method
            // returns a copy.
            parcel.recycle();
        }
        // Reached when CREATOR isn't a Creator or can't be accessed.
        return null;
    }
}
