package love.ouyuan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "love.ouyuan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "1.1.96";
  public static final String CallbackUrlKO = "https://api.sample-app.example/api/v1/payment/error";
  public static final String CallbackUrlOK = "https://api.sample-app.example/api/v1/payment/success";
  public static final String WeChatAppId = "WECHAT_APP_ID";
  public static final String WeChatAppSecret = "WECHAT_APP_SECRET";
  public static final Integer kDistanceMinimal = 100000;
  public static final Integer kIMAGE_MAX = 1024;
  public static final Integer kItemsByPage = 10;
  public static final Integer kNumMaxPhotos = 8;
  public static final Integer kVideoLenght = 10;
  public static final String animatedImageInitial = "http://media.sample-host.example/images/static/splash.gif";
  public static final String endpoint = System.getProperty("ouyuan.endpoint", "https://api.sample-app.example/api/v1/");
  public static final String legalTermsUrl = "https://www.sample-app.example/";
  public static final String urlDownloadAndroid = "https://play.google.com/store/apps/details?id=love.ouyuan&gl=ES";
  public static final String urlDownloadAppStore = "https://apps.apple.com/us/app/sample-app/idAPP_STORE_ID?l=es&ls=1";
  public static final String urlWeb = "https://www.sample-app.example/";
  public static final String wsendpoint = System.getProperty("ouyuan.wsendpoint", "ws://ws.sample-app.example/api/");
}
