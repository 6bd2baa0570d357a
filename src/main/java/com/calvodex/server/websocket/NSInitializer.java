package com.calvodex.server.websocket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.catalina.Context;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.websocket.server.WsSci;

/* Starts the notification server and connects the central: host port */
public class NSInitializer {

    private static final Logger LOGGER = NSLogger.getInstance().getLogger();

    public static void main(String[] args) throws Exception {
        String host = args[0];
        Tomcat tomcat = startServer(host, Integer.parseInt(args[1]));
        connectCentral(host, tomcat.getConnector().getLocalPort());
        /* Stands in for the central's own logic: each line of standard input is one message */
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while((line = reader.readLine()) != null){
            try{
                NSProvider.getInstance().sendMessage(NSUtil.getInstance().JSONStringToMap(line));
            }catch(Exception e){
                LOGGER.log(Level.INFO, "NSInitializer:: main:: Skipping a line that is not JSON: {0}", line);
            }
        }
        tomcat.getServer().await();
    }

    /* Starts embedded Tomcat on the given host and port, hosting NSEndPoint */
    public static Tomcat startServer(String host, int port) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir("target/tomcat." + port);
        tomcat.setPort(port);
        tomcat.getConnector().setProperty("address", host);
        Context context = tomcat.addContext("", null);
        context.addServletContainerInitializer(new WsSci(), Set.of(NSEndPoint.class));
        /* The upgrade request needs a mapped servlet, else it is answered 404 */
        Tomcat.addServlet(context, "default", new DefaultServlet());
        context.addServletMappingDecoded("/", "default");
        tomcat.start();
        return tomcat;
    }

    /* Connects the central to the notification server with the auth key */
    public static void connectCentral(String host, int port) throws Exception {
        NSProvider provider = NSProvider.getInstance();
        provider.setHost(host);
        provider.setPort(port);
        provider.setClientID(NSAuthKeyGenerator.getInstance().getServerAuthKey());
        provider.setIsServer(true);
        provider.connect();
    }
}
