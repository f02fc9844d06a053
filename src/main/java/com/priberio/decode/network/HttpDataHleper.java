/*
 * Builds and sends the SDK's HTTP requests: an SDK key check, scan-code reports and a device-model
 * compatibility check. Each is posted as JSON to a URL made from a selectable base host. The
 * endpoint URLs are mutable statics set when the class loads and rewritten by the setScanUrl
 * overloads, so a change affects every later request from any thread. Request bodies are filled
 * from the global Constants state (phone info, location, user name). submitData returns null on a
 * non-200 status and rethrows failures, while submitPostStringData returns the status code or an
 * "err: " string instead.
 */
package com.priberio.decode.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.R;
import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.network.pojo.NewProduct;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.utils.LanguageUtil;
import com.priberio.decode.utils.log.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@NotProguard
public final class HttpDataHleper {
    public enum RequestMethod {
        GET, POST
    }

    private static final String TAG = "HttpDataHleper";

    private static final String CHECKSDK = "checksdk";
    private static final String SCAN = "scan";
    /**
     * These fields are public and mutable, so any code may reassign them. The setScanUrl overloads
     * rewrite SCANQUERYHTTPURL and SDKCHECKHTTPURL.
     */
    public static String SDKCHECKHTTPURL;
    public static String SCANQUERYHTTPURL;
    public static String CHECK_MECHINE_MODEL_URL;

    private static final String PLUGIN_URL = "/plugins/";
    private static final String HEAD_URL = "http://";

    /**
     * Each host can be overridden by a JVM system property; the second argument is the fallback.
     */
    private static String OUT_URL = System.getProperty("priberio.sdk2Host", "s.scanservice.example/app");
    private static String IN_URL = System.getProperty("priberio.sdk2InHost", "192.168.1.119:8081");
    private static String TEST_URL = System.getProperty("priberio.sdk2TestHost", "192.168.1.116:8081");

    /**
     * Base host used whenever the URLs are rebuilt. It starts as OUT_URL.
     */
    private static String BASR_URL = OUT_URL;

    /**
     * 上传数据 刷新 地址
     */
    public static String SDK_DATA_UPLOAD_URL = "http://t.scanservice.example:8011/decodeinfos/insert";

    /**
     * Selectors accepted by setScanUrl(int, Context).
     */
    private static final int OUT = 0;
    private static final int INT = 1;
    private static final int TEST = 2;

    static {
        // Only these three URLs are built from BASR_URL. SDK_DATA_UPLOAD_URL stays fixed.
        SDKCHECKHTTPURL = HEAD_URL + BASR_URL + PLUGIN_URL + CHECKSDK;
        SCANQUERYHTTPURL = HEAD_URL + BASR_URL + PLUGIN_URL + SCAN;
        CHECK_MECHINE_MODEL_URL = HEAD_URL + BASR_URL + "/plugins/" + "/ncompatibleModel/check";
    }

    /**
     * 设置serverUrl 返回是否设置成功
     *
     * @param serverUrl
     */
    @NotProguard
    public static boolean setScanUrl(int serverUrl, Context context) {
        // Only an app whose package appears in the apps_package_name resource may switch hosts. An
        // unknown selector keeps the current base but still returns true. Only the scan URL is
        // rebuilt, so the check URL and model URL keep the host they had at class load.
        boolean serverUrlOkOK = isPriberioKeyOk(context);
        if (serverUrlOkOK) {
            switch (serverUrl) {
                case OUT:
                    BASR_URL = OUT_URL;
                    break;
                case INT:
                    BASR_URL = IN_URL;
                    break;
                case TEST:
                    BASR_URL = TEST_URL;
                    break;
                default:
                    break;
            }
            SCANQUERYHTTPURL = HEAD_URL + BASR_URL + PLUGIN_URL + SCAN;
            return true;
        }
        return false;

    }

    @NotProguard
    public static boolean setScanUrl(String url, Context context) {
        SCANQUERYHTTPURL = HEAD_URL + url + PLUGIN_URL + SCAN;
        SDKCHECKHTTPURL = HEAD_URL + url + PLUGIN_URL + CHECKSDK;
        SdkLog.e(TAG, "httpurl:" + SCANQUERYHTTPURL);
        return true;
    }

