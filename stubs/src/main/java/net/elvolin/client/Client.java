// Stand-in for the engine's Client: it holds the application folder a host sets; it is not the engine's code.
package net.elvolin.client;

public class Client {
    private static String appDir = "";

    public static String getAppDir() {
        return appDir;
    }

    public static void setAppDir(String dir) {
        appDir = dir;
    }
}
