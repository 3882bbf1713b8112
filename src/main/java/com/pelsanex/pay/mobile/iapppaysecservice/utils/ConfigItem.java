/*
 * Loads key/value pairs from a JSON file into one static list shared by the whole process, and
 * answers lookups against that list. init reads the file into one string and parses the top-level
 * value as a JSON array. It passes the array to parseItems, which builds one ConfigItem per
 * element through fromJson, reading the string members "k" and "v". getValue walks the list in
 * order and returns the first matching value, or an empty string when nothing matches or nothing
 * is loaded, so init has to run before lookups can find anything.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConfigItem {

    private String key;

    private String value;

    private static ArrayList<ConfigItem> items = null;

    public static void init(String StrPath) {
        StringBuilder strBuffer = new StringBuilder();
        BufferedReader bufferedReader =null;
        // Any previous list is emptied before reading, so if the read or parse then fails, the old
        // entries are gone and getValue returns an empty string for every key.
        if(null != items){
            items.clear();
        }
        try {
            bufferedReader = new BufferedReader(new FileReader(StrPath));
            String strLine;
            while ((strLine = bufferedReader.readLine()) != null) {
                // readLine drops line terminators, so the lines are joined with nothing between
                // them before parsing.
                strBuffer.append(strLine);
            }
            // The cast throws if the top-level value is not an array; that, like any read or JSON
            // error, lands in the catch below and leaves items as the step above left it.
            JSONArray jsonArray = (JSONArray) new JSONTokener(strBuffer.toString()).nextValue();
            items = parseItems(jsonArray);
        } catch (Exception e) {
        }finally {
            try {
                if(null != bufferedReader){
                    bufferedReader.close();
                }
            } catch (Exception e1) {
            }
        }

    }

    public ConfigItem fromJson(JSONObject json) throws JSONException, ParseJsonException {
        if (json == null) {
            throw new ParseJsonException("JSONObject is null");
        } else {
            // A missing key or a JSON null leaves the field as it was, which is null on a fresh
            // item.
            if (!json.isNull("k")) {
                this.key = json.getString("k");
            }

            if (!json.isNull("v")) {
                this.value = json.getString("v");
            }

            return this;
        }
    }

    private static ArrayList<ConfigItem> parseItems(JSONArray array) throws ParseJsonException, JSONException {
        if (array == null) {
            throw new ParseJsonException("JSONArray is null");
        } else {
            ArrayList<ConfigItem> list = new ArrayList<ConfigItem>();
            int len = array.length();
            ConfigItem item = null;

            for (int i = 0; i < len; ++i) {
                item = new ConfigItem();
                // fromJson returns the same object it filled; an element that is not a JSON object
                // makes getJSONObject throw, and that abandons the whole list.
                item = item.fromJson(array.getJSONObject(i));
                list.add(item);
            }

            return list;
        }
    }

    public static String getValue(String key) {
        if (null != items) {
            Iterator<ConfigItem> iterator = items.iterator();
            ConfigItem cItem = null;
            while (iterator.hasNext()) {
                cItem = iterator.next();
                // The comparison is exact and case-sensitive; with duplicate keys, the earliest
                // entry in the file wins.
                if (cItem.key.equals(key)) {
                    return cItem.value;
                }
            }
        }
        return "";
    }
}
