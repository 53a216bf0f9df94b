// Stand-in for the drive server's data: the in-memory state of the DriveServer stand-in (tenants,
// users, sessions, folders and files with their bytes, shares, links, requests, notifications, help
// texts, configs, the app package the update offers), its seed, and the JSON shapes the app's model
// classes read.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds all of the server's state in plain maps and lists of string-keyed maps, filled by seed()
 * from the constructor, and turns those records into the JSON-shaped maps the handlers return.
 * Object, version, device and notification ids come from the counter in id(), so they do not
 * repeat within one Store; Store does no locking itself, and DriveServer's dispatch and most of
 * its helpers synchronize on the instance around each use. Folders and files sit flat in objs and
 * point upward through onpstFolderId, so ancestors, live, auth and path walk parents up to the
 * root. auth returns 80 as soon as the user owns any object on that chain, and otherwise the best
 * level among the shares that match the user. item, info and page combine auth, policy, path and
 * the event and request lists into list rows and detail views. page sorts folders ahead of files
 * and resumes after the row index carried in searchAfter.
 */
final class Store {

    String baseUrl = "";
    String latestVersion = "1.0.0";
    private long seq = 100000000000001000L;

    final Map<String, Map<String, Object>> tenants = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> depts = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> sessions = new LinkedHashMap<>();   // tuid -> session
    final Map<String, String> initKeys = new LinkedHashMap<>();                // encryption uid -> key
    final Map<String, Map<String, Object>> otps = new LinkedHashMap<>();       // codeId -> code
    final Map<String, Map<String, Object>> objs = new LinkedHashMap<>();       // objtId -> folder/file
    final Map<String, Map<String, Object>> uploads = new LinkedHashMap<>();    // phyFileId -> upload
    final Map<String, byte[]> photos = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> outLinks = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> requests = new LinkedHashMap<>();
    final List<Map<String, Object>> notifications = new ArrayList<>();
    final List<Map<String, Object>> events = new ArrayList<>();
    final List<Map<String, Object>> logins = new ArrayList<>();
    final List<Map<String, Object>> mails = new ArrayList<>();
    final Map<String, String> config = new LinkedHashMap<>();
    final Map<String, String> requestSystems = new LinkedHashMap<>();   // request type -> the approval system asked
    final Map<String, byte[]> apps = new LinkedHashMap<>();             // app id -> the package the update hands out
    final Map<String, List<Map<String, Object>>> codes = new LinkedHashMap<>();
    final List<Map<String, Object>> faqs = new ArrayList<>();
    final List<Map<String, Object>> notices = new ArrayList<>();
    final List<Map<String, Object>> terms = new ArrayList<>();
    String lastOtp;
    long sessionLifetime = 86400000L;   // a session older than this is expired (40002)
    Map<String, Object> mailedLink;

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    String id() { return String.valueOf(seq++); }

    static long now() { return System.currentTimeMillis(); }

