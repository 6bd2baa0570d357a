/* Stand-in for the outside security library, which can't be had: only the members NSAuthKeyGenerator calls. */
package com.adventnet.me.itom.framework;

import java.security.SecureRandom;
import java.util.HexFormat;

public class ITOMSecurityUtil {

    private static final ITOMSecurityUtil INSTANCE = new ITOMSecurityUtil();
    private final SecureRandom random = new SecureRandom();

    public static ITOMSecurityUtil getInstance(){
        return INSTANCE;
    }

    /* Returns a new random key of 16 bytes as upper-case hex */
    public String getSecureRandomKey(){
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }
}
