/*
 * Copies values from a JSONObject into the public fields of an existing object by reflection,
 * matching each JSON key to field names without regard to case, and returns that object. The JSON
 * type of each value picks the branch. Numbers, strings and booleans are assigned directly. A
 * non-empty array whose first element is an Integer becomes an ArrayList of ints, and a nested
 * object fills a fresh instance of the field's type through a recursive call. Most failures
 * abandon the whole parse and return null; only a type mismatch when assigning a string is
 * skipped.
 */
package com.belbefen.me.ws;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParserUniversal {

    @SuppressWarnings({"unchecked", "rawtypes", "null"})
    public Object parseJson(JSONObject obj, Object mainObj) {
        Field[] fields;
        try {
            if (obj != null) {
                // Keys with a JSON null value match none of the instanceof tests, so the field
                // keeps its current value; keys with no matching public field are ignored.
                Iterator itr = obj.keys();
                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    try {

                        if (obj.get(key) instanceof Number) {
                            // Resolves to the same class as mainObj.getClass(); getFields includes
                            // inherited public fields, and if two fields differ only in case, both
                            // are set.
                            fields = Class.forName(mainObj.getClass()
                                    .getName(), false, mainObj.getClass()
                                    .getClassLoader()).getFields();

                            for (Field field : fields) {
                                if (field.getName().equalsIgnoreCase(key)) {
                                    // obj.get(key) has already matched Number here, so it is
                                    // non-null and the else branch cannot run. A String field
                                    // takes the number's text.
                                    if (obj.get(key) != null) {
                                        // Field.set unwraps the number and allows only widening,
                                        // so a JSON 5 fits an int or long field, but 5.5 in an int
                                        // field throws IllegalArgumentException, which returns
                                        // null for the whole object.
                                        field.set(mainObj, field.getType() == String.class ? obj.getString(key) : obj.get(key));
                                    } else {
                                        field.set(mainObj, 0);
                                    }
                                }
                            }
                        } else if (obj.get(key) instanceof String) {
                            fields = Class.forName(mainObj.getClass()
                                    .getName(), false, mainObj.getClass()
                                    .getClassLoader()).getFields();
                            for (Field field : fields) {
                                if (field.getName().equalsIgnoreCase(key)) {

                                    try {


                                        // A string given to a non-String field is reported and
                                        // skipped, leaving the field unchanged and the parse
                                        // going.
                                        field.set(mainObj, obj.getString(key));

                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        } else if (obj.get(key) instanceof Boolean) {
                            fields = Class.forName(mainObj.getClass()
                                    .getName(), false, mainObj.getClass()
                                    .getClassLoader()).getFields();
                            for (Field field : fields) {
                                if (field.getName().equalsIgnoreCase(key)) {
                                    field.set(mainObj, obj.getBoolean(key));

                                }
                            }
                        } else if (obj.get(key) instanceof JSONArray) {
                            JSONArray array = obj.getJSONArray(key);
                            if (array.length() > 0) {
                                // Only the first element is tested; later elements go through
                                // getInt, so [1, 2.7] gives [1, 2] and a non-numeric later element
                                // throws, returning null. Empty arrays and arrays of other types
                                // leave the field unchanged.
                                if (array.get(0) instanceof Integer) {
                                    ArrayList list = new ArrayList();
                                    for (int i = 0; i < array.length(); i++) {
                                        list.add(array.getInt(i));
                                    }
                                    fields = Class.forName(mainObj.getClass()
                                            .getName(), false, mainObj.getClass()
                                            .getClassLoader()).getFields();
                                    for (Field field : fields) {
                                        if (field.getName()
                                                .equalsIgnoreCase(key)) {
                                            field.set(mainObj, list);
                                        }
                                    }
                                }
                            }
                        } else if (obj.get(key) instanceof JSONObject) {
                            fields = Class.forName(mainObj.getClass()
                                    .getName(), false, mainObj.getClass()
                                    .getClassLoader()).getFields();
                            for (Field field : fields) {
                                if (field.getName().equalsIgnoreCase(key)) {
                                    // The nested object fills a new instance of the field's type.
                                    field.set(mainObj, parseJson(
                                            obj.getJSONObject(key), field.getType().getDeclaredConstructor().newInstance()));

                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return null;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }  catch (Throwable e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return mainObj;
            } else {
                // A null obj returns mainObj untouched. A null mainObj with a non-null obj fails
                // at getClass and returns null.
                return mainObj;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

}
