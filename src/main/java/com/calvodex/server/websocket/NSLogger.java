/*
 * Lazily created singleton that holds one java.util.logging Logger named after the package;
 * getInstance is synchronized, so concurrent first calls still create only one instance.
 */
package com.calvodex.server.websocket;

import java.util.logging.Logger;

public class NSLogger {

    private static NSLogger instance = null;
    private final Logger logger = Logger.getLogger("com.calvodex.server.websocket");

    private NSLogger(){
    }

    public static synchronized NSLogger getInstance(){
        if(instance == null){
            instance = new NSLogger();
        }
        return instance;
    }

    public Logger getLogger(){
        return logger;
    }
}
