package comida.clock.wallpaper.leather;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "example.clock.wallpaper.leather";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "universal";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.5";
}
