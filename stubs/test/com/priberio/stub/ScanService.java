package com.priberio.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the maker's scan service ("scan-service/..."): the SDK licence check (always
 * refuses), the code lookup decode/qcc, the scan parameters scan/params, the result page those
 * lookups point at, and the decode statistics upload decodeinfos/insert. Its data: a few
 * registered codes (the 108-character cipher part of a scanned code) with their product and scan
 * parameters. Served by StubServer.
 */
public final class ScanService {

    /** Base URL of the scan service's code calls (what a granted licence would hand out). */
    public static final String SERVICE_URL = StubServer.BASE_URL + "scan-service/";

    /** A registered code's product and scan parameters. */
    private static final class Product {
        final String name;
        final boolean expired;
        final int cameraType, dotSize, maxDistance, picQuality, warnDistance;

        Product(String name, boolean expired, int cameraType, int dotSize, int maxDistance, int picQuality, int warnDistance) {
            this.name = name;
            this.expired = expired;
            this.cameraType = cameraType;
            this.dotSize = dotSize;
            this.maxDistance = maxDistance;
            this.picQuality = picQuality;
            this.warnDistance = warnDistance;
        }
    }

    private static final Map<String, Product> PRODUCTS = new HashMap<>();

    static {
        PRODUCTS.put(code("PRB0001"), new Product("Green tea gift box 250 g", false, 1, 6, 120, 80, 150));
        PRODUCTS.put(code("PRB0002"), new Product("Wine 750 ml, lot 2024-07", false, 2, 5, 100, 60, 125));
        PRODUCTS.put(code("PRB0003"), new Product("Face cream 50 ml (campaign ended)", true, 1, 6, 120, 80, 150));
    }

    /** Scans seen per code, shown on the result page. */
    private static final Map<String, Integer> SCANS = new ConcurrentHashMap<>();
    private static final List<JSONObject> DECODE_INFOS = new ArrayList<>();

    private ScanService() {
    }

    /** A registered code: its id padded with '0' to the 108 characters of a code's cipher part. */
    public static String code(String id) {
        StringBuilder sb = new StringBuilder(id);
        while (sb.length() < 108) {
            sb.append('0');
        }
        return sb.toString();
    }

    /**
     * plugins/checksdk, the older SDK's check (SDKManager2 through HttpDataHleper.sdkCheck): refuses
     * too; only code "0" would be a pass.
     */
    static StubServer.Reply checkSdk(StubServer.Request request) {
        JSONObject in = request.json();
        String packageName = in.getString("packagename");
        String key = in.getString("suntechkey");
        JSONObject out = new JSONObject();
        out.put("code", "1");
        out.put("msg", key == null || key.isEmpty() ? "No SDK key sent for " + packageName
                : "SDK key " + key + " is not licensed for " + packageName);
        return StubServer.Reply.json(out);
    }

    /** sdk/verify: no licence is granted to anyone; the message says why for this request. */
    static StubServer.Reply verify(StubServer.Request request) {
        JSONObject in = request.json();
        String bundleId = in.getString("bundleId");
        String authKey = in.getString("authKey");
        String message;
        if (bundleId == null || bundleId.isEmpty()) {
            message = "Missing parameter: bundleId";
        } else if (authKey == null || authKey.isEmpty()) {
            message = "No SDK key sent for " + bundleId;
        } else {
            message = "SDK key " + authKey + " is not licensed for " + bundleId;
        }
        return result("SDK000401", message, null);
    }

    /** decode/qcc: looks the code up; the result page URL and scan parameters, or why not. */
    static StubServer.Reply qcc(StubServer.Request request) {
        JSONObject in = request.json();
        String code = in.getString("code");
        if (code == null || code.isEmpty()) {
            return result("QCC004000", "Missing parameter: code", null);
        }
        Product product = PRODUCTS.get(code);
        if (product == null) {
            return result("QCC019999", "Unknown code", null);
        }
        if (product.expired) {
            return result("QCC010020", "This code has expired", null);
        }
        int scans = SCANS.merge(code, 1, Integer::sum);
        JSONObject scanParam = new JSONObject(true);
        scanParam.put("cameraType", String.valueOf(product.cameraType));
        scanParam.put("dotSize", String.valueOf(product.dotSize));
        scanParam.put("maxDistance", String.valueOf(product.maxDistance));
        scanParam.put("picQuality", String.valueOf(product.picQuality));
        scanParam.put("warnDistance", String.valueOf(product.warnDistance));
        JSONObject data = new JSONObject(true);
        data.put("url", SERVICE_URL + "result?code=" + code + "&scanType=" + in.getString("scanType")
                + "&counterfeit=" + in.getString("counterfeit") + "&n=" + scans);
        data.put("scanParam", scanParam);
        return result("0", "success", data);
    }

    /** scan/params: the code's scan parameters, as the JSON text of {scanParam: {...}}. */
    static StubServer.Reply scanParams(StubServer.Request request) {
        String code = request.json().getString("code");
        Product product = code == null ? null : PRODUCTS.get(code);
        if (product == null) {
            return result(code == null ? "QCC004000" : "QCC019999",
                    code == null ? "Missing parameter: code" : "Unknown code", null);
        }
        JSONObject scanParam = new JSONObject(true);
        scanParam.put("dotSize", product.dotSize);
        scanParam.put("maxDistance", product.maxDistance);
        scanParam.put("picQuality", product.picQuality);
        scanParam.put("warnDistance", product.warnDistance);
        JSONObject data = new JSONObject();
        data.put("scanParam", scanParam);
        return result("0", "success", data.toJSONString());
    }

    /** result?code=..: the page a lookup's URL opens. */
    static StubServer.Reply resultPage(StubServer.Request request) {
        String code = request.query.get("code");
        Product product = code == null ? null : PRODUCTS.get(code);
        if (product == null) {
            return StubServer.Reply.html("<html><body><h1>Unknown code</h1></body></html>");
        }
        String state = request.query.get("counterfeit");
        String line = "0".equals(request.query.get("scanType")) ? "Trace record found"
                : "0".equals(state) ? "Genuine product" : "Not verified (check state " + state + ")";
        return StubServer.Reply.html("<html><head><title>" + product.name + "</title></head><body><h1>" + product.name
                + "</h1><p>" + line
                + "</p><p>Scanned " + SCANS.getOrDefault(code, 0) + " time(s)</p></body></html>");
    }

    /** decodeinfos/insert: keeps the decode statistics record. */
    static StubServer.Reply insertDecodeInfo(StubServer.Request request) {
        JSONObject record = request.json();
        if (record.isEmpty()) {
            return result("QCC004000", "Missing decode info", null);
        }
        synchronized (DECODE_INFOS) {
            DECODE_INFOS.add(record);
            return result("0", "saved", DECODE_INFOS.size());
        }
    }

    private static StubServer.Reply result(String resultCode, String message, Object data) {
        JSONObject out = new JSONObject(true);
        out.put("resultCode", resultCode);
        out.put("message", message);
        out.put("data", data);
        out.put("dateTime", System.currentTimeMillis());
        return StubServer.Reply.json(out);
    }
}
