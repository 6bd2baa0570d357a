package com.calvodex.server.websocket;

/* Starts a client: host port clientID [ssl] */
public class NCInitializer {

    /* Close code of the client's last connection, set by NCProvider */
    public static int closeCode;

    public static void main(String[] args) throws Exception {
        NCProvider provider = NCProvider.getInstance();
        provider.setHost(args[0]);
        provider.setPort(Integer.parseInt(args[1]));
        provider.setClientID(args[2]);
        provider.setSSL(args.length > 3 && "ssl".equals(args[3]));
        provider.connect();
        Thread.currentThread().join();
    }
}
