/*
 * Holds the server base addresses and API path prefix as compile-time constants.
 */
package obsanex.com.and_rgzv;

public class AppState {
    public final  static String DEV_URL = "https://backend.example/";
    public final static String DEV_API = "api/v1/";
    public final static String DEV_URL_ADDRESS = "http://192.168.0.33/php_rgzv/public/";
}
