/*
 * Turns a JSON object text into a HashMap of its top-level entries. Any text that is not a JSON
 * object, such as an empty string, gives an empty map.
 */
package org.cocos2dx.lua.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonToMap {

    /**
     * JSON 对象的各项转成 Map；不是 JSON 对象的文本（如 Lua 传来的空串）得到空 Map
     */
    public static Map<String, Object> toMap(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // get keeps values as their org.json types, so "level":3 is stored as the number 3
                // and a nested object stays a JSONObject.
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            // 不是 JSON 对象：没有参数
        }
        return map;
    }
}
