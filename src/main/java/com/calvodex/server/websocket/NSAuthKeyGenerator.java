/*
 * Creates one random key per process and keeps it in a static field; the central server connection
 * places it in its URI ID segment, and NSEndPoint checks it with isValidAuthKey. The key is made
 * when the singleton is first built, and calling generateAuthKey again replaces it, so the old key
 * stops matching.
 */
package com.calvodex.server.websocket;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NSAuthKeyGenerator {

    private static String authKey = null;
    private static NSAuthKeyGenerator instance = null;
    private static final Logger LOGGER = NSLogger.getInstance().getLogger();

    private NSAuthKeyGenerator(){
        generateAuthKey();
    }

    public static synchronized NSAuthKeyGenerator getInstance(){
        if(instance == null){
            instance = new NSAuthKeyGenerator();
        }
        return instance;
    }
    
    public void generateAuthKey(){
        LOGGER.log(Level.INFO, "Generating authKey for Server & NotificationServer handshaking.");
        // Lowercased, so a key shown in mixed case will not match.
        authKey = ITOMSecurityUtil.getInstance().getSecureRandomKey().toLowerCase();
    }
    
    public boolean isValidAuthKey(String centralAuthKey){
        // Exact, case-sensitive comparison; a null argument returns false.
        return authKey.equals(centralAuthKey);
    }
    
    public String getServerAuthKey(){
        return authKey;
    }

}
