/*
 * Shared label constants naming diagnostic categories: image memory, list type, ads on list and
 * Play Services.
 */
package pl.velvolin.helpers;

public class Bugsense {

        //IMAGE_LOADER
        public static final String IMAGE_LOADER_MEM = "Image memory";

        public static final String LIST_TYPE = "List type";

        public static final String ADS_ON_LIST = "Ads on list";

        public static final String PLAY_SERVICES = "Play Services";
}
