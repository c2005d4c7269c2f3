package jp.welnotec.situationkareshi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.welnotec.situationkareshi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GooglePlayflavor";
  public static final int VERSION_CODE = 228;
  public static final String VERSION_NAME = "31.0.9";
}
