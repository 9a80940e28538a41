package pl.velvolin.config;

/**
 * Settings shared by every country variant.
 */
public class BaseConfig {

    /** List view types: 2 is the plain list, 3 the list with a photo gallery in each row. */
    public static final int LIST_TYPE_LIST = 2;
    public static final int LIST_TYPE_GALLERY = 3;

    public static int getDefaultListType() {
        return LIST_TYPE_LIST;
    }
}
