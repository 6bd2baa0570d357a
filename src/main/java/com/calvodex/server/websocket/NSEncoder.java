/*
 * Converts outgoing Properties into JSON text with NSUtil.propertiesToJson for sendObject in both
 * client providers; if conversion throws, null is returned instead of an EncodeException.
 */
package com.calvodex.server.websocket;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.EncodeException;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

public class NSEncoder implements Encoder.Text<Properties> {

    private static final Logger LOGGER = NSLogger.getInstance().getLogger();

    @Override
    public String encode(Properties message) throws EncodeException {
        try {
            return NSUtil.getInstance().propertiesToJson(message);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void init(EndpointConfig ec) {
        LOGGER.log(Level.INFO, "MessageEncoder - init method called");
    }

    @Override
    public void destroy() {
        LOGGER.log(Level.INFO, "MessageEncoder - destroy method called");
    }
}
