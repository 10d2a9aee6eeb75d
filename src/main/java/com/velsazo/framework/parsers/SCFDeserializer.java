/*
 * Base for the Gson deserializers here: reads one named property from a JsonObject as Boolean,
 * Long, Double, Integer or String, and returns a logged default instead when the property is
 * absent or JSON null.
 */
package com.velsazo.framework.parsers;

import android.util.Log;

import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class SCFDeserializer{

    protected Object getValueFromJsonObjectCheckForNull(JsonObject jsonObject, String propertyName, Type type){

        // A present but wrongly typed value is not caught here, so Gson's conversion throws; for
        // example, getAsInt on "abc" throws.
        if(jsonObject.get(propertyName)!=null && !jsonObject.get(propertyName).isJsonNull()){
            if(type == Boolean.class){
                return jsonObject.get(propertyName).getAsBoolean();
            }else if(type == Long.class){
                return jsonObject.get(propertyName).getAsLong();
            }else if(type == Double.class){
                return jsonObject.get(propertyName).getAsDouble();
            }else if(type == Integer.class){
                return jsonObject.get(propertyName).getAsInt();
            }else{
                return jsonObject.get(propertyName).getAsString();
            }
        }else{
            Log.w("JSON Deserializer error", propertyName + " cannot be deserialized");
                // Only Integer and Double get numeric defaults; every other type, Boolean and Long
                // included, gets an empty String, which is why callers read Boolean properties
                // through Boolean.TRUE.equals.
                if(type == Integer.class){
                    return 0;
                }else if(type==Double.class){
                    return 0.0;
                }else{
                    return "";
                }
        }

    }
}
