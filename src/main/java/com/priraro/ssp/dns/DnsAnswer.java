/*
 * Reads the answer entries of a DNS-over-HTTPS JSON reply into simple records of name, type, TTL
 * and data, of which DnsResolverCache uses only the type and data.
 */
package com.priraro.ssp.dns;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsAnswer implements Serializable {
    private String name;// domain name
    private int type; // 1: A-record; 28: AAAA-record; 5 c-name record;
    private int ttl;// The TTL value for this record.
    private String data;

    /**
     * Returns null, not an empty list, for a null or empty array; entries that are not JSON
     * objects are skipped, so the list may be shorter than the array, and absent fields become ""
     * or 0.
     */
    public static List<DnsAnswer> parseAnswers(JSONArray answersJSON) {
        if (answersJSON != null && answersJSON.length() != 0) {
            List<DnsAnswer> answers = new ArrayList<>(answersJSON.length());

            JSONObject answerJSON = null;
            DnsAnswer answer = null;
            for (int i = 0, len = answersJSON.length(); i < len; i++) {
                answerJSON = answersJSON.optJSONObject(i);
                if (answerJSON != null) {
                    answer = new DnsAnswer();
                    answer.name = answerJSON.optString("name");
                    answer.type = answerJSON.optInt("type");
                    answer.ttl = answerJSON.optInt("TTL");
                    answer.data = answerJSON.optString("data");
                    answers.add(answer);
                }
            }
            return answers;
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
