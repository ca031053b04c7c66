// Stand-in for the engine's Runner: run() starts getRunnerClass() in a new JVM on this class path and hands each output line back; it is not the engine's code.
package net.elvolin.client.runner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

public abstract class Runner implements Runnable {
    private final String instanceId;
    private boolean serverModsToClasspath;

    public Runner(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setServerModsToClasspath(boolean b) {
        this.serverModsToClasspath = b;
    }

    protected abstract String getXmx();

    protected abstract void populateRunnerArguments(JSONObject args);

    protected abstract void handleProcessOutput(String line);

    protected abstract void handleProcessOutput(String line, String errorLine);

    protected abstract String getRunnerClass();

    /**
     * The arguments go to the child as one Base64-encoded JSON argument; its stderr (where
     * java.util.logging writes) is merged into stdout and read line by line.
     */
    public void run() {
        JSONObject args = new JSONObject();

        populateRunnerArguments(args);

        try {
            Process process = new ProcessBuilder(
                    System.getProperty("java.home") + "/bin/java", "-Xmx" + getXmx(),
                    "-cp", System.getProperty("java.class.path"), getRunnerClass(),
                    Base64.getEncoder().encodeToString(args.toString().getBytes(StandardCharsets.UTF_8)))
                    .redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;

            while ((line = in.readLine()) != null) {
                handleProcessOutput(line);
            }

            process.waitFor();
        } catch (Exception e) {
            handleProcessOutput(null, String.valueOf(e));
        }
    }
}
