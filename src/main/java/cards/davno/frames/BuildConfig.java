package cards.davno.frames;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "wanted.photoframes";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wanted_posters_En";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0";
  // Field from product flavor: wanted_posters
  public static final String FLAVOR_app = "wanted_posters";
  // Field from product flavor: _En
  public static final String FLAVOR_lang = "_En";
}
