package com.calvodex.server.websocket;

import java.util.Properties;

import org.json.JSONObject;

public class NSUtil {

    private static NSUtil instance = null;

    private NSUtil(){
    }

    public static synchronized NSUtil getInstance(){
        if(instance == null){
            instance = new NSUtil();
        }
        return instance;
    }

    /* Returns the top-level keys of a JSON object with their values as strings; throws if the text is not a JSON object */
    public Properties JSONStringToMap(String jsonString){
        JSONObject json = new JSONObject(jsonString);
        Properties properties = new Properties();
        for(String key : json.keySet()){
            properties.setProperty(key, String.valueOf(json.get(key)));
        }
        return properties;
    }

    public String propertiesToJson(Properties properties){
        return new JSONObject(properties).toString();
    }
}
