package cn.nortedex.broker;

/**
 * 自动生成的构建配置类
 *
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.nortedex.broker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "c360";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.4.4";
  // Fields from the variant
  public static final String BASE_URL = "https://api.sample-host.example:81/broker-api/";
}
