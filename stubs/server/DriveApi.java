// Stand-in for the drive server's /drive/v1 calls (lists, folders, files and their bytes, chunked
// upload, download, viewer data, recycle bin, copy/move, favourites, tags, versions, history, shares,
// internal and external links, search), part of the DriveServer stand-in.
package stubs.server;

import static stubs.server.AuthApi.str;
import static stubs.server.Store.g;
import static stubs.server.Store.last;
import static stubs.server.Store.m;
import static stubs.server.Store.now;
import static stubs.server.Store.s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import stubs.server.DriveServer.Call;
import stubs.server.DriveServer.Fail;
import stubs.server.DriveServer.Raw;

final class DriveApi {

    static void register(DriveServer srv) {
        Store st = srv.store;

        // ---- lists ----
        srv.on("GET", "/drive/v1/folders/personal/prefer", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            Map<String, Object> prefer = g(c.user, "prefer");
            for (String id : prefer.keySet()) {
                Map<String, Object> o = st.objs.get(id);
                if (o != null && st.live(o) && st.auth(c.user, o) > 0) rows.add(o);
            }
            rows.sort((a, b) -> Double.compare(num(prefer.get(s(b.get("objtId")))), num(prefer.get(s(a.get("objtId"))))));
            return list(st, c, rows);
        });
        srv.on("GET", "/drive/v1/folders/personal/used", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = st.events.size() - 1; i >= 0 && rows.size() < 20; i--) {
                Map<String, Object> o = st.objs.get(s(st.events.get(i).get("objtId")));
                if (o != null && c.uid().equals(st.events.get(i).get("userId")) && "FILE".equals(o.get("objtSectCd"))
                        && !rows.contains(o) && st.live(o) && st.auth(c.user, o) > 0) rows.add(o);
            }
            return list(st, c, rows);
        });
        srv.on("PUT", "/drive/v1/folders/personal/prefer/bulk", c -> {
            Map<String, Object> prefer = g(c.user, "prefer");
            for (JsonElement e : c.json().getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject();
                if (!f.has("value") || f.get("value").isJsonNull()) prefer.remove(str(f, "objtId"));
                else prefer.put(str(f, "objtId"), f.get("value").getAsNumber());
            }
            return true;
        });
        srv.on("GET", "/drive/v1/folders/personal/search-click", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String id : Store.<List<String>>g(c.user, "clicks")) {
                Map<String, Object> o = st.objs.get(id);
                if (o != null && st.live(o) && st.auth(c.user, o) > 0) rows.add(o);
            }
            return list(st, c, rows);
        });
        srv.on("PUT", "/drive/v1/folders/personal/search-click/{objtId}", c -> {
            obj(st, c, c.v(0), 20);
            List<String> clicks = g(c.user, "clicks");
            clicks.remove(c.v(0));
            clicks.add(0, c.v(0));
            if (clicks.size() > 10) clicks.remove(10);
            return true;
        });
        srv.on("POST", "/drive/v1/folders", c -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (JsonElement e : c.json().getAsJsonArray()) {
                String id = str(e.getAsJsonObject(), "objtId");
                if (id.startsWith("1111")) items.add(st.item(g(c.user, "root"), c.user, items.size()));
                else if (id.startsWith("111")) {
                    int a = tabLevel(st, c.user, id.startsWith("1112"));
                    items.add(m("maxAuthCd", Store.authCd(a), "drive", m("objtId", id, "objtSectCd", "FOLDER"), "actionPolicy", Store.policy(a, true)));
                }
                else if (st.objs.containsKey(id) && !st.live(st.objs.get(id)) && st.auth(c.user, st.objs.get(id)) >= 20)
                    items.add(st.item(st.objs.get(id), c.user, items.size()));   // a folder in the recycle bin, opened from the bin
                else items.add(st.item(obj(st, c, id, 20), c.user, items.size()));
            }
            if (c.q.containsKey("reqType") && "true".equals(c.q("withChildrenCount"))) return items.isEmpty() ? null : items.get(0);
            return m("total", items.size(), "list", items);
        });
        srv.on("GET", "/drive/v1/folders", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            String cat = c.q("category").toLowerCase();
            if (!c.q("onpstId").isEmpty()) {
                for (Map<String, Object> o : st.objs.values())
                    if (c.q("onpstId").equals(o.get("onpstId")) && s(o.get("onpstFolderId")).isEmpty()) rows.addAll(st.children(o));
            } else if (cat.equals("sharing")) {   // shared by me: what I own and have shared
                for (Map<String, Object> o : st.objs.values())
                    if (c.uid().equals(o.get("ownerId")) && !Store.<List<?>>g(o, "shares").isEmpty()) rows.add(o);
            } else if (cat.contains("share")) {
                for (Map<String, Object> o : st.objs.values())
                    if (!c.uid().equals(o.get("ownerId")) && !"WORKGROUP".equals(o.get("onpstSectCd")) && st.auth(c.user, o) > 0
                            && (st.parent(o) == null || st.auth(c.user, st.parent(o)) == 0)) rows.add(o);
            } else if (cat.equals("deleted")) {   // the recycle bin's own list: what I deleted or own
                for (Map<String, Object> o : st.objs.values())
                    if ("DTEMPORARY".equals(o.get("objtDelCd")) && (c.uid().equals(o.get("objtDelUserId")) || c.uid().equals(o.get("ownerId")))) rows.add(o);
            } else if (cat.contains("work") || cat.contains("wg")) {
                for (Map<String, Object> o : st.objs.values())
                    if ("WORKGROUP".equals(o.get("onpstSectCd")) && st.parent(o) == null && st.auth(c.user, o) > 0) rows.add(o);
            } else if (cat.contains("expir") || cat.contains("compli") || !c.q("expirationUsedRecentlyCodes").isEmpty()
                    || !c.q("expirationRequestStateCodes").isEmpty() || !c.q("complianceRequestStateCodes").isEmpty()
                    || !c.q("expirationDateFrom").isEmpty() || !c.q("expirationDateTo").isEmpty()) {
                boolean compliance = cat.contains("compli") || !c.q("complianceRequestStateCodes").isEmpty();
                long from = date(c.q("expirationDateFrom"), 0), to = date(c.q("expirationDateTo"), now() + 86400000L * Long.parseLong(st.config.get("EFL_AUT_USER_ALLOW_N_DAY")));
                for (Map<String, Object> o : st.objs.values()) {
                    if (!c.uid().equals(o.get("ownerId")) || !"FILE".equals(o.get("objtSectCd"))) continue;
                    if (compliance ? o.get("complianceWords") != null
                            : o.get("expiredDt") != null && (Long) o.get("expiredDt") >= from && (Long) o.get("expiredDt") <= to) rows.add(o);
                }
            } else rows.addAll(st.children(g(c.user, "root")));
            rows.removeIf(o -> !st.live(o) && !cat.equals("deleted") || !s(o.get("objtNm")).toLowerCase().contains(c.q("objtNm").toLowerCase())
                    || !c.q("objtSectCd").isEmpty() && !c.q("objtSectCd").equals(o.get("objtSectCd")));   // the location picker asks for folders
            return st.page(rows, c.user, c.q("searchAfter"), c.q("size"), c.q("sortField"), c.q("sortOrder"));
        });
        srv.on("GET", "/drive/v1/folders/{folderId}", c -> {
            List<Map<String, Object>> rows = st.children(obj(st, c, c.v(0), 20));
            rows.removeIf(o -> !st.live(o) || !c.q("objtSectCd").isEmpty() && !c.q("objtSectCd").equals(o.get("objtSectCd")));
            return st.page(rows, c.user, c.q("searchAfter"), c.q("size"), c.q("sortField"), c.q("sortOrder"));
        });
        srv.on("GET", "/drive/v1/folder/total-size/{folderId}", c -> {
            Map<String, Object> o = obj(st, c, c.v(0), 20);
            int[] counts = new int[2];
            st.count(o, counts);
            return m("fileCnt", counts[0], "folderCnt", counts[1], "totalSize", st.size(o));
        });
        srv.on("GET", "/drive/v1/objt/objtInfo", c -> st.info(obj(st, c, c.q("objtId"), 20), c.user, "true".equals(c.q("isIncludeShareTarget"))));
        srv.on("GET", "/drive/v1/policy/U/info", c -> {
            List<Object> list = new ArrayList<>(), cds = new ArrayList<>();
            String[] names = {"View", "Copy", "Edit", "Share", "Owner"}, abbrs = {"view", "copy", "edit", "share", "own"};   // the guide keys its rows so
            int[] levels = {20, 40, 60, 70, 80};
            String[][] actions = {{"viewList", "View files"}, {"download", "Download"}, {"rename", "Rename"}, {"delete", "Delete"},
                    {"manageShare", "Manage sharing"}, {"changeOwner", "Change owner"}};
            for (String[] a : actions) {   // one row per action: a level's field is empty where that level allows it
                Map<String, Object> row = m("policyTypCd", a[0], "policyTypCdNm", a[1]);
                for (int i = 0; i < levels.length; i++) row.put(abbrs[i], Boolean.TRUE.equals(Store.policy(levels[i], true).get(a[0])) ? "" : "N");
                list.add(row);
            }
            for (int i = 0; i < levels.length; i++) cds.add(m("authAbbrCd", abbrs[i], "authCdNm", names[i]));
            return m("list", list, "authCds", cds);
        });

        // ---- create, rename, tags, delete, restore ----
        srv.on("POST", "/drive/v1/folder", c -> {
            JsonObject b = c.json().getAsJsonObject();
            Map<String, Object> parent = str(b, "onpstFolderId").isEmpty() ? g(c.user, "root") : obj(st, c, str(b, "onpstFolderId"), 60);
            if (st.auth(c.user, parent) < 60) throw new Fail(40006, "no authority");
            unique(st, parent, str(b, "objtNm"), null);
            return st.info(st.newObj(str(b, "objtNm"), "FOLDER", parent, c.uid()), c.user, false);
        });
        srv.on("POST", "/drive/v1/objt/name", c -> {
            Map<String, Object> o = obj(st, c, c.q("objtId"), 60);
            Map<String, Object> p = st.parent(o);
            String old = s(o.get("objtNm")), name = c.q("name");
            // the app sends a file's new name without its extension: the file keeps it
            if ("FILE".equals(o.get("objtSectCd")) && old.lastIndexOf('.') > 0) name += old.substring(old.lastIndexOf('.'));
            if (p != null) unique(st, p, name, o);
            o.put("objtNm", name);
            changed(st, o, c, "RENAME");
            return name;   // the app shows the name the server answers
        });
        srv.on("POST", "/drive/v1/objt/tag", c -> {
            Map<String, Object> o = obj(st, c, c.q("objtId"), 60);
            List<String> tags = g(o, "tags");
            for (String t : c.q("tag").split(",")) if (tags.contains(t.trim())) throw new Fail(20921, "tag already set");
            for (String t : c.q("tag").split(",")) if (!t.isBlank()) tags.add(t.trim());
            return c.q("tag").trim();   // the app shows the tag the server answers as the new chip
        });
        srv.on("POST", "/drive/v1/objt/tag-remove", c -> {
            Map<String, Object> o = obj(st, c, c.q("objtId"), 60);
            List<String> tags = g(o, "tags");
            tags.removeAll(Arrays.asList(c.q("tag").split(",")));
            return String.join(",", tags);
        });
        srv.on("PATCH", "/drive/v1/objtList/delete-stat/temporary", c -> {
            List<Map<String, Object>> targets = new ArrayList<>();
            for (JsonElement e : c.json().getAsJsonArray()) targets.add(obj(st, c, str(e.getAsJsonObject(), "objtId"), 60));
            for (Map<String, Object> o : targets) {
                o.putAll(m("objtDelCd", "DTEMPORARY", "objtDelDt", now(), "objtDelUserId", c.uid()));
                st.event(o, c.uid(), "DELETE");
            }
            return true;
        });
        srv.on("PATCH", "/drive/v1/objtList/delete-stat/normal", c -> {
            for (JsonElement e : c.json().getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                Map<String, Object> o = binned(st, c, str(b, "objtId"));
                Map<String, Object> dest = st.objs.get(str(b, "onpstFolderId"));
                if (dest == null || !st.live(dest)) dest = st.parent(o) != null && st.live(st.parent(o)) ? st.parent(o) : g(c.user, "root");
                if (st.auth(c.user, dest) < 60) throw new Fail(40006, "no authority");
                o.remove("objtDelDt");
                o.remove("objtDelUserId");
                o.put("objtDelCd", "NORMAL");
                if (!dest.get("objtId").equals(o.get("onpstFolderId"))) relocate(st, o, dest);
                st.event(o, c.uid(), "RESTORE");
            }
            return true;
        });
        srv.on("PATCH", "/drive/v1/objtList/delete-stat/permanent", c -> {
            if (!"Y".equals(st.config.get("EFL_DRV_PERMANENT_DELETE_USE_YN"))) throw new Fail(403, "permanent delete is off");
            for (JsonElement e : c.json().getAsJsonArray()) purge(st, binned(st, c, str(e.getAsJsonObject(), "objtId")));
            return true;
        });
        srv.on("GET", "/drive/v1/objt", c -> {
            Map<String, Object> o = st.objs.get(c.q("objtId"));   // the folder a binned item came from, which may be in the bin too
            if (o == null) throw new Fail(20611, "not found");
            if (st.auth(c.user, o) < 20) throw new Fail(40006, "no authority");
            List<Object> targets = new ArrayList<>();
            for (Map<String, Object> sh : Store.<List<Map<String, Object>>>g(o, "shares")) targets.add(st.shareTarget(sh, null, "user"));
            return m("folderFile", st.folderFile(o), "shareTargets", targets);
        });
        DriveServer.Handler bin = c -> {
            String folder = c.vars.isEmpty() ? "" : c.v(0);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : st.objs.values()) {
                boolean in = folder.isEmpty() ? "DTEMPORARY".equals(o.get("objtDelCd")) && (c.uid().equals(o.get("objtDelUserId")) || c.uid().equals(o.get("ownerId")))
                        : folder.equals(o.get("onpstFolderId")) && !st.live(o);
                if (!in || !s(o.get("objtNm")).toLowerCase().contains(c.q("objtNm").toLowerCase())) continue;
                if (!c.q("objtSectCd").isEmpty() && !"ALL".equals(c.q("objtSectCd")) && !c.q("objtSectCd").equals(o.get("objtSectCd"))) continue;   // the filter sends ALL for both kinds
                if (!c.q("objtDelCds").isEmpty() && !"ALL".equals(c.q("objtDelCds")) && !Arrays.asList(c.q("objtDelCds").split(",")).contains(deletedCode(st, o))) continue;
                long deleted = deletedAt(st, o);
                if (deleted < date(c.q("objtDelDtFrom"), 0) || deleted > date(c.q("objtDelDtTo"), Long.MAX_VALUE - 86400000L) + 86399999L) continue;
                rows.add(o);
            }
            String field = c.q("sortField");
            rows.sort((a, b) -> field.contains("objtDelDt") || field.contains("permDeleteDueDt") ? Long.compare(deletedAt(st, a), deletedAt(st, b))
                    : s(a.get("objtNm")).compareToIgnoreCase(s(b.get("objtNm"))));
            if ("DESC".equalsIgnoreCase(c.q("sortOrder"))) java.util.Collections.reverse(rows);
            int from = c.q("searchAfter").isEmpty() ? 0 : Integer.parseInt(c.q("searchAfter")) + 1;
            int size = c.q("size").isEmpty() ? 20 : Integer.parseInt(c.q("size"));
            long keep = 86400000L * Long.parseLong(st.config.get("EFL_DRV_RECYCLEBIN_STORAGE_PERIOD"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> o : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) {
                Map<String, Object> who = st.users.get(s(o.getOrDefault("objtDelUserId", o.get("ownerId"))));
                list.add(m("fileSize", st.size(o), "objtDelCd", deletedCode(st, o), "objtDelDt", Store.fmt("yyyy-MM-dd HH:mm:ss.SSS", deletedAt(st, o)),
                        "objtDelUserId", who.get("userId"), "objtDelUserNm", who.get("userNm"), "objtId", o.get("objtId"), "objtNm", o.get("objtNm"),
                        "objtSectCd", o.get("objtSectCd"), "onpstFolderId", o.get("onpstFolderId"), "onpstId", o.get("onpstId"),
                        "onpstSectCd", o.get("onpstSectCd"), "permDeleteDueDt", Store.fmt("yyyy-MM-dd'T'HH:mm:ss", deletedAt(st, o) + keep)));
            }
            return list;
        };
        srv.on("GET", "/drive/v1/recyclebin", bin);
        srv.on("GET", "/drive/v1/recyclebin/{folderId}", bin);

        // ---- copy, move ----
        srv.on("POST", "/drive/v1/copy", c -> copyMove(st, c, false));
        srv.on("POST", "/drive/v1/move", c -> copyMove(st, c, true));

        // ---- versions, history, paths ----
        srv.on("GET", "/drive/v1/file-version/{objtId}", c -> {
            Map<String, Object> o = obj(st, c, c.v(0), 20);
            List<Map<String, Object>> versions = g(o, "versions");
            List<Object> list = new ArrayList<>();
            String name = s(o.get("objtNm"));
            for (int i = versions.size() - 1; i >= 0; i--) {
                Map<String, Object> v = versions.get(i);
                Map<String, Object> u = st.users.get(s(v.get("userId")));
                list.add(m("objtId", o.get("objtId"), "fileVerSno", v.get("fileVerSno"), "tenantId", u.get("tenantId"),
                        "lastVerYn", i == versions.size() - 1 ? "Y" : "N", "fileVerDelCd", "NORMAL", "fileVerStatCd", "NORMAL",
                        "upldPhyFileNm", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name, "upldPhyFileExtNm", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "",
                        "fileVerRegUserId", u.get("userId"), "fileVerRegUserLoginId", u.get("userLoginId"), "fileVerRegDt", v.get("regDt"),
                        "fileVerStatChgUserId", u.get("userId"), "fileVerStatChgUserNm", u.get("userNm"), "fileVerStatChgDt", v.get("regDt"),
                        "fileSize", v.get("fileSize"), "onpstId", o.get("onpstId"), "phyFileId", v.get("phyFileId"),
                        "actionPolicyMap", Store.policy(st.auth(c.user, o), false)));
            }
            int from = Integer.parseInt(c.q("offset").isEmpty() ? "0" : c.q("offset"));
            int n = Integer.parseInt(c.q("limit").isEmpty() ? "20" : c.q("limit"));
            return list.subList(Math.min(from, list.size()), Math.min(from + n, list.size()));
        });
        srv.on("GET", "/drive/v1/history/{objtId}", c -> {
            Map<String, Object> o = obj(st, c, c.v(0), 20);
            List<Object> list = new ArrayList<>();
            int from = c.q("searchAfter").isEmpty() ? 0 : Integer.parseInt(c.q("searchAfter").split(",")[0]) + 1, i = 0;
            int n = c.q("size").isEmpty() ? 20 : Integer.parseInt(c.q("size"));
            for (int k = st.events.size() - 1; k >= 0; k--) {
                Map<String, Object> e = st.events.get(k);
                if (!o.get("objtId").equals(e.get("objtId")) || !c.q("evtSectCd").isEmpty() && !"ALL".equals(c.q("evtSectCd"))
                        && !Arrays.asList(c.q("evtSectCd").split(",")).contains(s(e.get("evtSectCd")))) continue;
                if (i >= from && list.size() < n)
                    list.add(m("evtSectCd", e.get("evtSectCd"), "evtReqstrNm", st.users.get(s(e.get("userId"))).get("userNm"),
                            "evtOccuDt", e.get("evtOccuDt"), "fileVerSno", e.get("fileVerSno"), "objtSectCd", e.get("objtSectCd"),
                            "shareInfo", e.get("shareInfo"), "searchAfter", List.of(i)));
                i++;
            }
            return list;
        });
        srv.on("GET", "/drive/v1/file-download/exp-path-name/{rootFolderId}", c -> {
            Map<String, Object> o = obj(st, c, c.v(0), 20);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p = o; p != null && st.auth(c.user, p) > 0; p = st.parent(p)) {   // the item first, then up
                Map<String, Object> v = last(p);
                list.add(m("browserPathId", st.path(p, c.user, false), "explorerPathNm", st.path(p, c.user, true), "fileVerSno", v == null ? null : v.get("fileVerSno"),
                        "maxAuthCd", Store.authCd(st.auth(c.user, p)), "objtId", p.get("objtId"), "onpstId", p.get("onpstId"), "verClbyStoreSno", null));
            }
            return list;
        });

        // ---- bytes: download, profile photos, viewer ----
        srv.on("GET", "/drive/v1/file-download/profile/{photoId}", c -> {
            byte[] photo = st.photos.get(c.v(0));
            if (photo == null) throw new Fail(20611, "no photo");
            return new Raw(200, "image/jpeg", photo);
        });
        srv.on("GET", "/drive/v1/file-download/{objtId}", c -> {
            if (!"Y".equals(st.config.get("EFL_AUT_MBL_DOWNLOAD_YN"))) throw new Fail(403, "download is off");
            Map<String, Object> o = obj(st, c, c.v(0), 40);
            Map<String, Object> v = version(o, c.q("fileVerSno"));
            st.event(o, c.uid(), "DOWNLOAD");
            Raw raw = new Raw(200, "application/octet-stream", (byte[]) v.get("data"));
            raw.headers.put("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(s(o.get("objtNm")), StandardCharsets.UTF_8).replace("+", "%20"));
            return raw;
        });
        srv.on("GET", "/drive/v1/viewer/{objtId}/viewer-info", c -> viewerInfo(st, c, obj(st, c, c.v(0), 20), c.q("fileVerSno")));
        srv.on("GET", "/drive/v1/viewer/{objtId}/incomelink-viewer-info", c -> viewerInfo(st, c, linked(st, c, c.v(0), c.q("incomLinkUrl")), ""));
        srv.on("GET", "/drive/v1/viewer/viewer-data", c -> viewerData(c, obj(st, c, c.q("objtId"), 20)));
        srv.on("GET", "/drive/v1/viewer/incomelink-viewer-data", c -> viewerData(c, linked(st, c, c.q("objtId"), c.q("incomLinkUrl"))));

        // ---- upload ----
        srv.on("GET", "/drive/v1/upload-config", c -> {
            Map<String, Object> configs = new LinkedHashMap<>();
            for (String k : new String[] {"EFL_DRV_UPLOAD_CHUNK_SIZE", "EFL_DRV_UPLOAD_CHUNK_COUNT", "EFL_DRV_UPLOAD_CHUNK_MIN_SIZE"})
                configs.put(k, Long.parseLong(st.config.get(k)));
            return m("configs", configs);
        });
        srv.on("POST", "/drive/v1/upload/metadata", c -> {
            JsonObject b = c.json().getAsJsonObject();
            Map<String, Object> file = str(b, "objtId").isEmpty() ? null : obj(st, c, str(b, "objtId"), 60);
            Map<String, Object> parent = file != null ? st.parent(file)
                    : !str(b, "onpstFolderId").isEmpty() ? obj(st, c, str(b, "onpstFolderId"), 60) : g(c.user, "root");
            if (st.auth(c.user, file != null ? file : parent) < 60) throw new Fail(40006, "no authority");
            return startUpload(st, c, parent, file, file != null ? s(file.get("objtNm")) : str(b, "localFileName"), b.get("fileSize").getAsLong(), null);
        });
        srv.on("POST", "/drive/v1/upload/metadata/mobilelog", c -> {
            JsonObject b = c.json().getAsJsonObject();
            Map<String, Object> admin = st.users.get(st.config.get("EFL_AUT_REQ_APPROVER_USER_ID"));
            Map<String, Object> logs = null;
            for (Map<String, Object> o : st.children(g(admin, "root"))) if ("Mobile logs".equals(o.get("objtNm"))) logs = o;
            if (logs == null) logs = st.newObj("Mobile logs", "FOLDER", g(admin, "root"), s(admin.get("userId")));
            return startUpload(st, c, logs, null, c.user.get("userLoginId") + "-" + str(b, "localFileName"), b.get("fileSize").getAsLong(), str(b, "descContent"));
        });
        srv.on("POST", "/drive/v1/upload/file/{phyFileId};jsessionid={jsessionid}", c -> {
            Map<String, Object> up = st.uploads.get(c.v(0));
            if (up == null || !up.get("jsessionid").equals(c.v(1)) || !c.uid().equals(up.get("userId"))) throw new Fail(20611, "no such upload");
            String[] range = c.header("X-Upload-Range").split("/")[0].split("_");
            int start = Integer.parseInt(range[0]), end = Integer.parseInt(range[1]);
            byte[] data = g(up, "data");
            if (end - start != c.bytes.length || end > data.length) throw new Fail(20101, "wrong content length");
            System.arraycopy(c.bytes, 0, data, start, c.bytes.length);
            java.util.BitSet got = g(up, "got");
            got.set(start, end);
            if (got.cardinality() < data.length) return metaData(st, up, null, got.cardinality());
            st.uploads.remove(c.v(0));
            return metaData(st, up, finishUpload(st, c, up), data.length);
        });
        srv.on("POST", "/drive/v1/upload/multipart/profile", c -> {
            String body = new String(c.bytes, StandardCharsets.ISO_8859_1);
            int name = body.indexOf("filename=\"");
            if (name < 0 || !body.startsWith("--")) throw new Fail(400, "no file part");
            String boundary = body.substring(2, body.indexOf("\r\n"));
            String fileName = body.substring(name + 10, body.indexOf('"', name + 10));
            int from = body.indexOf("\r\n\r\n", name) + 4, to = body.indexOf("\r\n--" + boundary, from);
            byte[] photo = Arrays.copyOfRange(c.bytes, from, to);
            // a data URI with no image data is how the app removes its photo: no new photo, an empty id
            String id = new String(photo, StandardCharsets.ISO_8859_1).matches("data:[^,]*,") ? "" : st.id();
            if (!id.isEmpty()) st.photos.put(id, photo);
            return m("fileVerSno", 1, "objtId", id, "objtNm", fileName, "onpstFolderId", "0", "onpstId", c.user.get("onpstId"),
                    "phyFileId", st.id(), "uploadFileSize", photo.length);
        });

        // ---- shares ----
        srv.on("GET", "/drive/v1/shares/config", c -> JsonParser.parseString(st.config.get("EFL_DRV_SHARE_CONFIG")));
        srv.on("GET", "/drive/v1/shares/{objtId}", c -> {
            Map<String, Object> o = obj(st, c, c.v(0), 20);
            List<Object> direct = new ArrayList<>(), inherited = new ArrayList<>();
            for (Map<String, Object> sh : Store.<List<Map<String, Object>>>g(o, "shares")) direct.add(st.shareTarget(sh, null, "user"));
            for (Map<String, Object> p : st.ancestors(o))
                if (p != o) for (Map<String, Object> sh : Store.<List<Map<String, Object>>>g(p, "shares")) inherited.add(st.shareTarget(sh, p, "parent"));
            return m("owner", st.shareTarget(Store.share(s(o.get("ownerId")), "INDIVIDUAL", "U80OWN"), null, "owner"),
                    "shareTargets", direct, "inheritedShareTargets", inherited);
        });
        srv.on("POST", "/drive/v1/shares", c -> {
            JsonObject b = c.json().getAsJsonObject();
            for (JsonElement id : b.getAsJsonArray("objtIds")) {
                Map<String, Object> o = obj(st, c, id.getAsString(), 70);
                List<Map<String, Object>> shares = g(o, "shares");
                for (JsonElement e : b.getAsJsonArray("shareTargets")) {
                    JsonObject t = e.getAsJsonObject();
                    String tgt = str(t, "objtShareTgtId");
                    shares.removeIf(sh -> tgt.equals(sh.get("objtShareTgtId")));
                    if ("SHAREDEL".equals(str(t, "evtSectCd"))) { st.event(o, c.uid(), "SHAREDEL"); continue; }
                    if (Store.level(str(t, "authCd")) > st.auth(c.user, o)) throw new Fail(40006, "no authority");
                    shares.add(Store.m("objtShareTgtId", tgt, "objtShareTgtSectCd", str(t, "objtShareTgtSectCd").isEmpty() ? "INDIVIDUAL" : str(t, "objtShareTgtSectCd"),
                            "authCd", str(t, "authCd"), "lwrDeptIcluYn", str(t, "lwrDeptIcluYn").isEmpty() ? "N" : str(t, "lwrDeptIcluYn")));
                    st.event(o, c.uid(), "SHAREADD");
                    if (st.users.containsKey(tgt))
                        st.notify(tgt, "MOBILE_FILES_SHARED_TO_ME", c.user.get("userNm") + " shared " + o.get("objtNm") + " with you", o.get("objtId"), "FOLDER");
                }
            }
            return true;
        });
        srv.on("POST", "/drive/v1/shares/remove", c -> {
            for (JsonElement id : c.json().getAsJsonObject().getAsJsonArray("objtIds")) {
                Map<String, Object> o = obj(st, c, id.getAsString(), 20);
                Store.<List<Map<String, Object>>>g(o, "shares").removeIf(sh -> c.uid().equals(sh.get("objtShareTgtId")));
                st.event(o, c.uid(), "SHAREDEL");
            }
            return true;
        });

        // ---- internal links ----
        srv.on("POST", "/drive/v1/link/url", c -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : c.json().getAsJsonArray()) {
                Map<String, Object> o = obj(st, c, str(e.getAsJsonObject(), "objtId"), 20);
                link(st, o);
                st.event(o, c.uid(), "CREATE_FILE_LINK");
                list.add(st.info(o, c.user, false));
            }
            return list;
        });
        srv.on("GET", "/drive/v1/link/url/{ownerId}/{objId}", c -> {
            Map<String, Object> o = obj(st, c, c.v(1), 20);
            link(st, o);
            return m("objtId", o.get("objtId"), "incomLinkUrl", o.get("incomLinkUrl"), "objtSectCd", o.get("objtSectCd"),
                    "incomLinkUnautPermCd", o.get("incomLinkUnautPermCd"));
        });
        srv.on("PATCH", "/drive/v1/link/url/{ownerId}/{objId}/unaut-perm-cd/{permission}", c -> {
            Map<String, Object> o = obj(st, c, c.v(1), 70);
            link(st, o);
            o.put("incomLinkUnautPermCd", c.v(2));
            st.event(o, c.uid(), "CHGLNKOPTN");
            return true;
        });
        srv.on("GET", "/drive/v1/link/{target}", c -> {
            Map<String, Object> o = st.objs.get(c.v(0));
            if (o != null) o = obj(st, c, c.v(0), 20);   // an object id: the user's own access to it, link or not
            else {
                for (Map<String, Object> x : st.objs.values()) if (s(x.get("incomLinkUrl")).endsWith("/" + c.v(0))) o = x;
                if (o == null || !st.live(o)) throw new Fail(20611, "not found");
                o = linked(st, c, s(o.get("objtId")), s(o.get("incomLinkUrl")));
            }
            int a = Math.max(st.auth(c.user, o), 20);
            Map<String, Object> v = last(o);
            return m("authCd", Store.authCd(a), "authCdNm", Store.authCd(a), "explorerPathNm", st.pathNm(o),
                    "fileVer", v == null ? null : v.get("fileVerSno"), "folderFile", st.info(o, c.user, false), "sharePolicy", Store.policy(a, "FOLDER".equals(o.get("objtSectCd"))));
        });

        // ---- external links ----
        srv.on("GET", "/drive/v1/out-link/configs", c -> {
            Map<String, Object> cfg = new LinkedHashMap<>();
            for (String k : new String[] {"OUT_LINK_USE_YN", "OUT_LINK_OPTIONS", "OUT_LINK_OPTIONS_DOWNLOAD_MAX", "OUT_LINK_OPTIONS_EXPIRED_MAX", "OUT_LINK_OPTIONS_PWD_SET_YN"})
                cfg.put(k, st.config.get(k));
            return cfg;
        });
        srv.on("POST", "/drive/v1/out-link", c -> {
            JsonObject b = c.json().getAsJsonObject();
            Map<String, Object> o = obj(st, c, str(b, "outLinkObjtId"), 70);
            if (!"Y".equals(st.config.get("OUT_LINK_USE_YN"))) throw new Fail(403, "external links are off");
            int limit = str(b, "outLinkDownloadLmtCnt").isEmpty() ? 0 : (int) num(str(b, "outLinkDownloadLmtCnt"));
            long expire = date(str(b, "outLinkExpireDt"), 0);
            if (limit > Integer.parseInt(st.config.get("OUT_LINK_OPTIONS_DOWNLOAD_MAX")) || limit < 0) throw new Fail(400, "download limit over the maximum");
            if (expire > now() + 86400000L * (Long.parseLong(st.config.get("OUT_LINK_OPTIONS_EXPIRED_MAX")) + 1)) throw new Fail(400, "expiry over the maximum");
            if (expire != 0 && expire < date(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now())), 0)) throw new Fail(400, "expiry in the past");
            String id = st.id(), val = AuthApi.random(12);
            Map<String, Object> v = version(o, str(b, "outLinkFileVerSno"));
            st.outLinks.put(id, m("outLinkId", id, "outLinkUrl", st.baseUrl + "/out/" + val, "outLinkVal", val, "outLinkObjtId", o.get("objtId"),
                    "outLinkOnpstId", o.get("onpstId"), "outLinkFileVerSno", v.get("fileVerSno"), "outLinkFileNm", o.get("objtNm"),
                    "outLinkExpireDt", expire == 0 ? null : expire, "outLinkDownloadLmtCnt", limit == 0 ? null : limit, "outLinkDownloadCnt", 0,
                    "outLinkPwd", str(b, "outLinkPwd"), "outLinkRegDt", now(), "outLinkRegUserId", c.uid(), "outLinkStatCd", "NORMAL",
                    "tenantId", c.user.get("tenantId")));
            st.event(o, c.uid(), "CRTPBLINK");
            return st.baseUrl + "/out/" + val;
        });
        srv.on("GET", "/drive/v1/out-link/own/{outLinkObjtId}", c -> {
            obj(st, c, c.v(0), 20);
            List<Object> list = new ArrayList<>();
            int n = c.q("limit").isEmpty() ? 50 : Integer.parseInt(c.q("limit"));
            for (Map<String, Object> l : st.outLinks.values()) {
                if (!c.v(0).equals(l.get("outLinkObjtId")) || list.size() >= n) continue;
                Map<String, Object> j = new LinkedHashMap<>(l);
                boolean expired = l.get("outLinkExpireDt") != null && (Long) l.get("outLinkExpireDt") < now();
                boolean excess = l.get("outLinkDownloadLmtCnt") != null && (Integer) l.get("outLinkDownloadCnt") >= (Integer) l.get("outLinkDownloadLmtCnt");
                j.put("outLinkExpiredYn", expired ? "Y" : "N");
                j.put("outLinkDownloadExcessYn", excess ? "Y" : "N");
                j.put("outLinkStatCd", expired || excess ? "EXPIRED" : "ACTIVE");   // the list shows "ACTIVE" links at full strength
                j.put("outLinkPwd", s(l.get("outLinkPwd")).isEmpty() ? "N" : "Y");   // the list reads "Y" as "password set"
                list.add(j);
            }
            return list;
        });
        srv.on("DELETE", "/drive/v1/out-link/{outlink}", c -> {
            Map<String, Object> l = st.outLinks.get(c.v(0));
            if (l == null) throw new Fail(20611, "not found");
            obj(st, c, s(l.get("outLinkObjtId")), 70);
            st.outLinks.remove(c.v(0));
            return "success";
        });

        // ---- search ----
        srv.on("GET", "/drive/v1/search/instant", c -> {
            List<Map<String, Object>> rows = search(st, c, c.q("q"));
            return st.page(rows, c.user, "", "10", "objtNm", "ASC");
        });
        srv.on("GET", "/drive/v1/search/integrated", c -> {
            List<Map<String, Object>> rows = search(st, c, c.q("q"));
            rows.removeIf(o -> !c.q("objtSectCd").isEmpty() && !c.q("objtSectCd").equals(o.get("objtSectCd"))
                    || "true".equals(c.q("mine")) && !c.uid().equals(o.get("ownerId"))
                    || !c.q("onpstFolderId").isEmpty() && !st.pathVal(o).contains("/" + c.q("onpstFolderId") + "/")
                    || !c.q("tagInfoVal").isEmpty() && !Store.<List<String>>g(o, "tags").contains(c.q("tagInfoVal"))
                    || "SYSTFOLDER".equals(c.q("onpstType")) && !"WORKGROUP".equals(o.get("onpstSectCd"))
                    || "SHAREDFOLDER".equals(c.q("onpstType")) && (c.uid().equals(o.get("ownerId")) || "WORKGROUP".equals(o.get("onpstSectCd")))
                    || !c.q("extensions").isEmpty() && !Arrays.asList(c.q("extensions").toLowerCase().split("\\s*,\\s*")).contains(ext(o))
                    || (Long) o.get("objtStatChgDt") < date(c.q("objtStatChgDtFrom"), 0)
                    || (Long) o.get("objtStatChgDt") > date(c.q("objtStatChgDtTo"), Long.MAX_VALUE - 86400000L) + 86399999L);
            return st.page(rows, c.user, c.q("searchAfter"), c.q("size"), c.q("sortField"), c.q("sortOrder"));
        });
    }

    // ---- helpers ----

    /** The live object, when the user holds at least the given permission on it. */
    static Map<String, Object> obj(Store st, Call c, String id, int level) {
        Map<String, Object> o = "111100000000000000".equals(id) ? g(c.user, "root") : st.objs.get(id);   // My files' own id
        if (o == null || !st.live(o)) throw new Fail(20611, "not found");
        if (st.auth(c.user, o) < level) throw new Fail(40006, "no authority");
        return o;
    }

    /** The user's rights on a tab root (Workgroups or Shared files): the highest they hold on what lies at its top. */
    private static int tabLevel(Store st, Map<String, Object> user, boolean workgroups) {
        int best = 0;
        for (Map<String, Object> o : st.objs.values()) {
            Map<String, Object> p = st.parent(o);
            boolean top = workgroups ? p == null : !user.get("userId").equals(o.get("ownerId")) && (p == null || st.auth(user, p) == 0);
            if (top && workgroups == "WORKGROUP".equals(o.get("onpstSectCd")) && st.live(o)) best = Math.max(best, st.auth(user, o));
        }
        return best;
    }

    private static Map<String, Object> binned(Store st, Call c, String id) {
        Map<String, Object> o = st.objs.get(id);
        if (o == null || st.live(o)) throw new Fail(20611, "not in the recycle bin");   // in the bin itself or inside a deleted folder
        Map<String, Object> top = o;
        while (!"DTEMPORARY".equals(top.get("objtDelCd")) && st.parent(top) != null) top = st.parent(top);
        if (!c.uid().equals(o.get("ownerId")) && !c.uid().equals(top.get("objtDelUserId"))) throw new Fail(40006, "no authority");
        return o;
    }

    private static Map<String, Object> linked(Store st, Call c, String id, String url) {
        Map<String, Object> o = st.objs.get(id);
        String link = s(o == null ? null : o.get("incomLinkUrl"));   // the URL, or as the app sends it: objtId_key
        if (o == null || !st.live(o) || link.isEmpty() || !link.equals(url) && !(id + "_" + link.substring(link.lastIndexOf('/') + 1)).equals(url)) throw new Fail(20611, "not found");
        String perm = s(o.get("incomLinkUnautPermCd"));   // the app sets unauth, view or download
        if (st.auth(c.user, o) < 20 && !perm.equals("view") && !perm.equals("download") && Store.level(perm) < 20) throw new Fail(40006, "no authority");
        return o;
    }

    static void link(Store st, Map<String, Object> o) {
        if (o.get("incomLinkUrl") != null) return;
        o.put("incomLinkUrl", st.baseUrl + "/link/" + AuthApi.random(10));
        o.put("incomLinkUnautPermCd", "unauth");
    }

    private static Map<String, Object> list(Store st, Call c, List<Map<String, Object>> rows) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> o : rows) items.add(st.item(o, c.user, items.size()));
        return m("total", items.size(), "list", items);
    }

    private static List<Map<String, Object>> search(Store st, Call c, String q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : st.objs.values())
            if (st.parent(o) != null && s(o.get("objtNm")).toLowerCase().contains(q.toLowerCase()) && st.live(o) && st.auth(c.user, o) > 0) rows.add(o);
        return rows;
    }

    private static void unique(Store st, Map<String, Object> folder, String name, Map<String, Object> self) {
        if (name.isBlank()) throw new Fail(400, "empty name");
        for (Map<String, Object> o : st.children(folder))
            if (o != self && st.live(o) && s(o.get("objtNm")).equalsIgnoreCase(name)) throw new Fail(20905, "name already used");
    }

    private static void changed(Store st, Map<String, Object> o, Call c, String type) {
        o.put("objtStatChgDt", now());
        o.put("objtStatChgUserId", c.uid());
        st.event(o, c.uid(), type);
    }

    /** Puts an object (and what is under it) into another folder, taking that folder's drive. */
    private static void relocate(Store st, Map<String, Object> o, Map<String, Object> dest) {
        o.put("onpstFolderId", dest.get("objtId"));
        move(st, o, dest);
    }

    private static void move(Store st, Map<String, Object> o, Map<String, Object> dest) {
        o.put("onpstId", dest.get("onpstId"));
        o.put("onpstSectCd", dest.get("onpstSectCd"));
        o.put("ownerId", dest.get("ownerId"));
        for (Map<String, Object> ch : st.children(o)) move(st, ch, dest);
    }

    private static void purge(Store st, Map<String, Object> o) {
        for (Map<String, Object> ch : st.children(o)) purge(st, ch);
        st.objs.remove(s(o.get("objtId")));
    }

    private static Map<String, Object> copyMove(Store st, Call c, boolean move) {
        JsonObject b = c.json().getAsJsonObject();
        JsonObject d = b.getAsJsonObject("destFolder");   // at a tab's top level the app sends no objtId and the folder in onpstId
        Map<String, Object> dest = obj(st, c, str(d, "objtId").isEmpty() ? str(d, "onpstId") : str(d, "objtId"), 60);
        int ok = 0, fail = 0;
        for (JsonElement e : b.getAsJsonArray("objtList")) {
            Map<String, Object> o = st.objs.get(str(e.getAsJsonObject(), "objtId"));
            boolean allowed = o != null && st.live(o) && st.auth(c.user, o) >= (move ? 60 : 40) && !st.ancestors(dest).contains(o);
            if (allowed) for (Map<String, Object> x : st.children(dest)) allowed &= !(st.live(x) && s(x.get("objtNm")).equalsIgnoreCase(s(o.get("objtNm"))));
            if (!allowed) { fail++; continue; }
            if (move) { relocate(st, o, dest); changed(st, o, c, "MOVE"); } else duplicate(st, c, o, dest);
            ok++;
        }
        return m("success", ok, "fail", fail);
    }

    private static void duplicate(Store st, Call c, Map<String, Object> o, Map<String, Object> dest) {
        Map<String, Object> copy = st.newObj(s(o.get("objtNm")), s(o.get("objtSectCd")), dest, c.uid());
        Map<String, Object> v = last(o);
        if (v != null) st.addVersion(copy, (byte[]) v.get("data"), c.uid());
        for (String k : new String[] {"expiredDt", "complianceWords", "complianceDt"}) if (o.get(k) != null) copy.put(k, o.get(k));
        Store.<List<String>>g(copy, "tags").addAll(g(o, "tags"));
        st.event(o, c.uid(), "COPY");
        for (Map<String, Object> ch : st.children(o)) if ("NORMAL".equals(ch.get("objtDelCd"))) duplicate(st, c, ch, copy);
    }

    private static Map<String, Object> startUpload(Store st, Call c, Map<String, Object> parent, Map<String, Object> file, String name, long size, String desc) {
        if (size > Long.parseLong(st.config.get("EFL_DRV_UPLOAD_MAX_FILE_SIZE")) || size < 0) throw new Fail(403, "file too large");
        if (file == null) for (Map<String, Object> o : st.children(parent))
            if (st.live(o) && "FILE".equals(o.get("objtSectCd")) && s(o.get("objtNm")).equalsIgnoreCase(name)) file = o;  // same name: a new version
        String phy = st.id();
        Map<String, Object> up = m("phyFileId", phy, "jsessionid", AuthApi.random(24), "userId", c.uid(), "parentId", parent.get("objtId"),
                "objtId", file == null ? null : file.get("objtId"), "objtNm", name, "data", new byte[(int) size], "got", new java.util.BitSet(), "desc", desc,
                "onpstId", parent.get("onpstId"));
        st.uploads.put(phy, up);
        return metaData(st, up, file, 0);
    }

    private static Map<String, Object> finishUpload(Store st, Call c, Map<String, Object> up) {
        Map<String, Object> parent = st.objs.get(s(up.get("parentId")));
        Map<String, Object> file = up.get("objtId") == null ? null : st.objs.get(s(up.get("objtId")));
        if (parent == null || !st.live(parent)) throw new Fail(20611, "folder no longer exists");
        if (file == null) file = st.newObj(s(up.get("objtNm")), "FILE", parent, c.uid());
        st.addVersion(file, g(up, "data"), c.uid());
        if (up.get("desc") != null) file.put("descContent", up.get("desc"));
        st.scan(file);
        if (!c.uid().equals(parent.get("ownerId")))
            st.notify(s(parent.get("ownerId")), "MOBILE_FILES_UPLOADED_TO_MY_FOLDER", c.user.get("userNm") + " uploaded " + file.get("objtNm"), parent.get("objtId"), "FOLDER");
        return file;
    }

    private static Map<String, Object> metaData(Store st, Map<String, Object> up, Map<String, Object> file, int received) {
        Map<String, Object> v = file == null ? null : last(file);
        return m("fileVerSno", v == null ? 0 : v.get("fileVerSno"), "jsessionid", up.get("jsessionid"),
                "objtId", file == null ? "0" : file.get("objtId"), "objtNm", up.get("objtNm"), "onpstFolderId", up.get("parentId"),
                "onpstId", up.get("onpstId"), "phyFileId", up.get("phyFileId"), "uploadFileSize", received);
    }

    private static Map<String, Object> version(Map<String, Object> o, String sno) {
        for (Map<String, Object> v : Store.<List<Map<String, Object>>>g(o, "versions")) if (s(v.get("fileVerSno")).equals(sno)) return v;
        Map<String, Object> v = last(o);
        if (v == null) throw new Fail(20611, "no content");
        return v;
    }

    private static String ext(Map<String, Object> o) {
        String n = s(o.get("objtNm"));
        return n.contains(".") ? n.substring(n.lastIndexOf('.') + 1).toLowerCase() : "";
    }

    /** The PDF the viewer shows: the file itself when it is a PDF, a PDF of its lines when it is text. */
    private static byte[] pdfOf(Map<String, Object> o, Map<String, Object> v) {
        byte[] data = g(v, "data");
        if (data.length >= 4 && new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")) return data;
        if (!Arrays.asList("txt", "csv", "log", "md", "json", "xml").contains(ext(o))) return null;
        if (v.get("pdf") == null) v.put("pdf", Store.pdf(new String(data, StandardCharsets.UTF_8).split("\r?\n")));
        return g(v, "pdf");
    }

    private static Object viewerInfo(Store st, Call c, Map<String, Object> o, String sno) {
        if (!"FILE".equals(o.get("objtSectCd"))) throw new Fail(400, "not a file");
        Map<String, Object> v = version(o, sno);
        boolean converting = v.put("converted", true) == null;   // the first request starts the conversion
        byte[] pdf = pdfOf(o, v);
        st.event(o, c.uid(), "OPEN_VIEWER");
        return m("viewerType", pdf == null ? "ETC" : converting ? "CONVERTING" : "PDF", "onpstId", o.get("onpstId"), "size", String.valueOf(pdf == null ? 0 : pdf.length), "objtNm", o.get("objtNm"));
    }

    /** The viewer's PDF, encrypted with AES/CTR (zero counter) under the first 16 characters of the objtId, by Range. */
    private static Object viewerData(Call c, Map<String, Object> o) throws Exception {
        byte[] pdf = pdfOf(o, last(o));
        if (pdf == null) throw new Fail(400, "no viewer data");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(s(o.get("objtId")).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        byte[] enc = cipher.doFinal(pdf);
        String range = c.header("Range");
        if (!range.startsWith("bytes=")) return new Raw(200, "application/octet-stream", enc);
        String[] r = range.substring(6).split("-");
        int from = Integer.parseInt(r[0]), to = r.length > 1 && !r[1].isEmpty() ? Math.min(Integer.parseInt(r[1]), enc.length - 1) : enc.length - 1;
        if (from >= enc.length || from > to) return new Raw(416, "application/octet-stream", new byte[0]);
        Raw raw = new Raw(206, "application/octet-stream", Arrays.copyOfRange(enc, from, to + 1));
        raw.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + enc.length);
        return raw;
    }

    private static String deletedCode(Store st, Map<String, Object> o) {
        for (Map<String, Object> p = o; p != null; p = st.parent(p)) if (!"NORMAL".equals(p.get("objtDelCd"))) return s(p.get("objtDelCd"));
        return "NORMAL";
    }

    private static long deletedAt(Store st, Map<String, Object> o) {
        for (Map<String, Object> p = o; p != null; p = st.parent(p)) if (p.get("objtDelDt") != null) return (Long) p.get("objtDelDt");
        return 0;
    }

    static double num(Object o) { return o == null ? 0 : Double.parseDouble(s(o)); }

    /** A date parameter: epoch milliseconds, yyyy-MM-dd or yyyyMMdd; blank gives the fallback. */
    static long date(String s, long fallback) {
        if (s == null || s.isBlank()) return fallback;
        try {
            if (s.matches("\\d{9,}")) return Long.parseLong(s);
            return new SimpleDateFormat(s.contains("-") ? "yyyy-MM-dd" : s.contains(".") ? "yyyy.MM.dd" : "yyyyMMdd").parse(s.substring(0, Math.min(s.length(), 10))).getTime();
        } catch (Exception e) {
            throw new Fail(400, "bad date " + s);
        }
    }
}