    static String iso(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    static final String ISO = "yyyy-MM-dd'T'HH:mm:ssZ";

    static String day(long t) { return fmt("yyyy-MM-dd", t); }

    static String fmt(String pattern, long t) { return new SimpleDateFormat(pattern).format(new Date(t)); }

    /** Words the compliance scan looks for in uploaded text. */
    static final List<String> PROHIBITED = List.of("confidential", "password", "resident number");

    /** A tenant's retention (custody) policy. */
    static Map<String, Object> retention(String id, String name, int years, String changeYn) {
        return m("cstdPolicyId", id, "cstdPolicyNm", name, "cstdPrdYY", String.format("%02d", years),
                "cstdPrdMM", "00", "cstdPrdDD", "00", "cstdPolicyPstPrcs", "DELETE", "cstdPolicyHestPrd", "30", "cstdPolicyFileClctDds", "7", "cstdPrdUnlimitedYn", "N", "cstdChangeRequestPossibleYn", changeYn, "cstdPolicyUseYn", "Y",
                "cstdPolicyStatCd", "ACTIVE", "flcmSvcPolicyId", "FP01", "flcmSvcPolicyNm", "Expire and compliance check", "isUseFlcm", true,
                "limitAfterExpirationYn", "Y");
    }

    /** The retention policy of the tenant the object's owner belongs to. */
    Map<String, Object> retentionOf(Map<String, Object> o) {
        return g(tenants.get(s(users.get(s(o.get("ownerId"))).get("tenantId"))), "cstdPolicy");
    }

    /** Sets the retention date of a new file and records the prohibited words found in its text. */
    void scan(Map<String, Object> file) {
        if (file.get("expiredDt") == null) file.put("expiredDt", now() + 86400000L * 365 * Long.parseLong(s(retentionOf(file).get("cstdPrdYY"))));
        // the words are ASCII, so bytes read as Latin-1 match as UTF-8 text would, and a large binary file takes a second, not many
        String text = new String((byte[]) last(file).get("data"), StandardCharsets.ISO_8859_1).toLowerCase();
        List<String> found = new ArrayList<>();
        for (String w : PROHIBITED) if (text.contains(w)) found.add(w);
        file.put("complianceWords", found.isEmpty() ? null : String.join(",", found));
        file.put("complianceDt", found.isEmpty() ? null : now());
    }

    static String s(Object o) { return o == null ? "" : String.valueOf(o); }

    @SuppressWarnings("unchecked")
    static <T> T g(Map<String, Object> map, String key) { return (T) map.get(key); }

    Store() { seed(); }

    // ---- seed -------------------------------------------------------------------------------

    private void seed() {
        tenants.put("10000", m("tenantId", "10000", "name", "Example Corp", "host", "m.files.example", "key", "EXC", "domain", "example.com",
                "cstdPolicy", retention("CP01", "Standard retention", 3, "Y")));
        tenants.put("20000", m("tenantId", "20000", "name", "Sample Partners", "host", "m.files.example", "key", "SPT", "domain", "partner.example",
                "cstdPolicy", retention("CP02", "Partner retention", 1, "N")));
        dept("D000", "Example Corp", null, "10000");
        dept("D100", "Drive Team", "D000", "10000");
        dept("D200", "Design Team", "D000", "10000");
        dept("P000", "Sample Partners", null, "20000");
        Map<String, Object> alice = user("1001", "alice@example.com", "Alice Kim", "10000", "D100", "E", 3);
        Map<String, Object> bob = user("1002", "bob@example.com", "Bob Lee", "10000", "D200", "E", 3);
        bob.put("twoFactor", true);
        Map<String, Object> carol = user("1003", "carol@example.com", "Carol Park", "10000", "D100", "E", 1);
        Store.<List<Map<String, Object>>>g(carol, "devices").add(m("deviceId", id(), "deviceNm", "Old phone", "devicePlatformCd", "00301", "deviceUuid", "old-phone-uuid", "regDt", now() - 86400000L));
        user("2001", "dave@partner.example", "Dave Choi", "20000", "P000", "S", 2);

        config.put("EFL_DRV_PERMANENT_DELETE_USE_YN", "Y");
        config.put("EFL_AUT_MBL_DOWNLOAD_YN", "Y");
        config.put("EFL_DRV_UPLOAD_MAX_FILE_SIZE", "1073741824");
        config.put("EFL_AUT_USER_ALLOW_N_DAY", "30");
        config.put("EFL_COM_USE_FLCM_YN", "Y");
        config.put("EFL_AUTH_SUBCONTRACTOR_IF_YN", "N");
        config.put("EFL_AUT_REG_PARTNER_ACCOUNT_BY_USER_YN", "Y");
        for (String n : new String[] {"001", "002", "004"}) config.put("EFL_AUT_INTERFACE_SYSTEM_NAME_" + n, "Partner Portal");   // the partner's own account system
        config.put("EFL_AUTH_USER_SUBCONTRACTOR_DEFAULT_MAX_USE_DAYS", "90");
        config.put("EFL_AUTH_USER_SUBCONTRACTOR_ACCESS_EXPIRE_DATE_REQUIRED_YN_FOR_MANUAL_CREATION", "Y");
        config.put("EFL_AUTH_USER_STORAGE_DEFAULT_L_DRIV_ALLOC_SIZE", "10");
        config.put("EFL_AUTH_USER_STORAGE_DEFAULT_M_DRIV_ALLOC_SIZE", "10");
        config.put("EFL_AUT_NOTI_EMAIL_PARTNER_ACCESS_TIME_WILL_BE_EXPIRED_BASE_DAYS", "7");
        config.put("EFL_DRV_RECYCLEBIN_STORAGE_PERIOD", "30");
        config.put("EFL_DRV_UPLOAD_CHUNK_SIZE", "2097152");
        config.put("EFL_DRV_UPLOAD_CHUNK_COUNT", "4");
        config.put("EFL_DRV_UPLOAD_CHUNK_MIN_SIZE", "524288");
        config.put("EFL_AUT_REQ_APPROVER_USER_ID", "1001");
        config.put("EFL_COM_PERMANENTLY_DELETE_DAY", "30");
        config.put("EFL_COM_WG_CREATE_USE_YN", "Y");
        config.put("EFL_COM_WG_CREATE_APPROVE_USE_YN", "Y");
        config.put("EFL_DRV_DEFAULT_STORAGE_SIZE", "10737418240");
        config.put("EFL_DRV_MAX_COMPLIANCE_WORDS", "20");
        config.put("OUT_LINK_USE_YN", "Y");
        config.put("OUT_LINK_OPTIONS", "DOWNLOAD,EXPIRE,PWD");
        config.put("OUT_LINK_OPTIONS_DOWNLOAD_MAX", "100");
        config.put("OUT_LINK_OPTIONS_EXPIRED_MAX", "30");
        config.put("OUT_LINK_OPTIONS_PWD_SET_YN", "Y");
        config.put("EFL_DRV_SHARE_CONFIG", "{\"DEFAULT\":{\"FILE\":\"U20VIEW\",\"FOLDER\":\"U20VIEW\"},"   // new share targets' level; what each level may share
                + "\"U20VIEW\":{\"FILE\":true,\"FOLDER\":true,\"canShareManage\":false},\"U40COPY\":{\"FILE\":true,\"FOLDER\":true,\"canShareManage\":false},"
                + "\"U60EDIT\":{\"FILE\":{\"message\":\"\",\"type\":\"ALLOW\"},\"FOLDER\":true,\"canShareManage\":false},"
                + "\"U70SHARE\":{\"FILE\":{\"message\":\"\",\"type\":\"ALLOW\"},\"FOLDER\":true,\"canShareManage\":true}}");
        requestSystems.put("EXPIRATION", "DOCUMENT_ADMIN");
        requestSystems.put("COMPLIANCE", "COMPLIANCE_ADMIN");
        requestSystems.put("WORKGROUP_RETENTION_DATE", "DOCUMENT_ADMIN");
        requestSystems.put("CREATE_WORKGROUP", "WORKGROUP_ADMIN");
        apps.put("202", apk("com.lansabex.brity.drive", latestVersion));

        codes.put("5000014", List.of(code("GENERAL", "General"), code("FILE", "Files and folders"), code("SHARE", "Sharing")));
        codes.put("5000020", List.of(code("LOGIN", "Sign-in"), code("LOGOUT", "Sign-out"), code("FAIL", "Failed sign-in")));
        faqs.add(m("faqId", "F1", "faqCatCd", "GENERAL", "faqTitle", "How do I sign in?", "faqDtlContent", "Pick your company, then enter your ID and password.", "faqOrderSeq", 1));
        faqs.add(m("faqId", "F2", "faqCatCd", "FILE", "faqTitle", "How do I upload a file?", "faqDtlContent", "Tap + in a folder and choose the files.", "faqOrderSeq", 2));
        faqs.add(m("faqId", "F3", "faqCatCd", "SHARE", "faqTitle", "Who can see a shared folder?", "faqDtlContent", "Everyone you add, with the permission you choose.", "faqOrderSeq", 3));
        notices.add(m("anucId", "N1", "anucTitle", "Service maintenance", "anucDtlContent", "The service pauses on Sunday 02:00-04:00.", "anucImportanceYn", "Y", "anucStartDt", day(now() - 86400000L * 3)));
        notices.add(m("anucId", "N2", "anucTitle", "New mobile version", "anucDtlContent", "Version " + latestVersion + " is available.", "anucImportanceYn", "N", "anucStartDt", day(now() - 86400000L)));
        terms.add(m("termsId", "T1", "termsContent", "Terms of service: use the drive for work files only.", "fileVerSno", "1", "termsRegDt", fmt("yyyy-MM-dd HH:mm:ss.SSS", now() - 86400000L * 30)));
        terms.add(m("termsId", "T2", "termsContent", "Privacy policy: we keep your files and sign-in history.", "fileVerSno", "", "termsRegDt", fmt("yyyy-MM-dd HH:mm:ss.SSS", now() - 86400000L * 10)));

        Map<String, Object> aliceRoot = g(alice, "root");
        Map<String, Object> docs = newObj("Documents", "FOLDER", aliceRoot, "1001");
        newObj("Photos", "FOLDER", aliceRoot, "1001");
        Store.<Map<String, Object>>g(alice, "prefer").put(s(docs.get("objtId")), 1);   // alice's frequent folder
        file(aliceRoot, "Welcome.txt", "Welcome to the drive.\nThis file was here from the start.\n".getBytes(StandardCharsets.UTF_8), "1001");
        file(aliceRoot, "Notes.txt", "Wi-Fi password: guest1234\n".getBytes(StandardCharsets.UTF_8), "1001");
        file(docs, "Report.pdf", pdf("Quarterly report", "Sales grew in every region."), "1001").put("expiredDt", now() + 86400000L * 7);
        Map<String, Object> plan = file(g(bob, "root"), "Plan.txt", "Plan for the next release.\n".getBytes(StandardCharsets.UTF_8), "1002");
        Store.<List<Map<String, Object>>>g(plan, "shares").add(share("1001", "INDIVIDUAL", "U40COPY"));
        plan.put("incomLinkUrl", "/link/" + AuthApi.random(10));   // bob's link to it, mailed to alice; start puts the host before it
        plan.put("incomLinkUnautPermCd", "unauth");
        mailedLink = plan;
        Map<String, Object> wg = workgroup("Project Phoenix", "1001", 5368709120L);
        Store.<List<Map<String, Object>>>g(wg, "shares").add(share("D200", "DEPARTMENT", "U60EDIT"));
        file(wg, "Kickoff.txt", "Kickoff notes.\n".getBytes(StandardCharsets.UTF_8), "1001");
        notify("1001", "MOBILE_FILES_SHARED_TO_ME", "Bob Lee shared Plan.txt with you", g(plan, "objtId"), "FOLDER");
        CommonApi.request(this, bob, "creWG", "A shared space for the design files", "1001", List.of())   // bob asks alice for a workgroup
                .putAll(m("objtNm", "Design Archive", "allocUseSize", 50L << 30));
    }

    Map<String, Object> file(Map<String, Object> folder, String name, byte[] data, String userId) {
        Map<String, Object> f = newObj(name, "FILE", folder, userId);
        addVersion(f, data, userId);
        scan(f);
        return f;
    }

    private void dept(String id, String name, String upper, String tenant) {
        depts.put(id, m("deptId", id, "deptNm", name, "deptEngNm", name, "deptLangCdNm", name, "deptCdVal", id,
                "uprDeptId", upper == null ? "" : upper, "tenantId", tenant, "coId", tenant, "deptSectCd", "DEPT", "deptStatCd", "A"));
    }

    Map<String, Object> user(String id, String login, String name, String tenant, String dept, String sect, int maxDevices) {
        Map<String, Object> u = m("userId", id, "userLoginId", login, "pwd", "Passw0rd!", "userNm", name, "tenantId", tenant,
                "deptId", dept, "userSectCd", sect, "userStatCd", "ACTIVE", "twoFactor", false, "maxDevices", maxDevices,
                "devices", new ArrayList<Map<String, Object>>(), "failCnt", 0, "photoId", "", "email", login,
                "onpstId", id(), "accessExpirationTime", sect.equals("S") ? now() + 86400000L * 90 : 0L, "termsAgreeDt", now(),
                "push", new ArrayList<>(List.of(push("MOBILE_MY_FILE_VERSION_UPDATED"), push("MOBILE_OWNER_CHANGED_TO_ME"),
                        push("MOBILE_FILES_UPLOADED_TO_MY_FOLDER"), push("MOBILE_FILES_UPLOADED_TO_FAVORITE_FOLDER"), push("MOBILE_FILES_SHARED_TO_ME"),
                        push("MOBILE_ADDED_TO_SYSTEM_SHARED_FOLDER"), push("MOBILE_PARTNER_ACCESS_TIME_WILL_BE_EXPIRED_IN_N"))),
                "prefer", new LinkedHashMap<String, Object>(), "clicks", new ArrayList<String>());
        Map<String, Object> root = obj("My files", "FOLDER", "", s(u.get("onpstId")), "USER", id);
        u.put("root", root);
        users.put(id, u);
        return u;
    }

    private static Map<String, Object> push(String type) {
        return m("id", type, "configTarget", "MOBILE", "configType", type, "configYn", "Y");
    }

    private static Map<String, Object> code(String value, String name) {
        return m("codeValidVal", value, "thCdValidValNm", name, "cdValidValInfoContent", name);
    }

    Map<String, Object> workgroup(String name, String owner, long size) {
        Map<String, Object> wg = obj(name, "FOLDER", "", id(), "WORKGROUP", owner);
        wg.put("allocUseSize", size);
        return wg;
    }

    static Map<String, Object> share(String target, String sect, String auth) {
        return m("objtShareTgtId", target, "objtShareTgtSectCd", sect, "authCd", auth, "lwrDeptIcluYn", "Y");
    }

    private Map<String, Object> obj(String name, String sect, String parent, String onpst, String onpstSect, String owner) {
        String id = id();
        Map<String, Object> o = m("objtId", id, "objtNm", name, "objtSectCd", sect, "onpstFolderId", parent,
                "onpstId", onpst, "onpstSectCd", onpstSect, "ownerId", owner, "objtRegDt", now(), "objtStatChgDt", now(),
                "objtStatChgUserId", owner, "objtDelCd", "NORMAL", "tags", new ArrayList<String>(),
                "versions", new ArrayList<Map<String, Object>>(), "shares", new ArrayList<Map<String, Object>>());
        objs.put(id, o);
        return o;
    }

    Map<String, Object> newObj(String name, String sect, Map<String, Object> parent, String userId) {
        Map<String, Object> o = obj(name, sect, s(parent.get("objtId")), s(parent.get("onpstId")), s(parent.get("onpstSectCd")), s(parent.get("ownerId")));
        o.put("objtStatChgUserId", userId);
        event(o, userId, sect.equals("FOLDER") ? "CREATE" : "UPLOAD");
        return o;
    }

    Map<String, Object> addVersion(Map<String, Object> file, byte[] data, String userId) {
        List<Map<String, Object>> versions = g(file, "versions");
        Map<String, Object> v = m("fileVerSno", versions.size() + 1, "data", data, "fileSize", (long) data.length,
                "regDt", now(), "userId", userId, "phyFileId", id());
        versions.add(v);
        file.put("objtStatChgDt", now());
        file.put("objtStatChgUserId", userId);
        if (versions.size() > 1) event(file, userId, "VERSIONUP");
        return v;
    }

    static Map<String, Object> last(Map<String, Object> file) {
        List<Map<String, Object>> versions = g(file, "versions");
        return versions.isEmpty() ? null : versions.get(versions.size() - 1);
    }

    void event(Map<String, Object> o, String userId, String type) {
        Map<String, Object> last = last(o);
        events.add(m("objtId", o.get("objtId"), "userId", userId, "evtSectCd", type, "evtOccuDt", now(),
                "fileVerSno", last == null ? null : last.get("fileVerSno"), "objtSectCd", o.get("objtSectCd")));
    }

    void notify(String userId, String type, String message, Object targetId, String targetType) {
        String id = id();
        notifications.add(m("id", id, "userId", userId, "message", message, "additionalMessage", "", "createdTimestamp", now(),
                "clickReadTimestamp", 0L, "moveTargetId", s(targetId), "moveTargetType", targetType,
                "notificationType", type, "notificationCategory", targetType, "stackedNotificationIds", List.of(id)));
    }

    // ---- drive rules ------------------------------------------------------------------------

    Map<String, Object> parent(Map<String, Object> o) { return objs.get(s(o.get("onpstFolderId"))); }

    List<Map<String, Object>> ancestors(Map<String, Object> o) {   // root first, o last
        List<Map<String, Object>> path = new ArrayList<>();
        for (Map<String, Object> p = o; p != null; p = parent(p)) path.add(0, p);
        return path;
    }

    /** Live: neither it nor a folder above it is in the recycle bin. */
    boolean live(Map<String, Object> o) {
        for (Map<String, Object> p : ancestors(o)) if (!"NORMAL".equals(p.get("objtDelCd"))) return false;
        return true;
    }

    List<Map<String, Object>> children(Map<String, Object> folder) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : objs.values())
            if (s(folder.get("objtId")).equals(o.get("onpstFolderId"))) list.add(o);
        return list;
    }

    List<String> deptChain(String deptId) {
        List<String> chain = new ArrayList<>();
        for (Map<String, Object> d = depts.get(deptId); d != null; d = depts.get(s(d.get("uprDeptId")))) chain.add(s(d.get("deptId")));
        return chain;
    }

    /** Permission level of a user on an object: 80 owner, 70 share, 60 edit, 40 copy, 20 view, 0 none. */
    int auth(Map<String, Object> user, Map<String, Object> o) {
        String uid = s(user.get("userId"));
        int best = 0;
        List<String> chain = deptChain(s(user.get("deptId")));
        for (Map<String, Object> p : ancestors(o)) {
            if (uid.equals(p.get("ownerId"))) return 80;
            for (Map<String, Object> sh : Store.<List<Map<String, Object>>>g(p, "shares")) {
                String tgt = s(sh.get("objtShareTgtId"));
                boolean mine = "INDIVIDUAL".equals(sh.get("objtShareTgtSectCd")) ? tgt.equals(uid)
                        : tgt.equals(user.get("deptId")) || ("Y".equals(sh.get("lwrDeptIcluYn")) && chain.contains(tgt));
                if (mine) best = Math.max(best, level(s(sh.get("authCd"))));
            }
        }
        return best;
    }

    static int level(String authCd) {
        return authCd.length() >= 3 && authCd.startsWith("U") ? Integer.parseInt(authCd.substring(1, 3)) : 0;
    }

    static String authCd(int level) {
        switch (level) {
            case 80: return "U80OWN";
            case 70: return "U70SHARE";
            case 60: return "U60EDIT";
            case 40: return "U40COPY";
            case 20: return "U20VIEW";
            default: return "";
        }
    }

    static Map<String, Object> policy(int a, boolean folder) {
        return m("viewList", a >= 20, "openFile", a >= 20, "viewFileWithViewer", a >= 20 && !folder, "viewShareList", a >= 20,
                "viewInLinkUrl", a >= 20, "download", a >= 40, "copy", a >= 40, "rename", a >= 60, "move", a >= 60,
                "delete", a >= 60, "upload", a >= 60 && folder, "create", a >= 60 && folder, "versionup", a >= 60 && !folder,
                "setTag", a >= 60, "releaseTag", a >= 60, "restore", a >= 60, "manageShare", a >= 70, "setInLink", a >= 70,
                "createPublicLink", a >= 70 && !folder, "changeOwner", a >= 80, "changeWorkgroupDate", a >= 80, "setTargetFolder", a >= 80);
    }

    long size(Map<String, Object> o) {
        if ("FILE".equals(o.get("objtSectCd"))) {
            Map<String, Object> v = last(o);
            return v == null ? 0 : (Long) v.get("fileSize");
        }
        long total = 0;
        for (Map<String, Object> c : children(o)) if ("NORMAL".equals(c.get("objtDelCd"))) total += size(c);
        return total;
    }

    // ---- JSON shapes the app reads ------------------------------------------------------------

    Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> d = depts.get(s(u.get("deptId")));
        Map<String, Object> t = tenants.get(s(u.get("tenantId")));
        Map<String, Object> j = m("userId", u.get("userId"), "userLoginId", u.get("userLoginId"), "userNm", u.get("userNm"),
                "userEngNm", u.get("userNm"), "userLangCdNm", u.get("userNm"), "name", u.get("userNm"), "email", u.get("email"),
                "deptId", d.get("deptId"), "deptNm", d.get("deptNm"), "deptEngNm", d.get("deptEngNm"), "deptLangCdNm", d.get("deptNm"),
                "deptCdVal", d.get("deptCdVal"), "deptLeaderLangCdNm", "", "deptPathVal", String.join("/", deptChain(s(d.get("deptId")))),
                "userCopNm", t.get("name"), "userCopEngNm", t.get("name"), "userLangCdCopNm", t.get("name"), "userCopCd", t.get("key"),
                "userCopMarkCd", t.get("key"), "coId", t.get("tenantId"), "coNm", t.get("name"), "coCd", t.get("key"),
                "tenantId", u.get("tenantId"), "userPhotoFilePathVal", u.get("photoId"), "userSectCd", u.get("userSectCd"),
                "userTelno", "+1-555-0" + u.get("userId"), "userCelno", "+1-555-1" + u.get("userId"),
                "userStatCd", u.get("userStatCd"), "userIfYn", "N", "userIfInfoContent", "", "accessExpirationTime", u.get("accessExpirationTime"),
                "accessExpiredYn", "N", "allowNday", Integer.parseInt(config.get("EFL_AUT_USER_ALLOW_N_DAY")), "type", "user", "id", u.get("userId"),
                "config", m("useCstdPolicy", true, "useCpgs", true, "userCstdMap", t.get("cstdPolicy")));   // the user falls under the tenant's retention policy
        return j;
    }

    Map<String, Object> shareTarget(Map<String, Object> sh, Map<String, Object> from, String userType) {
        String tgt = s(sh.get("objtShareTgtId"));
        Map<String, Object> j = new LinkedHashMap<>(sh);
        Map<String, Object> u = users.get(tgt);
        Map<String, Object> d = u != null ? depts.get(s(u.get("deptId"))) : depts.get(tgt);
        j.put("objtShareTgtNm", u != null ? u.get("userNm") : d == null ? tgt : d.get("deptNm"));
        j.put("objtShareTgtDeptNm", d == null ? "" : d.get("deptNm"));
        j.put("objtShareTgtCopNm", u == null ? "" : tenants.get(s(u.get("tenantId"))).get("name"));
        j.put("objtShareTgtPhotoFilePathVal", u == null ? "" : s(u.get("photoId")));
        j.put("email", u == null ? "" : u.get("email"));
        j.put("userType", userType);
        if (from != null) {
            j.put("inheritedFolderId", from.get("objtId"));
            j.put("inheritedFolderPathValNm", pathNm(from));
        }
        return j;
    }

    String pathVal(Map<String, Object> o) { return path(o, null, false); }

    String pathNm(Map<String, Object> o) { return path(o, null, true); }

    /**
     * The path as the app reads it: ids "/1111…/id/…" (browserPathId, pathVal) or names "\My files\A\B"
     * (explorerPathNm, pathValNm), led by the tab the user reaches it from (My files 1111…, Workgroups 1112…,
     * Shared files 1113…, from the share root down); without a user, as its owner sees it.
     */
    String path(Map<String, Object> o, Map<String, Object> user, boolean names) {
        List<Map<String, Object>> chain = ancestors(o);
        String tab;
        if ("WORKGROUP".equals(chain.get(0).get("onpstSectCd"))) tab = names ? "Workgroups" : "111200000000000000";
        else if (user == null || s(user.get("userId")).equals(chain.get(0).get("ownerId"))) {
            chain.remove(0);
            tab = names ? "My files" : "111100000000000000";
        } else {
            while (chain.size() > 1 && auth(user, chain.get(0)) == 0) chain.remove(0);
            tab = names ? "Shared files" : "111300000000000000";
        }
        StringBuilder b = new StringBuilder().append(names ? '\\' : '/').append(tab);
        for (Map<String, Object> p : chain) b.append(names ? '\\' : '/').append(p.get(names ? "objtNm" : "objtId"));
        return b.toString();
    }

    /** DriveItem: the shape of every list row. */
    Map<String, Object> item(Map<String, Object> o, Map<String, Object> user, int index) {
        boolean folder = "FOLDER".equals(o.get("objtSectCd"));
        int a = auth(user, o);
        String uid = s(user.get("userId"));
        Map<String, Object> v = last(o);
        int files = 0, folders = 0;
        if (folder) for (Map<String, Object> c : children(o))
            if ("NORMAL".equals(c.get("objtDelCd"))) { if ("FOLDER".equals(c.get("objtSectCd"))) folders++; else files++; }
        List<Map<String, Object>> pathVals = new ArrayList<>();
        for (Map<String, Object> p : ancestors(o)) pathVals.add(m("objtNm", p.get("objtNm")));
        Map<String, Object> used = lastUse(uid, s(o.get("objtId")));
        Map<String, Object> pending = pendingRequest(s(o.get("objtId")));
        Map<String, Object> chg = users.get(s(o.get("objtStatChgUserId")));
        Long detected = o.get("complianceWords") == null ? null : (Long) o.get("complianceDt");
        Map<String, Object> drive = m("objtId", o.get("objtId"), "objtNm", o.get("objtNm"), "objtSectCd", o.get("objtSectCd"),
                "onpstFolderId", o.get("onpstFolderId"), "objtDelCd", o.get("objtDelCd"), "objtStatChgDt", fmt(ISO, (Long) o.get("objtStatChgDt")),
                "onpstId", o.get("onpstId"), "onpstSectCd", o.get("onpstSectCd"), "pathVal", path(o, user, false), "pathValNm", path(o, user, true),
                "shareRootMrkNm", a < 80 && isShareRoot(o, user) ? o.get("objtNm") : null);
        Map<String, Object> preferred = g(user, "prefer");
        return m("maxAuthCd", authCd(a), "drive", drive,
                "users", m("objtStatChgUser", m("userNm", chg == null ? "" : chg.get("userNm"))),
                "personalization", m("preferred", preferred.get(s(o.get("objtId"))),
                        "usedDt", used == null ? null : iso((Long) used.get("evtOccuDt")), "usedType", used == null ? null : used.get("evtSectCd")),
                "extra", m("pathVals", pathVals, "sortValues", String.valueOf(index), "viewableOnMobile", !folder,
                        "children", m("folder", folders, "file", files),
                        "req", pending == null ? null : m("reqId", pending.get("reqId"), "sancIfVal", pending.get("reqLstId"))),
                "sharedCount", Store.<List<?>>g(o, "shares").size(), "actionPolicy", policy(a, folder),
                "version", v == null ? null : m("fileVerSno", v.get("fileVerSno"), "fileSize", v.get("fileSize"), "lastModDt", fmt(ISO, (Long) v.get("regDt"))),
                "config", m("version", m("complianceDetectedKeywords", o.get("complianceWords"), "complianceDetectedDate", detected == null ? null : fmt(ISO, detected)),
                        "drive", m("expiredDate", o.get("expiredDt") == null ? null : fmt("yyyyMMdd", (Long) o.get("expiredDt")),
                                "expirationRequestStateCode", requestState(o, "extExptDt"), "complianceRequestStateCode", requestState(o, "excProhWrd"),
                                "complianceResult", o.get("complianceWords") == null ? null : "DETECTED",
                                "complianceDeleteDate", detected == null ? null : fmt(ISO, detected + 86400000L * 30))));
    }

    private boolean isShareRoot(Map<String, Object> o, Map<String, Object> user) {
        Map<String, Object> p = parent(o);
        return p == null || auth(user, p) == 0;
    }

    Map<String, Object> lastUse(String userId, String objtId) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Map<String, Object> e = events.get(i);
            if (objtId.equals(e.get("objtId")) && userId.equals(e.get("userId"))) return e;
        }
        return null;
    }

    Map<String, Object> pendingRequest(String objtId) {
        for (Map<String, Object> r : requests.values())
            if ("PROCESSING".equals(r.get("reqStatCd")) && Store.<List<String>>g(r, "objtIds").contains(objtId)) return r;
        return null;
    }

    private Object requestState(Map<String, Object> o, String type) {
        Object state = null;
        for (Map<String, Object> r : requests.values())
            if (type.equals(r.get("reqLstId")) && Store.<List<String>>g(r, "objtIds").contains(s(o.get("objtId")))) state = r.get("reqStatCd");
        return state;
    }

    /** DriveItems / SearchResult: {total, list} of one page. searchAfter is the sortValues of the last row held. */
    Map<String, Object> page(List<Map<String, Object>> rows, Map<String, Object> user, String searchAfter, String size, String field, String order) {
        sort(rows, field, order);
        int from = searchAfter == null || searchAfter.isEmpty() || searchAfter.equals("null") ? 0 : Integer.parseInt(searchAfter.split(",")[0]) + 1;
        int n = size == null || size.isEmpty() ? 20 : Integer.parseInt(size);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = from; i < Math.min(rows.size(), from + n); i++) list.add(item(rows.get(i), user, i));
        return m("total", rows.size(), "list", list);
    }

    void sort(List<Map<String, Object>> rows, String field, String order) {
        Comparator<Map<String, Object>> c;
        if (field != null && (field.toLowerCase().contains("size"))) c = Comparator.comparingLong(this::size);
        else if (field != null && (field.toLowerCase().contains("dt") || field.toLowerCase().contains("date")))
            c = Comparator.comparingLong(o -> (Long) o.get("objtStatChgDt"));
        else c = Comparator.comparing(o -> s(o.get("objtNm")).toLowerCase());
        if ("DESC".equalsIgnoreCase(order)) c = c.reversed();
        rows.sort(Comparator.<Map<String, Object>, Boolean>comparing(o -> !"FOLDER".equals(o.get("objtSectCd"))).thenComparing(c));
    }

    /** FileFolderInfo: the detail shape. */
    Map<String, Object> info(Map<String, Object> o, Map<String, Object> user, boolean withShares) {
        int a = auth(user, o);
        Map<String, Object> v = last(o);
        Map<String, Object> p = parent(o);
        List<Map<String, Object>> shareTgts = new ArrayList<>();
        if (withShares) for (Map<String, Object> sh : Store.<List<Map<String, Object>>>g(o, "shares")) shareTgts.add(shareTarget(sh, null, "user"));
        int[] counts = new int[2];
        count(o, counts);
        return m("objtId", o.get("objtId"), "objtSectCd", o.get("objtSectCd"), "objtNm", o.get("objtNm"),
                "onpstFolderId", o.get("onpstFolderId"), "onpstFolderNm", p == null ? "" : p.get("objtNm"), "pathValNm", path(o, user, true),
                "objtRegDt", o.get("objtRegDt"), "objtStatChgDt", o.get("objtStatChgDt"), "onpstId", o.get("onpstId"),
                "onpstSectCd", o.get("onpstSectCd"), "tagInfoVal", String.join(",", Store.<List<String>>g(o, "tags")),
                "onpstFolderPathVal", p == null ? "" : path(p, user, false), "incomLinkUrl", o.get("incomLinkUrl"), "authCd", authCd(a),
                "sharePolicy", policy(a, "FOLDER".equals(o.get("objtSectCd"))),
                "filePOwnerUserMap", userJson(users.get(s(o.get("ownerId")))),
                "objtStatChgUserMap", userJson(users.get(s(o.get("objtStatChgUserId")))), "shareTgtList", shareTgts,
                "fileVerSno", v == null ? null : v.get("fileVerSno"), "fileSize", size(o),
                "totalInfoMap", m("fileCnt", counts[0], "folderCnt", counts[1], "totalSize", size(o)),
                "objtExpiredDt", o.get("expiredDt"), "incomLinkUnautPermCd", o.get("incomLinkUnautPermCd"));
    }

    void count(Map<String, Object> folder, int[] counts) {
        for (Map<String, Object> c : children(folder)) {
            if (!"NORMAL".equals(c.get("objtDelCd"))) continue;
            if ("FOLDER".equals(c.get("objtSectCd"))) { counts[1]++; count(c, counts); } else counts[0]++;
        }
    }

    /** FolderFile: the raw record shape (restore check, workgroup creation). */
    Map<String, Object> folderFile(Map<String, Object> o) {
        Map<String, Object> v = last(o);
        return m("objtId", o.get("objtId"), "objtNm", o.get("objtNm"), "objtSectCd", o.get("objtSectCd"), "onpstId", o.get("onpstId"),
                "onpstFolderId", o.get("onpstFolderId"), "onpstSectCd", o.get("onpstSectCd"), "objtDelCd", o.get("objtDelCd"),
                "objtDelDt", o.getOrDefault("objtDelDt", 0L), "objtDelUserId", o.get("objtDelUserId"), "objtRegDt", o.get("objtRegDt"),
                "objtRegSvrDt", o.get("objtRegDt"), "objtRegUserId", o.get("ownerId"), "objtStatChgDt", o.get("objtStatChgDt"),
                "objtStatChgSvrDt", o.get("objtStatChgDt"), "objtStatChgUserId", o.get("objtStatChgUserId"), "filePOwnerId", o.get("ownerId"),
                "fileVerSno", v == null ? null : v.get("fileVerSno"), "pathVal", pathVal(o), "pathValNm", pathNm(o),
                "tenantId", users.get(s(o.get("ownerId"))).get("tenantId"), "allocUseSize", o.get("allocUseSize"),
                "evtId", "", "evtOccuAppCd", "", "evtOccuDt", o.get("objtStatChgDt"), "evtOccuIp", "127.0.0.1", "evtReqstrId",
                o.get("objtStatChgUserId"), "evtSectCd", "", "firstRegUserId", o.get("ownerId"), "incomLinkUrl", o.get("incomLinkUrl"));
    }

    /** The app package the update hands out: a zip whose manifest names the package and its version. */
    static byte[] apk(String pkg, String version) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + pkg + "\" versionName=\"" + version + "\"/>").getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF showing the given lines: the "conversion" the viewer gets for text files. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 14 TL");
        for (String line : lines) text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] parts = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(parts[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(parts.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(parts.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
