// Stand-in for the engine's Server: it holds the version, server mods and properties a host sets; it is not the engine's code.
package net.elvolin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elvolin.server.PropertyDefinition;
import net.elvolin.server.mod.ServerModCache;

public class Server {
    private static String version = "";
    private static boolean started = false;
    private static final ServerModCache serverModCache = new ServerModCache();
    private static final List<PropertyDefinition> worldProperties = new ArrayList<PropertyDefinition>();
    private static final List<PropertyDefinition> serverProperties = new ArrayList<PropertyDefinition>();
    private static final Map<String, Object> serverPropertyValues = new HashMap<String, Object>();

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String v) {
        version = v;
    }

    public static ServerModCache getServerModCache() {
        return serverModCache;
    }

    public static Collection<PropertyDefinition> listRegisteredWorldProperties() {
        return worldProperties;
    }

    public static Collection<PropertyDefinition> listRegisteredServerProperties() {
        return serverProperties;
    }

    public static Object getServerProperty(String key) {
        return serverPropertyValues.get(key);
    }

    public static void setServerProperty(String key, Object value) {
        serverPropertyValues.put(key, value);
    }

    public static boolean hasStarted() {
        return started;
    }

    public static void setStarted(boolean b) {
        started = b;
    }
}
