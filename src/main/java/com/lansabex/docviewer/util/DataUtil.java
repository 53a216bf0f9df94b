/*
 * Turns a JSON object that maps bookmark titles to page numbers into a list of Bookmark objects
 * sorted by ascending page number.
 */
package com.lansabex.docviewer.util;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lansabex.docviewer.model.Bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * TODO :: 뷰어 관련 데이터 원천유틸
 */
public class DataUtil {

    /**
     * Returns an empty list for null or empty input. Any exception during parsing or building is
     * caught, and the list as filled so far is returned, so malformed JSON yields an empty list.
     */
    public static List<Bookmark> parsingBookmark(String bookmark) {
        List<Bookmark> list = new ArrayList<Bookmark>();
        if (TextUtils.isEmpty(bookmark)) {
            return list;
        }

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Map<String, Integer> map = objectMapper.readValue(bookmark, Map.class);
            List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
            // Orders entries by page number, so {"Intro":5,"Index":2} becomes Index on page 2
            // followed by Intro on page 5.
            Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
                public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                    return a.getValue() - b.getValue();
                }
            });

            for (Map.Entry<String, Integer> entry : entries) {
                list.add(new Bookmark(entry.getKey(), entry.getValue()));
                String log = "title:" + entry.getKey() + " pageNo:" + entry.getValue();
            }
        } catch (Exception e) {
            String error = e.getMessage();
        }
        return list;
    }
}
