/*
 * Turns a JSON object string into a flat map from key to string value, leaving out keys whose
 * value is null.
 */
package com.bytedance.gumiho.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DataUtil {

    /**
     * json字符串转 map
     */
    public static Map<String, String> decodeFromJson(String str){
        try{
            JSONObject json = new JSONObject(str);
            Iterator it = json.keys();
            Map result = new HashMap();
            while(it.hasNext()){
                String key = (String) it.next();
                if( json.isNull(key) ){
                    continue;
                }
                // Every value is stringified, so {"a":1,"b":null,"c":{"d":2}} becomes a="1" and
                // c="{"d":2}", with b left out.
                result.put(key, json.get(key).toString());
            }
            return result;
        }catch(Exception ex){
            // Malformed input gives null rather than an empty map, so callers must check for null.
            return null;
        }
    }
}
