package com.priberio.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the maker's IM server HTTP APIs ("api/user/...": UUID bind check and bind, update
 * and reset password) and the SMS template API (".../SMS/TemplateSMS") that the account screens
 * call. The accounts themselves live on the XMPP server of stubs/xmpp (prosody): the password
 * update logs in with the old password and changes it over XMPP; the reset sets it with
 * prosodyctl. Own data: the device UUID bindings and the last code "sent" to each phone number.
 * Served by StubServer.
 */
public final class AccountService {

    /** SMS template API path for the account SID the app sends. */
    public static final String SMS_PATH = "/2013-12-26/Accounts/YOUR_ACCOUNT_SID/SMS/TemplateSMS";

    private static final Map<String, String> UUID_USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> SENT_CODES = new ConcurrentHashMap<>();

    private AccountService() {
    }

    /** The last SMS code sent to this phone number, or null. */
    public static String sentCode(String phone) {
        return SENT_CODES.get(phone);
    }

    /** The user this device UUID is bound to, or null. */
    public static String boundUser(String uuid) {
        return UUID_USERS.get(uuid);
    }

    /** SMS template request {to, appId, templateId, datas: [code, minutes]}: records the code. */
    public static StubServer.Reply sendSms(StubServer.Request request) {
        JSONObject body = request.json();
        JSONObject answer = new JSONObject();
        String to = body.getString("to");
        JSONArray datas = body.getJSONArray("datas");
        if (request.header("Authorization") == null || request.query.get("sig") == null) {
            answer.put("statusCode", "111000");
        } else if (to == null || !to.matches("1[0-9]{10}")) {
            answer.put("statusCode", "160042");
        } else if (datas == null || datas.isEmpty()) {
            answer.put("statusCode", "160040");
        } else {
            SENT_CODES.put(to, datas.getString(0));
            answer.put("statusCode", "000000");
            answer.put("templateSMS", "{\"smsMessageSid\":\"" + Long.toHexString(System.nanoTime()) + "\"}");
        }
        return StubServer.Reply.json(answer);
    }

    /** {uuid, username}: code "0" with the bound user when the UUID is bound, else "1". */
    public static StubServer.Reply checkUuidIsBind(StubServer.Request request) {
        String user = UUID_USERS.get(String.valueOf(request.json().getString("uuid")));
        return user == null ? result("1", "uuid not bound", null) : result("0", "bound", user);
    }

    /** {uuid, username}: binds the UUID to the user. */
    public static StubServer.Reply bindUserWithUuid(StubServer.Request request) {
        JSONObject body = request.json();
        String uuid = body.getString("uuid");
        String user = body.getString("username");
        if (uuid == null || user == null) {
            return result("1", "uuid and username needed", null);
        }
        UUID_USERS.put(uuid, user);
        return result("0", "bound", user);
    }

    /** Form {username, oldpassword, newpassword}: "0" when changed, "1" when the old password is wrong. */
    public static StubServer.Reply updatePassword(StubServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("localhost")
                .setHost("127.0.0.1")
                .setPort(Integer.getInteger("priberio.xmppPort", 15222))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setSendPresence(false)
                .build());
        try {
            connection.connect();
            try {
                connection.login(String.valueOf(form.get("username")), String.valueOf(form.get("oldpassword")), "stub");
            } catch (org.jivesoftware.smack.sasl.SASLErrorException e) {
                return result("1", "old password wrong", null);
            }
            AccountManager accounts = AccountManager.getInstance(connection);
            accounts.sensitiveOperationOverInsecureConnection(true);
            accounts.changePassword(form.get("newpassword"));
            return result("0", "password changed", null);
        } finally {
            connection.disconnect();
        }
    }

    /** {username, newpassword}: sets the password; "1" when there is no such account. */
    public static StubServer.Reply resetPassword(StubServer.Request request) throws Exception {
        JSONObject body = request.json();
        String user = body.getString("username");
        String password = body.getString("newpassword");
        if (user == null || password == null || !user.matches("[0-9A-Za-z_.-]+")) {
            return result("1", "no such user", null);
        }
        Process p = new ProcessBuilder("prosodyctl", "--config",
                System.getProperty("priberio.prosodyConfig", "stubs/xmpp/prosody.cfg.lua"),
                "shell", "user", "password", user + "@localhost", password)
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (!p.waitFor(20, TimeUnit.SECONDS)) {
            p.destroy();
            return StubServer.Reply.status(500, "prosodyctl did not answer");
        }
        return p.exitValue() == 0 ? result("0", "password reset", null) : result("1", "no such user", null);
    }

    private static StubServer.Reply result(String code, String msg, String username) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        if (username != null) {
            answer.put("username", username);
        }
        return StubServer.Reply.json(answer);
    }
}
