/*
 * Converts Java objects to JSON text and back by reflection, using org.json. toJson sends an
 * object through JsonWriter.serialize, which classifies it with JsonTypes and recurses through
 * arrays, collections, maps and the declared fields of beans. fromJson parses the text as a
 * JSONArray for array or collection targets and as a JSONObject otherwise. JsonReader then creates
 * instances with createInstance and fills them field by field, writing superclass fields before
 * subclass ones. Date fields use the pattern "yyyy-MM-dd HH:mm:ss" in both directions, and most
 * conversion errors are swallowed, with stack traces printed only while DEBUG is true.
 */
package com.baidu.android.pay.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class JsonUtil {

    /**
     * Package-private and non-final, so code in the same package can switch on printing of the
     * stack traces this class otherwise swallows.
     */
    static boolean DEBUG = false;

    private JsonUtil() {
        // cannot be instanced
    }

    /**
     * 将一个可序列化对象转换为json串
     * 
     * @param obj
     * @return String json数据
     */
    public static String toJson(final Object obj) {
        // A null object yields a null String, not the JSON text null.
        if (obj == null) {
            return null;
        }

        // Each call writes into a new stringer; serialize returns that same stringer, and toString
        // gives the accumulated text.
        return JsonWriter.serialize(new JSONStringer(), obj).toString();
    }

    /**
     * 将json串转换成对象
     * 
     * @param jsonStr
     * @param clazz
     *            目标对象的类型
     * @return T 目标对象
     * @throws JSONException
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String jsonStr, Class<T> clazz) throws JSONException {

        // Null or empty input returns null; whitespace-only text still reaches the org.json
        // parser, which throws JSONException.
        if ((null == clazz) || (null == jsonStr) || (jsonStr.length() == 0)) {
            return null;
        }

        // 目标对象是数组或者队列
        if (JsonTypes.isArray(clazz) || JsonTypes.isCollection(clazz)) {
            JSONArray jsonArray = new JSONArray(jsonStr);
            return (T) JsonReader.fromJsonArray(jsonArray, clazz);
        } else {
            // 其他对象
            JSONObject jsonObject = new JSONObject(jsonStr);
            return (T) JsonReader.fromJsonObject(jsonObject, clazz);
        }
    }

    /**
     * json串写入类
     * 
     */
    private static class JsonWriter {

        /**
         * 序列化对象jstr
         * 
         * @param js
         * @param obj
         * @return JSONStringer
         */
        public static JSONStringer serialize(final JSONStringer js, final Object obj) {
            // A null reference is written as JSON null.
            if (JsonTypes.isNull(obj)) {
                writeNull(js);
                return js;
            }

            // 先判断是否为空，否则下面判断类型会报错
            Class<?> clazz = obj.getClass();
            // Simple values are tested first, so an Integer is written directly; collections and
            // maps are checked before the bean fallback, which writes any other object from its
            // fields.
            if (JsonTypes.isSimple(clazz)) {
                writeValue(js, obj);
            } else if (JsonTypes.isArray(clazz)) {
                writeArray(js, obj);
            } else if (JsonTypes.isCollection(clazz)) {
                writeCollection(js, (Collection<?>) obj);
            } else if (JsonTypes.isMap(clazz)) {
                writeMap(js, (Map<?, ?>) obj);
            } else {
                writeObject(js, obj);
            }

            return js;
        }

        /**
         * Passing null to the stringer emits JSON null.
         */
        private static void writeNull(JSONStringer js) {
            try {
                js.value(null);
            } catch (JSONException e) {
                if (DEBUG)
                    e.printStackTrace();
            }
        }

        private static void writeValue(JSONStringer js, Object obj) {
            try {

                js.value(obj);
            } catch (JSONException e) {
                if (DEBUG)
                    e.printStackTrace();
            }
        }

        /**
         * Array.get boxes primitive elements, so an int[] {1, 2} is written as [1,2] just like an
         * Integer[].
         */
        private static JSONStringer writeArray(final JSONStringer js, Object array) {
            try {
                js.array();
                for (int i = 0; i < Array.getLength(array); i++) {
                    Object o = Array.get(array, i);
                    serialize(js, o);
                }
                js.endArray();
            } catch (Exception e) {
                if (DEBUG)
                    e.printStackTrace();
            }

            return js;
        }

        private static void writeCollection(JSONStringer js, Collection<?> collection) {
            try {
                js.array();
                for (Object o : collection) {
                    serialize(js, o);
                }
                js.endArray();
            } catch (Exception e) {
                if (DEBUG)
                    e.printStackTrace();
            }
        }

        /**
         * Entries are written in the map's own iteration order, each value serialized recursively.
         */
        private static void writeMap(JSONStringer js, Map<?, ?> map) {
            try {
                js.object();

                @SuppressWarnings("unchecked")
                Map<String, Object> valueMap = (Map<String, Object>) map;
                Iterator<Map.Entry<String, Object>> it = valueMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    js.key(entry.getKey());
                    serialize(js, entry.getValue());
                }

                js.endObject();

            } catch (Exception e) {
                if (DEBUG)
                    e.printStackTrace();
            }
        }

        /**
         * Wraps the fields in one JSON object; a nested bean field is written as a nested object
         * through serialize.
         */
        private static void writeObject(JSONStringer js, Object obj) {
            try {
                js.object();
                writeFields(js, obj.getClass(), obj);
                js.endObject();
            } catch (Exception e) {
                if (DEBUG)
                    e.printStackTrace();
            }
        }

        /**
         * 把类中变量清单放入JSONStringer
         * 
         * @param js
         * @param clazz
         * @param obj
         */
        private static void writeFields(JSONStringer js, Class<?> clazz, Object obj) {
            // The recursion ends when getSuperclass returns null; because it runs before this
            // class's own loop, for B extends A the fields of A are written before those of B.
            if (null == clazz) {
                return;
            }

            // 获取所有父类成员变量
            writeFields(js, clazz.getSuperclass(), obj);

            // 获取本类成员变量
            Field[] fields = clazz.getDeclaredFields();

            for (Field field : fields) {
                try {
                    // Makes private fields readable.
                    field.setAccessible(true);
                    Object fieldVal = field.get(obj);
                    // A Date field is written as a formatted string; if the field is null, format
                    // throws, the catch below skips it, and no key is written because the key
                    // comes after this step.
                    if (Date.class.isAssignableFrom(field.getType())) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                Locale.CHINA);
                        fieldVal = sdf.format((Date) fieldVal);
                    }

                    // A field whose read or write throws is left out, and the remaining fields are
                    // still written.
                    js.key(field.getName());
                    serialize(js, fieldVal);

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 读取json
     * 
     * 
     */
    private static class JsonReader {

        /**
         * Returns null for classes that are neither arrays nor collections.
         */
        public static <T> T fromJsonArray(JSONArray ja, Class<T> clazz) throws JSONException {
            if ((null == clazz) || JsonTypes.isNull(ja)) {
                return null;
            }

            Object obj = null;

            if (JsonTypes.isArray(clazz)) {
                Class<?> componentType = clazz.getComponentType();
                obj = arrayFromJson(ja, componentType);
            } else if (JsonTypes.isCollection(clazz)) {
                obj = listFromJson(ja, clazz);
            }

            @SuppressWarnings("unchecked")
            T t = (T) obj;
            return t;
        }

        /**
         * createInstance can throw JSONException for an unsupported interface or a class it cannot
         * instantiate, and that exception propagates to the caller.
         */
        public static <T> T fromJsonObject(JSONObject jo, Class<T> clazz) throws JSONException {
            if ((null == clazz) || JsonTypes.isNull(jo)) {
                return null;
            }

            T obj = createInstance(clazz);
            if (obj != null) {
                // Map targets take the raw JSON values; any other class is filled field by field.
                if (JsonTypes.isMap(clazz)) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) obj;
                    fillMap(map, jo);
                } else {
                    fillFields(jo, clazz, obj);
                }
            }

            return obj;
        }

        /**
         * 填充对象中实体变量
         * 
         * @param jo
         * @param clazz
         * @param obj
         */
        private static void fillFields(JSONObject jo, Class<?> clazz, Object obj) {
            // Superclass fields are filled first, following the same order as writeFields.
            if (null == clazz) {
                return;
            }

            // 获取父类成员变量
            fillFields(jo, clazz.getSuperclass(), obj);

            // 获取成员变量
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                fillField(jo, obj, field);
            }
        }

        /**
         * 对某变量值按类型填充到obj中
         * 
         * @param jo
         * @param obj
         * @param field
         */
        private static void fillField(JSONObject jo, Object obj, Field field) {
            // The declared type of the field selects how its value is read.
            Class<?> clazz = field.getType();
            String name = field.getName();
            try {
                Object o = null;

                if (JsonTypes.isSimple(clazz)) {

                    // A missing or non-numeric key throws inside getInt; the exception is caught,
                    // o stays null, and setField then leaves the field at its default.
                    if (int.class.isAssignableFrom(clazz)) {
                        // int类型特殊处理
                        try {
                            o = jo.getInt(name);
                        } catch (JSONException e) {
                            if (DEBUG)
                                e.printStackTrace();
                        }
                    } else if (long.class.isAssignableFrom(clazz)) {
                        // long类型特殊处理
                        try {
                            o = jo.getLong(name);
                        } catch (JSONException e) {
                            if (DEBUG)
                                e.printStackTrace();
                        }
                    } else if (float.class.isAssignableFrom(clazz)
                            || double.class.isAssignableFrom(clazz)) {
                        try {
                            // getDouble returns a Double, which is narrowed to a Float for float
                            // fields so that the set succeeds.
                            double d = jo.getDouble(name);
                            o = float.class.isAssignableFrom(clazz) ? (Object) (float) d : (Object) d;
                        } catch (JSONException e) {
                            if (DEBUG)
                                e.printStackTrace();
                        }
                    } else if (JsonTypes.isBoolean(clazz)) {
                        // boolean类型特殊处理
                        try {
                            o = jo.getBoolean(name);
                        } catch (JSONException e) {
                            if (DEBUG)
                                e.printStackTrace();
                        }
                    } else {
                        // Other simple types, such as String, Integer or char, take the raw JSON
                        // value; if that value's type does not fit the field, field.set throws and
                        // the field is left unchanged.
                        o = jo.opt(name);
                    }
                } else if (JsonTypes.isArray(clazz) || JsonTypes.isCollection(clazz)) {
                    // A missing or non-array key gives null, and fromJsonArray returns null, so
                    // the field is not set.
                    o = fromJsonArray(jo.optJSONArray(name), clazz);
                } else if (Date.class.isAssignableFrom(clazz)) {
                    // The raw value is kept here; setField turns it into a Date.
                    o = jo.opt(name);
                } else if (JsonTypes.isBean(clazz)) {
                    JSONObject j = jo.optJSONObject(name);
                    // Nested beans are read recursively from the nested JSON object.
                    o = fromJsonObject(j, clazz);
                } else {
                    // The only field types that reach this point are maps, because all other types
                    // are handled above; map fields are therefore never filled.
                    throw new Exception("unknow type!");
                }

                setField(obj, field, o);

            } catch (Exception e) {
                if (DEBUG)
                    e.printStackTrace();
            }
        }

        private static void setField(Object obj, Field field, Object value) {
            // Null and empty-string values are skipped, so those fields keep whatever the no-arg
            // constructor gave them.
            if ((null == obj) || (null == field) || (null == value) || "".equals(value)) {
                return;
            }

            try {
                Class<?> type = field.getType();
                field.setAccessible(true);
                // Parses with the same pattern writeFields formats with; a value that does not
                // parse is swallowed, and the field is left unchanged.
                if (Date.class.isAssignableFrom(type)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.CHINA);
                    Date temp = sdf.parse(value.toString());
                    field.set(obj, temp);
                } else {

                    field.set(obj, value);
                }
            } catch (Exception e) {
                if (DEBUG)
                    e.printStackTrace();
            }
        }

        /**
         * json中数据灌入map
         * 
         * @param map
         * @param jo
         */
        @SuppressWarnings({
                "unchecked", "rawtypes"
        })
        private static void fillMap(Map<String, Object> map, JSONObject jo) {
            // Values are stored as org.json returns them, so nested objects and arrays stay
            // JSONObject and JSONArray.
            try {
                Iterator<String> keyIter = jo.keys();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    Object value = jo.get(key);
                    map.put(key, value);
                }

            } catch (JSONException e) {
                if (DEBUG)
                    e.printStackTrace();
            }
        }

        @SuppressWarnings("unchecked")
        private static <T> T[] arrayFromJson(JSONArray ja, Class<T> clazz) {
            if (JsonTypes.isNull(ja) || (null == clazz)) {
                return null;
            }

            int len = ja.length();
            // The array always has the JSON length; if one item throws, the loop stops and the
            // later slots stay null.
            T[] array = (T[]) Array.newInstance(clazz, len);

            // 判断是否为JSONArray
            boolean itemIsJSONArray = JsonTypes.isArray(clazz) || JsonTypes.isCollection(clazz);

            try {
                for (int i = 0; i < len; i++) {
                    // 将json对象转换成对象放入数组
                    array[i] = itemFromJson(ja, i, clazz, itemIsJSONArray);
                }
            } catch (JSONException e) {
                if (DEBUG)
                    e.printStackTrace();
            }

            return array;
        }

        private static <T> T listFromJson(JSONArray ja, Class<T> clazz) throws JSONException {
            if (JsonTypes.isNull(ja) || !JsonTypes.isCollection(clazz)) {
                return null;
            }

            // 获取泛型类
            Class<?> itemClass = null;
            // The item class comes from the generic superclass, so it is found for a subclass such
            // as class Names extends ArrayList<String>, giving String; an interface such as
            // List.class has no superclass, so the result is null.
            Type gType = clazz.getGenericSuperclass();

            if (gType instanceof ParameterizedType) {
                ParameterizedType ptype = (ParameterizedType) gType;
                Type[] targs = ptype.getActualTypeArguments();
                if (targs != null && targs.length > 0) {
                    itemClass = (Class<?>) targs[0];
                }
            }

            if (null == itemClass) {
                return null;
            }

            @SuppressWarnings("unchecked")
            Collection<Object> collection = (Collection<Object>) createInstance(clazz);

            // 判断是否为JSONArray
            boolean itemIsJSONArray = JsonTypes.isArray(itemClass)
                    || JsonTypes.isCollection(itemClass);

            try {
                // The first item that throws stops the loop; items added before it stay in the
                // collection.
                for (int i = 0; i < ja.length(); i++) {
                    // 将json对象转换成对象放入集合
                    collection.add(itemFromJson(ja, i, itemClass, itemIsJSONArray));
                }
            } catch (JSONException e) {
                if (DEBUG)
                    e.printStackTrace();
            }

            @SuppressWarnings("unchecked")
            T t = (T) collection;

            return t;
        }

        /**
         * 将json对象转化成对象
         * 
         * @param ja
         * @param index
         * @param clazz
         * @param isJSONArray
         * @return T
         * @throws JSONException
         */
        private static <T> T itemFromJson(JSONArray ja, int index, Class<T> clazz,
                boolean isJSONArray) throws JSONException {
            // Nested arrays or collections recurse through fromJsonArray, simple values are taken
            // directly, and anything else is read as a bean.
            if (isJSONArray) {
                JSONArray itemJa = ja.getJSONArray(index);
                return fromJsonArray(itemJa, clazz);
            } else if (JsonTypes.isSimple(clazz)) {
                Object item = ja.get(index);
                // A simple item is returned only if the JSON value is already of that class: with
                // Integer.class the JSON value 3 gives 3, but with Long.class the same 3, which
                // org.json holds as an Integer, gives null.
                return clazz.isInstance(item) ? clazz.cast(item) : null;
            } else {
                // Items that are not arrays or simple values must be JSON objects.
                JSONObject itemJo = ja.getJSONObject(index);
                return fromJsonObject(itemJo, clazz);
            }
        }

        /**
         * 生成实例
         * 
         * @param clazz
         * @return T
         * @throws JSONException
         */
        @SuppressWarnings({
                "rawtypes", "unchecked"
        })
        private static <T> T createInstance(Class<T> clazz) throws JSONException {
            if (clazz == null) {
                return null;
            }

            T obj = null;

            // interface
            if (clazz.isInterface()) {
                // Only Map, List and Set are mapped, to HashMap, ArrayList and HashSet; any other
                // interface, Collection included, throws.
                if (clazz.equals(Map.class)) {
                    obj = (T) new HashMap();
                } else if (clazz.equals(List.class)) {
                    obj = (T) new ArrayList();
                } else if (clazz.equals(Set.class)) {
                    obj = (T) new HashSet();
                } else {
                    throw new JSONException("unknown interface: " + clazz);
                }
            } else {
                // concrete class
                try {
                    // Requires an accessible no-arg constructor; any failure is rethrown as
                    // JSONException.
                    obj = clazz.newInstance();
                } catch (Exception e) {
                    throw new JSONException("unknown class type: " + clazz);
                }
            }

            return obj;
        }
    }

    /**
     * 类型判定类
     * 
     */
    private static class JsonTypes {
        /**
         * 判断obj是否为null
         * 
         * @param obj
         * @return boolean
         */
        public static boolean isNull(Object obj) {
            // For a JSONObject the test goes through JSONObject.NULL.equals; any other value
            // counts as null only when the reference itself is null.
            if (obj instanceof JSONObject) {
                return JSONObject.NULL.equals(obj);
            } else {
                return obj == null;
            }
        }

        /**
         * 判断clazz是否为boolean
         * 
         * @param clazz
         * @return boolean
         */
        public static boolean isBoolean(Class<?> clazz) {
            // Accepts both primitive boolean and Boolean.
            return clazz != null
                    && (boolean.class.isAssignableFrom(clazz) || Boolean.class
                            .isAssignableFrom(clazz));

        }

        /**
         * 判断clazz是否为数字
         * 
         * @param clazz
         * @return boolean
         */
        public static boolean isNumber(Class<?> clazz) {
            // Covers the numeric primitives and every Number subclass, BigDecimal included.
            return clazz != null
                    && (byte.class.isAssignableFrom(clazz)
                            || short.class.isAssignableFrom(clazz)
                            || int.class.isAssignableFrom(clazz)
                            || long.class.isAssignableFrom(clazz)
                            || float.class.isAssignableFrom(clazz)
                            || double.class.isAssignableFrom(clazz) || Number.class
                                .isAssignableFrom(clazz));

        }

        /**
         * 判断clazz是否为字符串
         * 
         * @param clazz
         * @return boolean
         */
        public static boolean isString(Class<?> clazz) {
            // char and Character count as strings here.
            return clazz != null
                    && (String.class.isAssignableFrom(clazz) || char.class
                            .isAssignableFrom(clazz) || Character.class.isAssignableFrom(clazz));
        }

        /**
         * 判断clazz是否为可放在一项里的类（字符,数字,布尔）
         * 
         * @param clazz
         * @return boolean
         */
        public static boolean isSimple(Class<?> clazz) {
            // Simple types are the ones written as a single JSON value.
            return isBoolean(clazz) || isNumber(clazz) || isString(clazz);
        }

        /**
         * 判断clazz是否为除简单类型,数组,队列,表之外的类
         * 
         * @param clazz
         * @return boolean
         */
        public static boolean isBean(Class<?> clazz) {
            // Anything that is not simple, not an array, not a collection and not a map is treated
            // as a bean filled from a JSON object.
            return clazz != null && !isSimple(clazz) && !isArray(clazz) && !isCollection(clazz)
                    && !isMap(clazz);
        }

        /**
         * 判断clazz是否为数组
         * 
         * @param clazz
         * @return boolean
         */
        public static boolean isArray(Class<?> clazz) {
            return clazz != null && clazz.isArray();
        }

        /**
         * 判断clazz是否为队列
         * 
         * @param clazz
         * @return
         */
        public static boolean isCollection(Class<?> clazz) {
            return clazz != null && Collection.class.isAssignableFrom(clazz);
        }

        /**
         * 判断clazz是否为表
         * 
         * @param clazz
         * @return
         */
        public static boolean isMap(Class<?> clazz) {
            return clazz != null && Map.class.isAssignableFrom(clazz);
        }
    }
}
