// Stand-in for the drive server's /common/v1 calls and the request flows (retention change,
// compliance exception, workgroup creation and retention, ownership transfer, partner registration,
// approval), notifications, help center, user search and the app-version answer and package; part of the
// DriveServer stand-in.
package stubs.server;

import static stubs.server.AuthApi.str;
import static stubs.server.Store.g;
import static stubs.server.Store.m;
import static stubs.server.Store.now;
import static stubs.server.Store.s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.server.DriveServer.Call;
import stubs.server.DriveServer.Fail;
import stubs.server.DriveServer.Raw;

final class CommonApi {

    private static final Map<String, String> KINDS = Map.of("extExptDt", "Retention period change", "excProhWrd", "Prohibited word exception",
            "chgWGDt", "Workgroup retention date change", "creWG", "Workgroup creation", "chgOwner", "Ownership transfer",
            "prtAccResi", "Partner account registration");

    static void register(DriveServer srv) {
        Store st = srv.store;

        srv.open("GET", "/common/v1/app/version", c -> m("appDownloadUrl", st.baseUrl + "/common/v1/app/download/202",
                "isNeedUpdate", compare(c.q("currentVersion"), st.latestVersion) < 0, "lastestBuildAppVersion", st.latestVersion));
        srv.on("GET", "/common/v1/configs/cfg/{id}", c -> {
            if (!st.config.containsKey(c.v(0))) throw new Fail(20611, "no such config");
            return m("cfgId", c.v(0), "cfgVal", st.config.get(c.v(0)));
        });
        srv.open("GET", "/common/v1/app/download/{appId}", c -> st.apps.containsKey(c.v(0))
                ? new Raw(200, "application/vnd.android.package-archive", st.apps.get(c.v(0))) : new Raw(404, "text/plain", new byte[0]));
        srv.on("GET", "/common/v1/cstd-policy/{tenantId}/user", c -> {
            if (!st.tenants.containsKey(c.v(0))) throw new Fail(400, "unknown tenant");
            return st.tenants.get(c.v(0)).get("cstdPolicy");
        });

        // ---- notifications ----
        srv.on("GET", "/common/v1/notification/unreadCount", c -> mine(st, c).stream().filter(n -> (Long) n.get("clickReadTimestamp") == 0).count());
        srv.on("GET", "/common/v1/notification", c -> {
            List<Map<String, Object>> all = mine(st, c);
            int from = 0;
            for (int i = 0; i < all.size(); i++) if (all.get(i).get("id").equals(c.q("lastNotificationId"))) from = i + 1;
            return m("notificationViews", all.subList(from, Math.min(all.size(), from + 20)));
        });
        srv.on("PUT", "/common/v1/notification/all", c -> {
            for (Map<String, Object> n : mine(st, c)) if ((Long) n.get("clickReadTimestamp") == 0) n.put("clickReadTimestamp", now());
            return true;
        });
        srv.on("PUT", "/common/v1/notification", c -> {
            List<String> ids = new ArrayList<>();
            for (JsonElement e : c.json().getAsJsonArray()) ids.add(e.getAsString());
            for (Map<String, Object> n : mine(st, c)) if (ids.contains(s(n.get("id")))) n.put("clickReadTimestamp", now());
            return true;
        });

        // ---- help center ----
        srv.open("GET", "/common/v1/helpcenter/info", c -> {
            Map<String, Object> tenant = st.tenants.get(c.q("tenantId").isEmpty() && c.user != null ? s(c.user.get("tenantId")) : c.q("tenantId"));
            if (tenant == null) throw new Fail(400, "unknown tenant");
            String domain = s(tenant.get("domain"));
            return m("EFL_COM_HELPCENTER_EMAIL", "help@" + domain, "EFL_COM_EFSS_LIGHT_EMAIL", "light@" + domain,
                    "EFL_COM_HELPCENTER_HOURS", "09:00-18:00", "EFL_COM_HELPCENTER_TEL", "+1-555-0100");
        });
        srv.on("GET", "/common/v1/helpcenter/terms/privacy", c -> {
            int n = c.q("limit").isEmpty() ? st.terms.size() : Integer.parseInt(c.q("limit"));
            return m("list", st.terms.subList(0, Math.min(n, st.terms.size())));
        });
        srv.on("GET", "/common/v1/helpcenter/terms/html/{termsId}", c -> {
            String html = "<html><body><h3>" + c.v(0) + "</h3><p>" + terms(st, c.v(0)).get("termsContent") + "</p></body></html>";
            return new Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        });
        srv.on("GET", "/common/v1/helpcenter/terms/{termsId}", c -> terms(st, c.v(0)));
        srv.on("GET", "/common/v1/helpcenter/anuc", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : st.notices) if (matches(c, n, "anucTitle", "anucDtlContent")) rows.add(notice(n));
            return pageOf(c, rows);
        });
        srv.on("GET", "/common/v1/helpcenter/anuc/{noticeId}", c -> {
            for (Map<String, Object> n : st.notices) if (n.get("anucId").equals(c.v(0))) return notice(n);
            throw new Fail(20611, "no such notice");
        });
        srv.on("GET", "/common/v1/helpcenter/faq", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> f : st.faqs)
                if (matches(c, f, "faqTitle", "faqDtlContent") && (c.q("faqCatCd").isEmpty() || c.q("faqCatCd").contains(s(f.get("faqCatCd"))))) rows.add(faq(st, f));
            return pageOf(c, rows);
        });
        srv.on("GET", "/common/v1/helpcenter/faq/{faqId}", c -> {
            for (Map<String, Object> f : st.faqs) if (f.get("faqId").equals(c.v(0))) return faq(st, f);
            throw new Fail(20611, "no such faq");
        });
        srv.on("GET", "/common/v1/codes/{codes}", c -> st.codes.getOrDefault(c.v(0), List.of()));
        srv.on("GET", "/common/v1/helpcenter/question", c -> m("fromEmail", c.user.get("email"),
                "toEmail", "help@" + st.tenants.get(s(c.user.get("tenantId"))).get("domain"), "ccEmail", ""));
        srv.on("POST", "/common/v1/helpcenter/question/attachment", c -> {
            Map<String, Object> mail = m("userId", c.uid(), "sentAt", now(), "size", c.bytes.length);
            String body = new String(c.bytes, StandardCharsets.UTF_8);
            for (String field : new String[] {"toEmail", "title", "content"}) {
                int at = body.indexOf("name=\"" + field + "\"");
                if (at >= 0) { int from = body.indexOf("\r\n\r\n", at) + 4; mail.put(field, body.substring(from, body.indexOf("\r\n--", from))); }
            }
            List<String> files = new ArrayList<>();
            for (Matcher f = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(body); f.find(); ) files.add(f.group(1));
            mail.put("files", files);
            st.mails.add(mail);
            return "success";
        });

        // ---- people ----
        srv.on("GET", "/common/v1/search/instant/user", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> u : st.users.values())
                if (!u.equals(c.user) && "ACTIVE".equals(u.get("userStatCd")) && hit(u, c.q("query"))) list.add(st.userJson(u));
            return list;
        });
        srv.on("GET", "/common/v1/search/instant", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> u : st.users.values()) if ("ACTIVE".equals(u.get("userStatCd")) && hit(u, c.q("query"))) list.add(st.userJson(u));
            for (Map<String, Object> d : st.depts.values())
                if (s(d.get("deptNm")).toLowerCase().contains(c.q("query").toLowerCase()))
                    list.add(m("deptId", d.get("deptId"), "deptNm", d.get("deptNm"), "deptEngNm", d.get("deptEngNm"), "name", d.get("deptNm"), "type", "dept", "id", d.get("deptId")));
            return list;
        });

        // ---- requests ----
        srv.on("GET", "/drive/v1/file-lifecycle/{type}/request/reason", c -> c.v(0).equals("COMPLIANCE")
                ? List.of(m("key", "BUSINESS", "value", "Needed for business", "message", "Needed for business"), m("key", "FALSE_DETECTION", "value", "Wrongly detected", "message", "Wrongly detected"),
                        m("key", "ETC", "value", "Other", "message", "Other"))
                : List.of(m("key", "IN_USE", "value", "Still in use", "message", "Still in use"), m("key", "LEGAL", "value", "Legal hold", "message", "Legal hold"),
                        m("key", "ETC", "value", "Other", "message", "Other")));
        DriveServer.Handler system = c -> {
            String sys = st.requestSystems.get(c.v(0).toUpperCase());   // the retention screen sends "compliance" in lower case
            if (sys == null) throw new Fail(400, "unknown request type");
            return sys;
        };
        srv.on("GET", "/drive/v1/file-lifecycle/{type}/request/system", system);
        srv.on("GET", "/drive/v1/folder/{type}/request/system", system);
        DriveServer.Handler approvers = c -> List.of(st.userJson(st.users.get(st.config.get("EFL_AUT_REQ_APPROVER_USER_ID"))));
        srv.on("GET", "/drive/v1/file-lifecycle/{type}/request/approver", approvers);
        srv.on("GET", "/drive/v1/folder/{type}/request/approver", approvers);
        srv.on("GET", "/drive/v1/cdmdtct/maxCountWords", c -> st.config.get("EFL_DRV_MAX_COMPLIANCE_WORDS"));
        srv.on("POST", "/drive/v1/file-lifecycle/{type}/request", c -> {
            JsonObject b = c.json().getAsJsonObject();
            String kind = c.v(0).equalsIgnoreCase("COMPLIANCE") ? "excProhWrd" : "extExptDt";
            List<String> ids = new ArrayList<>();
            for (JsonElement e : b.getAsJsonArray("fileIds")) {
                Map<String, Object> o = DriveApi.obj(st, c, e.getAsString(), 60);
                if (st.pendingRequest(e.getAsString()) != null) throw new Fail(400, "a request is already pending for " + o.get("objtNm"));
                ids.add(e.getAsString());
            }
            Map<String, Object> r = request(st, c.user, kind, str(b, "reason"), str(b, "approverId"), ids);
            r.put("expireDate", DriveApi.date(str(b, "expiredDate"), 0));
            r.put("reasonKey", str(b, "reasonKey"));
            return true;
        });
        srv.on("POST", "/drive/v1/folder/{type}/request", c -> {
            JsonObject b = c.json().getAsJsonObject();
            if (c.v(0).equals("CREATE_WORKGROUP")) {
                if (!"Y".equals(st.config.get("EFL_COM_WG_CREATE_USE_YN"))) throw new Fail(403, "workgroup creation is off");
                if (!"Y".equals(st.config.get("EFL_COM_WG_CREATE_APPROVE_USE_YN")) || c.uid().equals(str(b, "approverId")))   // one's own approver creates it at once
                    return m("folderFile", st.folderFile(st.workgroup(str(b, "objtNm"), c.uid(), (long) DriveApi.num(str(b, "allocUseSize")) << 30)), "isCreatedFolder", true);
                Map<String, Object> r = request(st, c.user, "creWG", str(b, "reqRsn"), str(b, "approverId"), List.of());
                r.put("objtNm", str(b, "objtNm"));
                r.put("allocUseSize", (long) DriveApi.num(str(b, "allocUseSize")) << 30);
                return m("folderFile", m("objtNm", str(b, "objtNm"), "objtId", "", "objtSectCd", "FOLDER", "onpstSectCd", "WORKGROUP",
                        "tenantId", c.user.get("tenantId"), "allocUseSize", r.get("allocUseSize")), "isCreatedFolder", false);
            }
            Map<String, Object> o = DriveApi.obj(st, c, str(b, "objtId"), 80);
            if (st.pendingRequest(str(b, "objtId")) != null) throw new Fail(400, "a request is already pending");
            Map<String, Object> r = request(st, c.user, "chgWGDt", str(b, "reqRsn"), str(b, "approverId"), List.of(s(o.get("objtId"))));
            r.put("expireDate", DriveApi.date(str(b, "retentionDt"), 0));
            return m("reqId", r.get("reqId"));
        });
        srv.on("POST", "/drive/v1/move/auth", c -> {
            JsonObject b = c.json().getAsJsonObject();
            Map<String, Object> target = AuthApi.user(st, str(b, "targetUserId"));
            if (target.equals(c.user)) throw new Fail(400, "cannot transfer to yourself");
            Map<String, Object> r = request(st, c.user, "chgOwner", "", s(target.get("userId")), List.of());
            r.put("cleanShareYn", str(b, "cleanShareYn"));
            return r.get("reqId");
        });
        srv.on("POST", "/common/v1/req/status/target", c -> {
            JsonObject b = c.json().getAsJsonObject(), out = new JsonObject();
            for (JsonElement e : b.getAsJsonArray("objtIds"))
                for (Map<String, Object> r : st.requests.values())
                    if (Store.<List<String>>g(r, "objtIds").contains(e.getAsString()) && (str(b, "reqLstId").isEmpty() || str(b, "reqLstId").equals(r.get("reqLstId"))))
                        out.add(e.getAsString(), DriveServer.GSON.toJsonTree(m("reqId", r.get("reqId"), "reqStatCd", r.get("reqStatCd"))));
            return out;
        });
        srv.on("GET", "/common/v1/req", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            boolean received = "received".equals(c.q("reqType"));
            for (Map<String, Object> r : st.requests.values())
                if (c.uid().equals(r.get(received ? "approverId" : "regUserId")) && (c.q("reqListType").isEmpty() || c.q("reqListType").equals(r.get("reqLstId"))))
                    rows.add(0, req(st, r));
            if ("asc".equalsIgnoreCase(c.q("sortOrder"))) java.util.Collections.reverse(rows);
            int limit = c.q("limit").isEmpty() ? 20 : Integer.parseInt(c.q("limit"));
            int from = Math.max(0, (c.q("page").isEmpty() ? 1 : Integer.parseInt(c.q("page"))) - 1) * limit;
            return rows.subList(Math.min(from, rows.size()), Math.min(from + limit, rows.size()));
        });
        srv.on("GET", "/common/v1/req/{id}", c -> {
            Map<String, Object> r = st.requests.get(c.v(0));
            if (r == null || !c.uid().equals(r.get("regUserId")) && !c.uid().equals(r.get("approverId"))) throw new Fail(20611, "no such request");
            List<Object> targets = new ArrayList<>();
            for (String id : Store.<List<String>>g(r, "objtIds")) {
                Map<String, Object> o = st.objs.get(id);
                Map<String, Object> v = o == null ? null : Store.last(o);
                targets.add(m("reqId", r.get("reqId"), "objtId", id, "objtNm", o == null ? "" : o.get("objtNm"), "objtSectCd", o == null ? "" : o.get("objtSectCd"),
                        "fileVerSno", v == null ? null : s(v.get("fileVerSno")), "tenantId", r.get("tenantId")));
            }
            if ("creWG".equals(r.get("reqLstId")))   // a workgroup creation's target: the workgroup it asks for
                targets.add(m("reqId", r.get("reqId"), "objtId", "", "objtNm", r.get("objtNm"), "objtSectCd", "FOLDER", "fileVerSno", null, "tenantId", r.get("tenantId")));
            Map<String, Object> dtl = m("expireDate", r.getOrDefault("expireDate", -1L), "retentionDt", r.get("expireDate") == null ? null : Store.day((Long) r.get("expireDate")),
                    "newExpiredTime", r.get("expireDate") == null ? null : s(r.get("expireDate")), "userIds", r.get("partnerIds"), "tenantId", r.get("tenantId"),
                    "userId", r.get("regUserId"), "allocUseSize", r.get("allocUseSize") == null ? -1 : (int) ((Long) r.get("allocUseSize") >> 30));
            return m("req", req(st, r), "reqDtl", dtl, "reqTgt", targets, "reqTgtUser", req(st, r).get("reqTgtUser"));
        });
        srv.on("POST", "/common/v1/req/process", c -> {
            JsonObject b = c.json().getAsJsonObject();
            String type = str(b, "reqPrcsType");
            for (JsonElement e : b.getAsJsonArray("reqPrcsList")) {
                Map<String, Object> r = st.requests.get(e.getAsString());
                if (r == null) throw new Fail(20611, "no such request");
                if (!"PROCESSING".equals(r.get("reqStatCd"))) throw new Fail(400, "request already " + r.get("reqStatCd"));
                if (!c.uid().equals(r.get(type.equals("CANCEL") ? "regUserId" : "approverId"))) throw new Fail(40006, "no authority");
                if (type.equals("APPROVAL")) approve(st, r);
                else if (!type.equals("REJECT") && !type.equals("CANCEL")) throw new Fail(400, "unknown process type");
                r.putAll(m("reqStatCd", type, "chgDt", now(), "chgUserId", c.uid(), "percOpin", str(b, "percOpin")));
                if (!type.equals("CANCEL"))
                    st.notify(s(r.get("regUserId")), "prtAccResi".equals(r.get("reqLstId")) ? "RESPONDED_TO_REQUEST_CREATE_PARTNER_ACCOUNT" : "RESPONDED_TO_REQUEST",
                            c.user.get("userNm") + (type.equals("APPROVAL") ? " approved: " : " rejected: ") + r.get("reqLstNm"), r.get("reqId"), "REQUEST");
            }
            return true;
        });
    }

    static Map<String, Object> request(Store st, Map<String, Object> user, String kind, String reason, String approverId, List<String> objtIds) {
        AuthApi.user(st, approverId);
        String id = st.id();
        Map<String, Object> r = m("reqId", id, "reqLstId", kind, "reqLstNm", KINDS.get(kind), "reqRsn", reason, "reqStatCd", "PROCESSING",
                "regDt", now(), "regUserId", user.get("userId"), "approverId", approverId, "objtIds", new ArrayList<>(objtIds),
                "tenantId", user.get("tenantId"), "chgDt", now(), "chgUserId", user.get("userId"));
        st.requests.put(id, r);
        st.notify(approverId, "prtAccResi".equals(kind) ? "REQUESTED_TO_APPROVE_CREATE_PARTNER_ACCOUNT" : "REQUESTED_TO_APPROVE",
                user.get("userNm") + " asks: " + KINDS.get(kind), id, "REQUEST");
        return r;
    }

    /** What an approved request changes. */
    private static void approve(Store st, Map<String, Object> r) {
        Map<String, Object> requester = st.users.get(s(r.get("regUserId")));
        switch (s(r.get("reqLstId"))) {
            case "extExptDt":
            case "chgWGDt":
                for (String id : Store.<List<String>>g(r, "objtIds")) if (st.objs.containsKey(id)) st.objs.get(id).put("expiredDt", r.get("expireDate"));
                break;
            case "excProhWrd":
                for (String id : Store.<List<String>>g(r, "objtIds")) if (st.objs.containsKey(id)) st.objs.get(id).put("complianceWords", null);
                break;
            case "creWG":
                st.workgroup(s(r.get("objtNm")), s(requester.get("userId")), (Long) r.get("allocUseSize"));
                break;
            case "chgOwner": {
                Map<String, Object> target = st.users.get(s(r.get("approverId")));
                Map<String, Object> into = st.newObj(requester.get("userNm") + " files", "FOLDER", g(target, "root"), s(target.get("userId")));
                for (Map<String, Object> o : st.children(g(requester, "root"))) {
                    o.put("onpstFolderId", into.get("objtId"));
                    own(st, o, into, "Y".equals(r.get("cleanShareYn")));
                }
                break;
            }
            case "prtAccResi":
                for (String id : Store.<List<String>>g(r, "partnerIds")) {
                    Map<String, Object> u = st.users.get(id);
                    u.put("userStatCd", "ACTIVE");
                    System.out.println("drive server stand-in: partner " + u.get("userLoginId") + " may sign in with " + u.get("pwd"));
                }
                break;
            default:
        }
    }

    private static void own(Store st, Map<String, Object> o, Map<String, Object> into, boolean cleanShares) {
        o.put("ownerId", into.get("ownerId"));
        o.put("onpstId", into.get("onpstId"));
        if (cleanShares) Store.<List<?>>g(o, "shares").clear();
        for (Map<String, Object> ch : st.children(o)) own(st, ch, into, cleanShares);
    }

    // sancIfVal names an outside approval system; the stand-in approves its requests itself, so it is null
    // (the app offers to cancel a request only then).
    private static Map<String, Object> req(Store st, Map<String, Object> r) {
        Map<String, Object> reg = st.users.get(s(r.get("regUserId"))), tgt = st.users.get(s(r.get("approverId")));
        Map<String, Object> regJ = st.userJson(reg), tgtJ = st.userJson(tgt);
        String status = s(r.get("reqStatCd"));
        List<Object> tgtUsers = List.of(m("reqId", r.get("reqId"), "reqTgtUserId", tgt.get("userId"), "reqTgtUserNm", tgt.get("userNm"),
                "reqTgtUserDeptNm", tgtJ.get("deptNm"), "reqTgtUserCopNm", tgtJ.get("userCopNm"), "reqTgtUserSno", "1", "reqPathSectCd", "APPROVER",
                "confmStatCd", status, "tenantId", r.get("tenantId")));
        String content = r.get("objtNm") != null ? s(r.get("objtNm")) : Store.<List<String>>g(r, "objtIds").stream()
                .map(id -> st.objs.containsKey(id) ? s(st.objs.get(id).get("objtNm")) : id).reduce((a, b) -> a + ", " + b).orElse(s(r.get("reqLstNm")));
        return m("reqId", r.get("reqId"), "reqLstId", r.get("reqLstId"), "reqLstNm", r.get("reqLstNm"), "reqContent", content, "reqRsn", r.get("reqRsn"),
                "reqStatCd", status, "reqStatCdNm", status.substring(0, 1) + status.substring(1).toLowerCase(), "tenantId", r.get("tenantId"),
                "regDt", Store.fmt(Store.ISO, (Long) r.get("regDt")), "regUserId", reg.get("userId"), "regUserNm", reg.get("userNm"),
                "chgDt", Store.fmt(Store.ISO, (Long) r.get("chgDt")), "chgUserId", r.get("chgUserId"), "reqConfmTpCd", "SINGLE",
                "reqTgtUserId", tgt.get("userId"), "reqTgtUserNm", tgt.get("userNm"), "reqTgtUserDeptNm", tgtJ.get("deptNm"), "reqTgtUserCopNm", tgtJ.get("userCopNm"),
                "reqUserNm", reg.get("userNm"), "reqUserDeptNm", regJ.get("deptNm"), "reqUserCopNm", regJ.get("userCopNm"),
                "reqTgtCount", Store.<List<?>>g(r, "objtIds").size(), "sancIfVal", null, "reqTgtUser", tgtUsers);
    }

    private static List<Map<String, Object>> mine(Store st, Call c) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> n : st.notifications) if (c.uid().equals(n.get("userId"))) list.add(0, n);
        return list;
    }

    private static Map<String, Object> terms(Store st, String id) {
        for (Map<String, Object> t : st.terms) if (t.get("termsId").equals(id)) return t;
        throw new Fail(20611, "no such terms");
    }

    private static boolean matches(Call c, Map<String, Object> row, String title, String body) {
        // the app sends the keyword as Base64 of its UTF-8 bytes (FaqNoticeFragment)
        String k = new String(java.util.Base64.getDecoder().decode(c.q("keyword")), StandardCharsets.UTF_8).toLowerCase();
        return s(row.get(title)).toLowerCase().contains(k) || s(row.get(body)).toLowerCase().contains(k);
    }

    private static Map<String, Object> pageOf(Call c, List<Map<String, Object>> rows) {
        int limit = c.q("limit").isEmpty() ? 20 : Integer.parseInt(c.q("limit"));
        int from = Math.max(0, (c.q("page").isEmpty() ? 1 : Integer.parseInt(c.q("page"))) - 1) * limit;
        return m("list", rows.subList(Math.min(from, rows.size()), Math.min(from + limit, rows.size())), "total", rows.size());
    }

    private static Map<String, Object> notice(Map<String, Object> n) {
        Map<String, Object> j = new LinkedHashMap<>(n);
        j.putAll(m("anucEndDt", "", "anucPpYn", "N", "anucTgtClsfCd", "ALL", "anucTmDfCd", "N", "anucRegDt", n.get("anucStartDt"),
                "anucRegUserId", "1001", "anucRegUserLoginId", "alice@example.com"));
        return j;
    }

    private static Map<String, Object> faq(Store st, Map<String, Object> f) {
        Map<String, Object> j = new LinkedHashMap<>(f);
        for (Map<String, Object> code : st.codes.get("5000014")) if (code.get("codeValidVal").equals(f.get("faqCatCd"))) j.put("faqCatCdName", code.get("thCdValidValNm"));
        j.putAll(m("faqLangSectCd", "002", "faqStatCd", "Y", "tenantId", "10000"));
        return j;
    }

    private static boolean hit(Map<String, Object> u, String q) {
        String k = q.toLowerCase();
        return s(u.get("userNm")).toLowerCase().contains(k) || s(u.get("userLoginId")).toLowerCase().contains(k);
    }

    /** Compares dotted versions numerically; a blank version counts as current. */
    private static int compare(String a, String b) {
        if (a.isBlank()) return 0;
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? part(x[i]) : 0, q = i < y.length ? part(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int part(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
