package cn.fenvatec.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.fenvatec.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 19081;
  public static final String VERSION_NAME = "1.9.81";
  public static final String BUILD_TIMESTAMP = "2026.06.08 22:35";
  public static final String ABN = "appbucket";
  public static final String ABU = "https://oss-cn-beijing.aliyuncs.com";
  public static final String AVBN = "appbucketugc";
  public static final String AVBU = "https://oss-cn-shanghai.aliyuncs.com";
}
