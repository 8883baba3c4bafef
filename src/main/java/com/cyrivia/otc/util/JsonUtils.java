/*
 * Builds request and chat JSON bodies with fastjson, and reads fields from server responses with
 * fallback values. toJsonStr and toJsonParams add a server-time stamp and an MD5 signature over
 * the sorted parameter values, then serialise with a filter that rewrites floating values as
 * BigDecimal. They then DES-encrypt through DesUtil unless LogUtil.isNoEncode() is true, and an
 * encryption error falls back to the plain JSON. The chat builders neither sign nor encrypt, and
 * the getServer readers return 0, -1 or "" when the object or key is absent.
 */
package com.cyrivia.otc.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class JsonUtils {
    /**
     * Rebuilds Double, Float and BigDecimal values as BigDecimal from their toString text, so each
     * is serialised from its decimal string; for example, Float 1.1f becomes BigDecimal 1.1.
     */
    private static ValueFilter filter = new ValueFilter() {
        @Override
        public Object process(Object object, String name, Object value) {
            if (value instanceof BigDecimal)
                return new BigDecimal(value.toString());
            if (value instanceof Double)
                return new BigDecimal(value.toString());
            if (value instanceof Float)
                return new BigDecimal(value.toString());
            return value;
        }
    };

    /**
     * Sorts entries by key in String.compareTo order and joins only the values, with no keys or
     * separators, then appends the time and a fixed salt before hashing with MD5Utils. For
     * example, {b=2, a=1} with time 1000 hashes "121000" followed by the salt. A null key throws
     * NullPointerException in the comparator.
     */
    private static <T> String getMD5Sign(Map<String, T> map, long time) {
        if (null != map && map.size() > 0) {
            LinkedList<Map.Entry<String, T>> infoIds = new LinkedList<>(
                    map.entrySet());
            Collections.sort(infoIds, new Comparator<Map.Entry<String, T>>() {
                @Override
                public int compare(Map.Entry<String, T> o1, Map.Entry<String, T> o2) {
                    return (o1.getKey()).compareTo(o2.getKey());
                }

            });
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, T> entry : infoIds) {
                LogUtil.i("md5 param ->" + entry.getKey() + ", ->" + entry.getValue());
                sb.append(entry.getValue());
            }
            sb.append(time);
            sb.append("SIGN_SALT_PLACEHOLDER");
            LogUtil.i("before sign -->" + sb.toString());
            String sign = MD5Utils.md5(sb.toString());
            LogUtil.i("after sign--->" + sign);
            return sign;
        }

        return "";
    }


    /**
     * json字符串
     *
     * @return
     */

    public static <T> String toJsonStr(Map<String, T> map) {
        if (null != map && map.size() > 0) {
            // One server-time value goes into both the signature and time_stamp, so the receiver
            // can recompute the same hash. Both fields are added after signing, and they overwrite
            // caller entries with those keys.
            long serverTime = TimeUtils.get().getServerTime();
            LogUtil.i("  time " + serverTime);
            String mSign = getMD5Sign(map, serverTime);
            Map<String, Object> mapParam = new HashMap<>();
            mapParam.putAll(map);
            mapParam.put("time_stamp", serverTime);
            mapParam.put("signature", mSign);
            String json = JSON.toJSONString(mapParam, filter);
            LogUtil.i("param to  json  -- " + json);
            Map<String, String> dataMap = new HashMap<>();
            if (LogUtil.isNoEncode()) {
                dataMap.put("data", json);
            } else {
                try {
                    dataMap.put("data", DesUtil.encode(json));
                } catch (Exception e) {
                    e.printStackTrace();
                    dataMap.put("data", json);
                }
            }
            mapParam.clear();
            String str = JSON.toJSONString(dataMap);
            // replaceAll treats the getSpace() value as a regular expression and applies it to the
            // whole wrapper JSON.
            str = str.replaceAll(KeyUtil.get().getSpace(), KeyUtil.get().getEmptyStr());
            LogUtil.i("create data json :  " + str);
            return str;
        }
        return "";
    }



    /**
     * Signs like toJsonStr but returns the encrypted string itself, without a data wrapper. The
     * replaceAll step runs only on encrypted output, and plain JSON is returned when encoding is
     * off or throws.
     */
    public static <T> String toJsonParams(Map<String, T> map) {
        if (null != map && map.size() > 0) {
            Map<String, Object> mapParam = new HashMap<>();
            mapParam.putAll(map);
            long currentTime = TimeUtils.get().getServerTime();
            mapParam.put("time_stamp", currentTime);
            String mSign = getMD5Sign(map, currentTime);
            mapParam.put("signature", mSign);
            String json = JSON.toJSONString(mapParam, filter);
            LogUtil.i("param to  json  -- " + json);
            if (LogUtil.isNoEncode())
                return json;
            else {
                try {
                    String encode = DesUtil.encode(json);
                    LogUtil.i("create json :  " + encode);
                    return encode.replaceAll(KeyUtil.get().getSpace(), KeyUtil.get().getEmptyStr());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return json;
        }
        return "";
    }

    /**
     * The entry under the KeyUtil type key moves to the top level and every other entry nests
     * under the data key; the result is neither signed nor encrypted.
     */
    public static <T> String toJsonChatLogin(Map<String, T> map) {
        if (map != null && map.size() > 0) {
            Map<String, Object> result = new HashMap<>();

            Map<String, Object> param = new HashMap<>();
            param.putAll(map);
            if (param.containsKey(KeyUtil.get().getType()))
                param.remove(KeyUtil.get().getType());

            result.put(KeyUtil.get().getType(), map.get(KeyUtil.get().getType()));
            result.put(KeyUtil.get().getData(), param);

            String json = JSON.toJSONString(result, filter);
            LogUtil.i("toJsonChatLogin params  -- " + json);
            if (LogUtil.isNoEncode()) {
                return json;
            } else {
                return json;
            }
        }
        return "";
    }

    public static String toJsonChatSend(Map<String, Object> map) {
        if (null != map && map.size() > 0) {
            String json = JSON.toJSONString(map, filter);
            LogUtil.i("toJsonChatSend params  -- " + json);
            return json;
        }
        return "";
    }

    /**
     * 返回code码
     *
     * @param json
     * @return 0 解析数据失败
     */
    public static int getServerCode(JSONObject json) {
        // A null object or missing key gives 0, which a caller cannot tell apart from a real code
        // of 0.
        if (null == json)
            return 0;
        if (!json.containsKey("code"))
            return 0;

        return json.getIntValue("code");
    }

    public static String getServerMsg(JSONObject json) {
        if (null == json)
            return "";
        if (!json.containsKey("msg"))
            return "";
        return json.getString("msg");
    }

    public static String getServerStr(JSONObject json, String param) {
        if (null == json)
            return "";
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        if (!json.containsKey(param))
            return "";
        return json.getString(param);
    }

    /**
     * This getter falls back to -1, while getServerFloat falls back to 0, so each caller must know
     * which sentinel its getter uses.
     */
    public static int getServerInt(JSONObject json, String param) {
        if (null == json)
            return -1;
        if (TextUtils.isEmpty(param)) {
            return -1;
        }
        if (!json.containsKey(param))
            return -1;
        return json.getIntValue(param);
    }

    public static float getServerFloat(JSONObject object, String param) {
        if (null == object)
            return 0;
        if (TextUtils.isEmpty(param)) {
            return 0;
        }
        if (!object.containsKey(param))
            return 0;
        return object.getFloatValue(param);
    }

}