    /**
     * 检查当前app 和配置文件中是否包含此app 不包含不处理
     *
     * @param context
     * @return
     */
    @NotProguard
    private static boolean isPriberioKeyOk(Context context) {
        // Matches the running package name exactly, case included, against the bundled list. A
        // null or empty name is rejected.
        String packegeName = context.getPackageName();
        if (packegeName == null || packegeName.equals("")) {
            return false;
        }
        String[] keys = context.getResources().getStringArray(
                R.array.apps_package_name);
        for (String key : keys) {
            if (key.equals(packegeName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotEmptyString(String str) {
        return str != null && str.length() > 0;
    }

    @NotProguard
    public static String sdkCheck(String packagename, String suntechash)
            throws IOException {
        // Returns null when either argument is null. Otherwise it posts device, user and location
        // fields to SDKCHECKHTTPURL and returns the body of a 200 reply, or null. Every exception
        // is caught below, so this body never throws the declared IOException.
        if (packagename == null || suntechash == null) {
            return null;
        }
        String strResult = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("packagename", packagename);
            jsonObject.put("suntechkey", suntechash);
            jsonObject.put("ostype", "0");
            // An unset user name is replaced by "-1" in the shared Constants, so later requests
            // send "-1" as well.
            if (Constants.AppInfo.userName == null || Constants.AppInfo.userName.length() == 0) {
                Constants.AppInfo.userName = "-1";
            }
            jsonObject.put("userid", Constants.AppInfo.userName);
            jsonObject.put("addr", Constants.sScanLocationInfo.getDetailAddress());
            jsonObject.put("timestamp", "" + System.currentTimeMillis());
            jsonObject.put("imei", Constants.PhoneInfo.imei);
            jsonObject.put("model", Constants.PhoneInfo.model);
            jsonObject.put("osversion", Constants.PhoneInfo.osVersion);
            jsonObject.put("lang", Locale.getDefault().getLanguage());
            // A coordinate of -1 means unknown and is sent as an empty string instead of a number.
            jsonObject
                    .put("lon",
                            Constants.sScanLocationInfo.getLongitude() == -1 ? ""
                                    : Constants.sScanLocationInfo
                                    .getLongitude());
            jsonObject
                    .put("lat",
                            Constants.sScanLocationInfo.getLatitude() == -1 ? ""
                                    : Constants.sScanLocationInfo
                                    .getLatitude());
            String params = jsonObject.toString();
            SdkLog.e(TAG, "SDKCHECKHTTPURL:" + SDKCHECKHTTPURL);
            SdkLog.e(TAG, "params:" + params);
            strResult = submitData(SDKCHECKHTTPURL, params, null,
                    RequestMethod.POST.name(), "UTF-8", "application/json");
            SdkLog.e(TAG, "http result:" + strResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    @NotProguard
    public static String sendCodeInformation(String params) {
        // Posts a JSON string that is already built to the scan URL. A non-200 status or any
        // exception gives null.
        String strResult = null;
        try {
            SdkLog.e(TAG, "SCANQUERYHTTPURL:" + SCANQUERYHTTPURL);
            strResult = submitData(SCANQUERYHTTPURL, params, null,
                    RequestMethod.POST.name(), "UTF-8", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Uses the fastjson JSONObject rather than org.json, and the body carries only brand, model
     * and ostype.
     */
    @NotProguard
    public static String checkMachineModel(String brand, String phoneModel, String osType) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("brand", brand);
        jsonObject.put("model", phoneModel);
        jsonObject.put("ostype", osType);
        String params = jsonObject.toString();
        // 非200或连接失败时返回null，不把错误文本当作机型数据
        try {
            return submitData(HttpDataHleper.CHECK_MECHINE_MODEL_URL, params, null,
                    RequestMethod.POST.name(), "UTF-8", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 提交数据
     *
     * @param url           提交地址
     * @param sendString    提交数据
     * @param headers       请求头
     * @param requestMethod 请求方式
     * @return 结果数据
     * @throws Exception
     */
    @NotProguard
    public static String submitData(String url, String sendString,
                                    Map<String, String> headers, String requestMethod, String encode,
                                    String contentType) throws Exception {
        // Connect and read timeouts are 30 seconds each. The body is written before
        // getResponseCode, which completes the exchange. headers may be null; its entries are
        // applied after Content-Type and Accept, so they can override those two.
        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod(requestMethod);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Accept", contentType);
            if (headers != null)
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            PrintWriter out = new PrintWriter(new OutputStreamWriter(
                    conn.getOutputStream(), encode));
            out.write(sendString);
            out.flush();
            out.close();
            int responseCode = conn.getResponseCode();
            String result = null;
            // Any status other than 200 returns null without reading the body.
            if (responseCode == 200) {
                result = dealResponseResult(conn.getInputStream());
            }
            return result;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 处理返回结果
     *
     * @param inputStream
     */
    private static String dealResponseResult(InputStream inputStream) {
        // Reads the whole stream in 1 KB chunks; a read error stops reading and keeps the bytes
        // gathered so far. The bytes are decoded with the platform default charset, which is UTF-8
        // on Android.
        String resultData = null; // 存储处理结果
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

    /**
     * 发送码信息接口
     *
     * @param data
     * @return
     */
    @NotProguard
    public static String sendCodeInformation(Product data) {
        // Copies the Product's fields, plus device and app info from Constants, into a NewProduct,
        // serialises it with fastjson and posts it with submitPostStringData. The result may
        // therefore be a reply body, a bare status code string, or an "err: " message.
        NewProduct newProduct = new NewProduct();
        if (Constants.AppInfo.userName == null || Constants.AppInfo.userName.length() == 0) {
            Constants.AppInfo.userName = "-1";
        }
        newProduct.userid = Constants.AppInfo.userName;
        newProduct.lang = LanguageUtil.getLanguageMode(Constants.mContext);
        newProduct.scantype = data.scanMode;
        newProduct.code = data.id;
        newProduct.lon = data.location_x;
        newProduct.lat = data.location_y;
        newProduct.addr = data.location_adr;
        newProduct.timestamp = "" + System.currentTimeMillis();
        newProduct.suntechkey = data.suntechkey;
        newProduct.model = Constants.PhoneInfo.model;
        newProduct.brand = Constants.PhoneInfo.brand;
        // An empty model or imei is sent as the literal text "null"; a null value stays null.
        if (newProduct.model != null && newProduct.model.equals("")) {
            newProduct.model = "null";
        }
        newProduct.imei = Constants.PhoneInfo.imei;
        if (newProduct.imei != null && newProduct.imei.equals("")) {
            newProduct.imei = "null";
        }
        newProduct.counterfeit = data.counterfeit;
        newProduct.type = data.scanType;
        newProduct.osversion = Constants.PhoneInfo.osVersion;
        // ostype is fixed to "0", the same value sdkCheck sends.
        newProduct.ostype = "0";
        newProduct.packgename = Constants.AppInfo.packagename;
        String sendString = JSON.toJSONString(newProduct);
        SdkLog.e(TAG, "httpurl:" + SCANQUERYHTTPURL);
        SdkLog.e(TAG, "sendString:" + sendString);
        String strResult = submitPostStringData(SCANQUERYHTTPURL, sendString, null, "UTF-8", "application/json", "application/json", null);
        SdkLog.e(TAG, "strResult:" + strResult);
        return strResult;
    }

    /**
     * Returns the same mixed result as submitPostStringData.
     */
    public static String postStringData(String url, String data) {
        return submitPostStringData(url, data, null, "UTF-8", "application/json", "application/json", null);
    }

    @NotProguard
    public static String submitPostStringData(String urlPath, String stringData, String contentLength,
                                              String encoding, String contentType, String httpAccept, String httpAuthorization) {
        // Only the connect timeout is set (6 seconds); reads use the connection default. Optional
        // headers are added only when non-empty. A non-200 status returns the bare code as a
        // string, such as "404", and an IOException returns "err: " followed by its message, so
        // callers must tell both apart from a JSON body.
        String jsonString = "";
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            if (contentType != null && contentType.length() > 0) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (httpAccept != null && httpAccept.length() > 0) {
                conn.setRequestProperty("Accept", httpAccept);
            }
            if (httpAuthorization != null && httpAuthorization.length() > 0) {
                conn.setRequestProperty("Authorization", httpAuthorization);
            }
            if (contentLength != null && contentLength.length() > 0) {
                conn.setRequestProperty("Content-Length", contentLength);
            }

            PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), encoding));
            out.write(stringData);
            out.flush();
            out.close();

            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                jsonString = dealResponseResult(conn.getInputStream());
            } else {
                return "" + responseCode;
            }
        } catch (IOException e) {
            e.printStackTrace();
            String msg = e.getMessage();
            jsonString = "err: " + (msg != null ? msg : "");
        }
        return jsonString;
    }
}
