/*
 * Holds the constants the library shares: the routing-table file name and the JSON keys read from
 * it, directory names under the app's files directory, the default module version, and error codes
 * with their messages. Each error code is a negative offset from ERROR_CODE_SUCCESS, so download
 * failure is 0 - 8001 = -8001. Utils.ERROR_INFO pairs each code with one of the package-private
 * message strings.
 */
package cn.com.cyvonex.libs.hybooster;

public final class Constants {

  //hybooster
  public static final String TAG = "hybooster";

  //监控页面成功和失败
  public static final String TAG_MONITOR = "hybooster_monitor";

  //file scheme
  public static final String FILE_SCHEME = "file://";

  //配置文件
  public static final String CONFIG_FILE = "vkcustomrouter.json";

  //json 字段
  public static final String JSON_KEY_BASE_URL = "base_url";
  public static final String JSON_KEY_CDN_URL = "cdn_base";
  public static final String JSON_KEY_ASSETS = "assets";
  public static final String JSON_KEY_PAGE = "page";
  public static final String JSON_KEY_PAGE_NAME = "page_name";
  public static final String JSON_KEY_LOCAL = "local";
  public static final String JSON_KEY_ONLINE = "online";
  public static final String JSON_KEY_LOCAL_FOLDER_NAME = "local_folder_name";

  //目录
  public static final String HY_BOOSTER_OFFLINE_DIR = "hybooster_offline";
  public static final String HY_BOOSTER_BACKUP_NAME = "base.back";

  public static final String BACKUP_DIR = "hybooster_baskup";
  public static final String DOWNLOAD_DIR = "hyboster_download";
  /**
   * Root directory under the app files directory; each module's unpacked versions sit under
   * hybooster/<tableName>/hybooster_offline/<version>, and HyBooster's cleanup deletes paths
   * inside this root.
   */
  public static final String HY_BOOSTER_DIR = "hybooster";
  public static final String DEFAULT_HTML_NAME = "index.html";

  //默认线上模块版本号
  public static final String DEFAULT_VERSION = "0";
  /**
   * 成功
   */
  public static final int ERROR_CODE_SUCCESS = 0;

  /**
   * 下载改动文件错误
   */
  public static final int ERROR_CODE_DOWNLOAD_ERROR = ERROR_CODE_SUCCESS - 8001;

  /**
   * 下载完成的改动文件解压错误
   */
  public static final int ERROR_CODE_UNZIP_ERROR = ERROR_CODE_SUCCESS - 8002;

  /**
   * 下载完成的改动文件验证错误
   */
  public static final int ERROR_CODE_MD5CHECK_ERROR = ERROR_CODE_SUCCESS - 8003;

  /**
   * 配置文件找不到
   */
  public static final int ERROR_CODE_CONFIG_MISS_ERROR = ERROR_CODE_SUCCESS - 8004;

  /**
   * 包版本过低
   */
  public static final int ERROR_CODE_VERSION_LOW_ERROR = ERROR_CODE_SUCCESS - 8005;

  /**
   * 合成增量包失败
   */
  public static final int ERROR_CODE_PATCH_ERROR = ERROR_CODE_SUCCESS - 8006;

  /**
   * 参数不合法
   */
  public static final int ERROR_CODE_PARAMS_ERROR = ERROR_CODE_SUCCESS - 8007;


  /**
   * These messages are visible only inside the package and reach callers through
   * Utils.getErrorMsg, keyed by the matching ERROR_CODE value.
   */
  static final String ERROR_MESSAGE_SUCCESS = "OK";
  static final String ERROR_MESSAGE_MD5CHECK_ERROR = "压缩包MD5值不符";
  static final String ERROR_MESSAGE_UNZIP_ERROR = "解压失败";
  static final String ERROR_MESSAGE_DOWNLOAD_ERROR = "下载失败";
  static final String ERROR_MESSAGE_PATCH_ERROR = "增量包合成失败";
  static final String ERROR_MESSAGE_VERSION_LOW_ERROR = "包版本过低";
  static final String ERROR_MESSAGE_CONFIG_MISS_ERROR = "找不到路由表文件";
  static final String ERROR_MESSAGE_PARAMS_ERROR = "参数不合法";

  //判断工具中localfile的key
  public static final String LOCALFILE_KEY = "hybooster_localfile";
}
