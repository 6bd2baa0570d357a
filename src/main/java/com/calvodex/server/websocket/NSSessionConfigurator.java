package com.calvodex.server.websocket;

import javax.websocket.server.ServerEndpointConfig;

/* Configurator of NSEndPoint: the container's default behaviour */
public class NSSessionConfigurator extends ServerEndpointConfig.Configurator {
}
