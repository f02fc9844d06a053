package com.priberio.stub;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stands in for the maker's gateway update check "QCCVAS-BIZ-MANAGER/appPackageInfo/checkVersionNew"
 * (lzwc/managers/VersionUpgradeManager): answers the newest package of its own small list for the
 * appId and osType sent, picked by comparing the versions. Served by StubServer.
 */
public final class GatewayService {

    public static final String CHECK_VERSION_PATH = "/QCCVAS-BIZ-MANAGER/appPackageInfo/checkVersionNew";
    /** Where the offered packages are served: files/<id>.apk (the dlUrl of checkVersion). */
    public static final String FILES_PATH = "/files/";

    /** Published packages: appId, osType (1 = Android), version, forceUpdate, what changed. */
    private static final String[][] PACKAGES = {
            {"com.priberio", "1", "2.3.27", "0", "Bluetooth scanner support."},
            {"com.priberio", "1", "2.4.0", "0", "Faster scanning and a new settings screen."},
            {"com.priberio", "2", "2.4.1", "0", "iOS build."},
    };

    private GatewayService() {
    }

    public static StubServer.Reply checkVersion(StubServer.Request request) {
        String appId = request.query.get("appId");
        String osType = request.query.get("osType");
        String[] newest = null;
        for (String[] p : PACKAGES) {
            if (p[0].equals(appId) && p[1].equals(osType) && (newest == null || compare(p[2], newest[2]) > 0)) {
                newest = p;
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (newest == null) {
            reply.put("success", false);
            reply.put("resultCode", "404");
            return StubServer.Reply.json(reply);
        }
        String id = appId + "-" + newest[2];
        JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("appPackageId", appId);
        data.put("appVersion", newest[2]);
        data.put("osType", Integer.parseInt(osType));
        data.put("forceUpdate", Integer.parseInt(newest[3]));
        data.put("updateDesc", newest[4]);
        data.put("dlUrl", StubServer.BASE_URL + "files/" + id + ".apk");
        data.put("online", 1);
        reply.put("success", true);
        reply.put("resultCode", "0");
        reply.put("data", data);
        return StubServer.Reply.json(reply);
    }

    /** The package file of a published version, 64 KiB made from its id; 404 for any other file. */
    public static StubServer.Reply file(StubServer.Request request) {
        String name = request.path.substring(FILES_PATH.length());
        for (String[] p : PACKAGES) {
            if (name.equals(p[0] + "-" + p[2] + ".apk")) {
                StringBuilder bytes = new StringBuilder();
                while (bytes.length() < 64 * 1024) {
                    bytes.append(name).append('\n');
                }
                return new StubServer.Reply(200, "application/vnd.android.package-archive", bytes.toString());
            }
        }
        return StubServer.Reply.status(404, "no file " + name);
    }

    /** Compares dotted versions segment by segment: "2.10" is newer than "2.9". */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = (i < x.length ? Long.parseLong(x[i]) : 0) - (i < y.length ? Long.parseLong(y[i]) : 0);
            if (d != 0) return d > 0 ? 1 : -1;
        }
        return 0;
    }
}
