package pl.velvolin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ua.slandp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "olxua";
  public static final int VERSION_CODE = 69;
  public static final String VERSION_NAME = "3.1.2";
}
