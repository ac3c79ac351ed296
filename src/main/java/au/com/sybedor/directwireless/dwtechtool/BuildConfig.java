package au.com.sybedor.directwireless.dwtechtool;

public final class BuildConfig {
    public static final String APPLICATION_ID = "au.com.sybedor.directwireless.dwtechtool";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 50;
    public static final String VERSION_NAME = "33.2.0";
}
