// Stand-in for the drive server's /auth/v1 calls (sign-in with the encrypted login data, devices,
// password reset, users, departments, settings), part of the DriveServer stand-in.
package stubs.server;

import static stubs.server.Store.g;
import static stubs.server.Store.m;
import static stubs.server.Store.now;
import static stubs.server.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import stubs.server.DriveServer.Call;
import stubs.server.DriveServer.Fail;

final class AuthApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static String random(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    static void register(DriveServer srv) {
        Store st = srv.store;

        srv.open("GET", "/auth/v1/codes/domains", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> t : st.tenants.values())
                list.add(m("codeValidVal", t.get("domain"), "thCdValidValNm", t.get("domain"), "cdValidValInfoContent", t.get("name")));
            return list;
        });
        srv.open("GET", "/auth/v1/users/tenants", c -> {
            if (c.q("id").isEmpty()) throw new Fail(400, "id is required");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> u : st.users.values())
                if (s(u.get("userLoginId")).equalsIgnoreCase(c.q("id"))) {
                    Map<String, Object> t = st.tenants.get(s(u.get("tenantId")));
                    list.add(m("tenantId", t.get("tenantId"), "name", t.get("name"), "host", t.get("host"), "key", t.get("key")));
                }
            return list;
        });
        srv.open("GET", "/auth/v1/application/initInfo", c -> {
            String uid = UUID.randomUUID().toString(), key = random(16);
            st.initKeys.put(uid, key);
            return m("encryption", m("uid", uid, "expirationTime", 300, "key", key));
        });
        srv.open("POST", "/auth/v1/auth/token", c -> login(st, c));
        srv.on("POST", "/auth/v1/auth/token/status", c -> {
            if (!c.json().getAsJsonObject().get("changeDevice").getAsBoolean()) return m("status", c.session.get("status"));
            Map<String, Object> device = g(c.session, "pendingDevice");
            if (device != null) {
                List<Map<String, Object>> devices = g(c.user, "devices");
                devices.sort((a, b) -> Long.compare((Long) a.get("regDt"), (Long) b.get("regDt")));
                while (devices.size() >= (Integer) c.user.get("maxDevices")) devices.remove(0);
                devices.add(device);
                c.session.remove("pendingDevice");
            }
            c.session.put("status", "Normal");
            return m("status", "Normal");
        });
        srv.on("DELETE", "/auth/v1/auth/token", c -> {
            st.sessions.values().remove(c.session);
            st.logins.add(loginEvent(c.user, g(c.session, "device"), "LOGOUT"));
            return true;
        });
        srv.on("POST", "/auth/v1/devices/{deviceId}", c -> {
            JsonObject b = c.json().getAsJsonObject();
            for (Map<String, Object> d : Store.<List<Map<String, Object>>>g(c.user, "devices"))
                if (c.v(0).equals(d.get("deviceId"))) {
                    d.put("pushKeyVal", b.has("pushKeyVal") ? b.get("pushKeyVal").getAsString() : null);
                    return deviceJson(d);
                }
            throw new Fail(400, "unknown device");
        });
        srv.on("DELETE", "/auth/v1/devices/{deviceId}/notiKeys", c -> {
            for (Map<String, Object> d : Store.<List<Map<String, Object>>>g(c.user, "devices"))
                if (c.v(0).equals(d.get("deviceId"))) {
                    d.remove("pushKeyVal");
                    return true;
                }
            throw new Fail(400, "unknown device");
        });

        // password reset: a code is "mailed" (printed, and kept as lastOtp), checked, then the new password set
        srv.open("GET", "/auth/v1/otp", c -> {
            Map<String, Object> u = find(st, c.q("username"), c.q("tenantId"));
            if (u == null || !s(u.get("email")).equalsIgnoreCase(c.q("useremail"))) throw new Fail(10512, "user does not exist");
            String codeId = UUID.randomUUID().toString(), code = String.format("%06d", RANDOM.nextInt(1000000));
            st.otps.put(codeId, m("code", code, "userId", u.get("userId"), "expires", now() + 180000L, "verified", false));
            st.lastOtp = code;
            System.out.println("drive server stand-in: password reset code for " + u.get("userLoginId") + " is " + code);
            return m("codeId", codeId, "expirationTime", 180, "userIfMsg", "", "userIfNm", "", "userIfYN", "N", "userLoginId", u.get("userLoginId"));
        });
        srv.open("POST", "/auth/v1/otp", c -> {
            JsonObject b = c.json().getAsJsonObject();
            Map<String, Object> otp = st.otps.get(str(b, "codeId"));
            if (otp == null || (Long) otp.get("expires") < now()) throw new Fail(10043, "code expired");
            if (!otp.get("code").equals(str(b, "code"))) throw new Fail(10042, "code does not match");
            otp.put("verified", true);
            return m("codeId", str(b, "codeId"));
        });
        srv.open("PUT", "/auth/v1/otp", c -> {
            JsonObject b = c.json().getAsJsonObject();
            Map<String, Object> otp = st.otps.get(str(b, "codeId"));
            if (otp == null || !(Boolean) otp.get("verified")) throw new Fail(10043, "code expired");
            Map<String, Object> u = st.users.get(s(otp.get("userId")));
            u.put("pwd", new String(Base64.getDecoder().decode(str(b, "pwd")), StandardCharsets.UTF_8));   // the app sends it in Base64
            u.put("failCnt", 0);
            st.otps.remove(str(b, "codeId"));
            return true;
        });

        // two-factor sign-in: a code is sent by SMS or mail (printed, and kept as lastOtp), then checked
        srv.on("GET", "/auth/v1/knox/otp", c -> {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            c.session.put("otp", m("code", code, "expires", now() + 180000L, "errors", 0));
            st.lastOtp = code;
            System.out.println("drive server stand-in: two-factor code (" + c.q("otpType") + ") for " + c.user.get("userLoginId") + " is " + code);
            return m("result", "success");
        });
        srv.on("POST", "/auth/v1/knox/otp", c -> {
            Map<String, Object> otp = g(c.session, "otp");
            if (otp == null) return m("result", "fail", "errCode", "MB666", "reason", "no code was sent");
            if ((Long) otp.get("expires") < now()) return m("result", "fail", "errCode", "MB638", "reason", "code expired");
            if (!otp.get("code").equals(str(c.json().getAsJsonObject(), "otpKey"))) {
                int errors = (Integer) otp.get("errors") + 1;
                otp.put("errors", errors);
                if (errors >= 3) c.session.remove("otp");   // a new code must be sent
                return m("result", "fail", "errCode", "MB639", "errorCnt", String.valueOf(errors), "reason", "wrong code");
            }
            c.session.remove("otp");
            c.session.remove("otpPending");
            return m("result", "success");
        });

        srv.on("GET", "/auth/v1/configs/user/notification", c -> g(c.user, "push"));
        srv.on("PUT", "/auth/v1/configs/user/notification", c -> {
            for (JsonElement e : c.json().getAsJsonArray())
                for (Map<String, Object> p : Store.<List<Map<String, Object>>>g(c.user, "push"))
                    if (p.get("configType").equals(str(e.getAsJsonObject(), "configType")))
                        p.put("configYn", str(e.getAsJsonObject(), "configYn"));
            return true;
        });
        srv.on("GET", "/auth/v1/configs/cfg", c -> {
            List<Object> list = new ArrayList<>();
            st.config.forEach((k, v) -> list.add(m("cfgId", k, "cfgVal", v)));
            return list;
        });
        srv.on("PUT", "/auth/v1/users/{userId}/photo", c -> {
            if (!c.v(0).equals(c.uid())) throw new Fail(40006, "no authority");
            if (!c.q("userPhotoFilePathVal").isEmpty() && !st.photos.containsKey(c.q("userPhotoFilePathVal"))) throw new Fail(400, "no such photo");
            c.user.put("photoId", c.q("userPhotoFilePathVal"));
            return "success";
        });
        srv.on("GET", "/auth/v1/users/{userId}", c -> usage(st, user(st, c.v(0))));
        srv.on("GET", "/auth/v1/users", c -> {
            List<Object> list = new ArrayList<>();
            boolean all = "ALL".equals(c.q("userStatCd"));
            List<String> ids = List.of(c.q("userId").split(","));
            for (Map<String, Object> u : st.users.values()) {
                boolean match = c.q.containsKey("deptId") ? c.q("deptId").equals(u.get("deptId")) : ids.contains(s(u.get("userId")));
                if (match && (all || "ACTIVE".equals(u.get("userStatCd")))) list.add(st.userJson(u));
            }
            return list;
        });
        srv.on("GET", "/auth/v1/depts/{deptId}/upper", c -> {
            List<Object> list = new ArrayList<>();
            for (String id : st.deptChain(c.v(0))) {
                Map<String, Object> d = st.depts.get(id);
                list.add(0, m("deptId", id, "deptNm", d.get("deptNm"), "deptEngNm", d.get("deptEngNm"), "deptLangCdNm", d.get("deptNm"),
                        "name", d.get("deptNm"), "uprDeptId", d.get("uprDeptId"), "type", "dept", "id", id));
            }
            return list;
        });
        srv.on("GET", "/auth/v1/depts", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> d : st.depts.values())
                if (d.get("tenantId").equals(c.q("tenantId")) && s(d.get("deptEngNm")).toLowerCase().contains(c.q("deptEngNmLike").toLowerCase())) {
                    Map<String, Object> j = new java.util.LinkedHashMap<>(d);
                    j.put("pathVal", String.join("/", st.deptChain(s(d.get("deptId")))));
                    j.put("deptLeadrUserId", "");
                    if (s(d.get("uprDeptId")).isEmpty()) j.put("uprDeptId", d.get("deptId"));   // a root names itself as its upper department
                    list.add(j);
                }
            return list;
        });
        srv.on("GET", "/auth/v1/userHistory/login", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> e : st.logins) if (c.uid().equals(e.get("userId"))) list.add(0, e);
            return list;
        });
        srv.on("GET", "/auth/v1/codes/{id}", c -> st.codes.getOrDefault(c.v(0), List.of()));
        srv.on("GET", "/auth/v1/user/approver", c -> usage(st, st.users.get(st.config.get("EFL_AUT_REQ_APPROVER_USER_ID"))));
        srv.on("GET", "/auth/v1/user/valid", c -> {
            if (find(st, c.q("userLoginId"), c.q("tenantId")) != null) throw new Fail(10501, "duplicate login id");
            return "valid";
        });
        srv.on("POST", "/auth/v1/users/subcontractors", c -> {
            Map<String, Object> approver = st.users.get(st.config.get("EFL_AUT_REQ_APPROVER_USER_ID"));
            List<Object> created = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (JsonElement e : c.json().getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                if (find(st, str(p, "userLoginId"), c.q("tenantId")) != null) throw new Fail(10501, "duplicate login id");
                Map<String, Object> u = st.user(st.id(), str(p, "userLoginId"), str(p, "userNm"), c.q("tenantId"),
                        st.depts.containsKey(str(p, "deptId")) ? str(p, "deptId") : s(c.user.get("deptId")), "S", 2);
                u.put("userStatCd", "WAITING");
                u.put("termsAgreeDt", 0L);   // has not agreed to the terms yet
                u.put("pwd", random(12));
                if (p.has("accessExpirationTime")) u.put("accessExpirationTime", p.get("accessExpirationTime").getAsLong());
                ids.add(s(u.get("userId")));
                created.add(st.userJson(u));
            }
            Map<String, Object> r = CommonApi.request(st, c.user, "prtAccResi", "", s(approver.get("userId")), List.of());
            r.put("partnerIds", ids);
            return m("reqId", r.get("reqId"), "reqYn", "Y", "users", created);
        });
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static Map<String, Object> find(Store st, String loginId, String tenantId) {
        for (Map<String, Object> u : st.users.values())
            if (s(u.get("userLoginId")).equalsIgnoreCase(loginId) && (tenantId.isEmpty() || tenantId.equals(u.get("tenantId")))) return u;
        return null;
    }

    static Map<String, Object> user(Store st, String id) {
        Map<String, Object> u = st.users.get(id);
        if (u == null) throw new Fail(10512, "user does not exist");
        return u;
    }

    /** The login data: hex of the Base64 text of AES/CBC (zero IV) of the JSON, keyed by the initInfo key. */
    private static Object login(Store st, Call c) throws Exception {
        JsonObject b = c.json().getAsJsonObject();
        String key = st.initKeys.get(str(b, "encryptionUid"));
        if (key == null) throw new Fail(400, "unknown encryption uid");
        String hex = str(b, "encryptLoginData");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        JsonObject p;
        try {
            p = JsonParser.parseString(new String(cipher.doFinal(Base64.getDecoder().decode(new String(bytes, StandardCharsets.UTF_8))), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail(400, "login data cannot be read");
        }
        Map<String, Object> u = find(st, str(p, "id"), str(p, "tenantId"));
        if (u == null) throw new Fail(10003, "id does not exist");
        if (!"ACTIVE".equals(u.get("userStatCd"))) throw new Fail(10009, "account disabled");
        int fails = (Integer) u.get("failCnt");
        if (fails >= 5) throw new Fail(10004, "account locked");
        if (str(p, "pwd").isEmpty() && !str(p, "ssoTokenData").isEmpty()) {   // through the SSO agent
            if (!DriveServer.ssoToken(s(u.get("userLoginId")), str(p, "ssoDeviceId")).equals(str(p, "ssoTokenData")))
                throw new Fail(10020, "sso token expired");
        } else if (!u.get("pwd").equals(str(p, "pwd"))) {
            u.put("failCnt", ++fails);
            throw new Fail(fails >= 5 ? 10004 : 10005, "wrong password (" + fails + "/5)",
                    m("maxLoginFailCount", "5", "userFailCnt", String.valueOf(fails)));
        }
        long expires = (Long) u.get("accessExpirationTime");
        if (expires != 0 && expires < now()) throw new Fail(10016, "access term expired");
        u.put("failCnt", 0);
        JsonObject dev = p.has("device") ? p.getAsJsonObject("device") : new JsonObject();
        Map<String, Object> device = null;
        List<Map<String, Object>> devices = g(u, "devices");
        for (Map<String, Object> d : devices) if (d.get("deviceUuid").equals(str(dev, "deviceUuid"))) device = d;
        boolean full = device == null && devices.size() >= (Integer) u.get("maxDevices");
        if (device == null) {
            device = m("deviceId", st.id(), "regDt", now());
            if (!full) devices.add(device);
        }
        for (String f : new String[] {"deviceNm", "devicePlatformCd", "deviceModelNm", "deviceAppVerNm", "deviceFirmwareVerNm", "deviceUuid"})
            device.put(f, str(dev, f));
        String tuid = UUID.randomUUID().toString().replace("-", ""), chip = random(32);
        Map<String, Object> session = m("tuid", tuid, "chip", chip, "userId", u.get("userId"), "device", device,
                "status", full ? "Abnormal" : "Normal", "langCd", str(p, "langCd"), "since", now());
        if (full) session.put("pendingDevice", device);
        if ((Boolean) u.get("twoFactor") && !str(p, "pwd").isEmpty()) session.put("otpPending", true);   // until the second factor is verified
        st.sessions.put(tuid, session);
        st.logins.add(loginEvent(u, device, "LOGIN"));
        boolean twoFactor = (Boolean) u.get("twoFactor");
        String mail = s(u.get("email"));
        return m("encryptLoginData", "", "auth", m("tuid", tuid, "chip", chip, "status", session.get("status"),
                        "statusCode", full ? "10442" : "200",
                        "extraLogin", twoFactor ? m("knoxmail", true, "sms", true, "smsTarget", "010-****-" + s(u.get("userId")),
                                "mailTarget", mail.charAt(0) + "***" + mail.substring(mail.indexOf('@'))) : null),
                "user", st.userJson(u), "device", deviceJson(device), "code", "", "langCd", str(p, "langCd"), "email", mail,
                "useYn", "Y", "maxLoginFailCount", "5", "userFailCnt", "0");
    }

    static Map<String, Object> deviceJson(Map<String, Object> d) {
        Map<String, Object> j = new java.util.LinkedHashMap<>(d);
        j.remove("regDt");
        return j;
    }

    private static Map<String, Object> loginEvent(Map<String, Object> u, Map<String, Object> d, String type) {
        return m("accssDt", now(), "accssIp", "127.0.0.1", "accssType", type, "deviceId", d.get("deviceId"),
                "devicePlatformCd", d.get("devicePlatformCd"), "devicePlatformNm", "Android", "deviceTypCd", "003",
                "deviceTypNm", "Mobile", "userId", u.get("userId"));
    }

    /** ContentUsagesModel: the user with the storage use computed from the drive. */
    static Map<String, Object> usage(Store st, Map<String, Object> u) {
        Map<String, Object> j = st.userJson(u);
        long used = 0, bin = 0;
        int files = 0;
        for (Map<String, Object> o : st.objs.values()) {
            if (!u.get("onpstId").equals(o.get("onpstId")) || !"FILE".equals(o.get("objtSectCd"))) continue;
            for (Map<String, Object> v : Store.<List<Map<String, Object>>>g(o, "versions")) {
                if (st.live(o)) used += (Long) v.get("fileSize"); else bin += (Long) v.get("fileSize");
            }
            if (st.live(o)) files++;
        }
        long alloc = Long.parseLong(st.config.get("EFL_DRV_DEFAULT_STORAGE_SIZE"));
        long lastLogin = 0, lastAct = 0, agreed = (Long) u.get("termsAgreeDt");
        for (Map<String, Object> e : st.logins)   // oldest first
            if (u.get("userId").equals(e.get("userId"))) {
                lastAct = (Long) e.get("accssDt");
                if ("LOGIN".equals(e.get("accssType"))) lastLogin = lastAct;
            }
        j.putAll(m("storageAllocSize", (int) (alloc >> 30), "storageUseSize", used / 1073741824.0, "recyclebinUseSize", bin / 1073741824.0,   // in GB, as the app shows them
                "stroageUseRate", (double) used / alloc, "storageDoctCnt", files, "storagePrdtTypeCd", "STANDARD",
                "lightDriveStorageAllocSize", 0, "lightStorageUseSize", 0.0, "lightRecyclebinUseSize", 0.0,
                "mailDriveStorageAllocSize", 0, "mailStorageUseSize", 0.0, "mailRecyclebinUseSize", 0.0, "loginFailCnt", u.get("failCnt"),
                "termsAgreeYn", agreed > 0 ? "Y" : "N", "termsAgreeDt", agreed > 0 ? Store.day(agreed) : "",
                "lastLoginDt", lastLogin > 0 ? Store.day(lastLogin) : "", "longTermUnusedYn", "N",
                "coSectCd", "COMPANY", "cretSectCd", "SYSTEM", "chargingDeptId", u.get("deptId"), "chargingDeptName", j.get("deptNm"),
                "chargingDeptEngName", j.get("deptEngNm"), "chargingDeptCdVal", j.get("deptCdVal"), "deptTreeCd", j.get("deptPathVal"),
                "epIdVal", u.get("userLoginId"), "lastActDt", lastAct > 0 ? Store.day(lastAct) : "", "lastCntctIpAddr", "127.0.0.1", "rtmYmd", "",
                "coUseExpireDt", 0L, "lastStatusModDt", "", "lastStatusModUserId", "", "lastStatusModUserNm", "",
                "lastStatusModUserEngNm", "", "lastStatusModUserLoginId", "", "lastUserModDt", "", "firstUserRegDt", "",
                "notAllowedSyncPeriodYmd", "", "userPwdLastModDt", "", "chgTermsAgreeYn", "Y", "chgTermsRegDt", ""));
        return j;
    }

    static JsonArray array(Call c) { return c.json().getAsJsonArray(); }
}
