// Stand-in for the engine's FileUtils: real file IO relative to a settable base path; it is not the engine's code.
package net.elvolin.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    /** System property that sets the base path; the default is the working directory. */
    public static final String BASE_PATH_PROPERTY = "net.elvolin.basePath";

    private static String basePath = System.getProperty(BASE_PATH_PROPERTY, System.getProperty("user.dir"));

    public static void setBaseFilePath(String path) {
        basePath = path;
    }

    public static String getActualPath(String path) {
        return new File(path).isAbsolute() ? path : new File(basePath, path).getPath();
    }

    /** One value per line; blank lines are skipped; a missing file gives an empty list. */
    public static List<String> getLTSeparatedValues(String file) {
        List<String> values = new ArrayList<String>();
        File f = new File(getActualPath(file));

        if (!f.exists()) {
            return values;
        }

        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    values.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        return values;
    }

    public static void writeLTSeparatedValues(String file, List values) {
        StringBuilder sb = new StringBuilder();

        for (Object v : values) {
            sb.append(v).append('\n');
        }

        try {
            writeText(getActualPath(file), sb.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static long lastModified(String file) {
        return new File(getActualPath(file)).lastModified();
    }

    public static String genMD5Hash(JSONObject o) {
        try {
            StringBuilder sb = new StringBuilder();

            for (byte b : MessageDigest.getInstance("MD5").digest(o.toString().getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives null when the file is missing or not a JSON object. */
    public static JSONObject getJSONObject(String path) {
        try {
            return new JSONObject(readText(path));
        } catch (Exception e) {
            return null;
        }
    }

    /** With b set, the argument may also be the JSON text itself; text that does not parse gives null. */
    public static JSONObject getJSONObject(String path, boolean b) {
        if (b && path.trim().startsWith("{")) {
            try {
                return new JSONObject(path);
            } catch (JSONException e) {
                return null;
            }
        }

        return getJSONObject(path);
    }

    public static JSONObject getJSONObject(InputStream in) {
        try (InputStream i = in) {
            return new JSONObject(new String(i.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Gives null when the file is missing or not a JSON array. */
    public static JSONArray getJSONArray(String path) {
        try {
            return new JSONArray(readText(path));
        } catch (Exception e) {
            return null;
        }
    }

    public static void removeRecursive(File f) throws IOException {
        File[] children = f.listFiles();

        if (children != null) {
            for (File c : children) {
                removeRecursive(c);
            }
        }

        Files.deleteIfExists(f.toPath());
    }

    public static void writeJSON(String path, JSONObject o, boolean pretty) throws IOException {
        writeText(getActualPath(path), pretty ? o.toString(2) : o.toString());
    }

    public static String imageToDataURL(BufferedImage img) {
        if (img == null) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    public static InputStream resourceAsStream(String path) {
        return FileUtils.class.getClassLoader().getResourceAsStream(path);
    }

    private static String readText(String path) throws IOException {
        return new String(Files.readAllBytes(new File(getActualPath(path)).toPath()), StandardCharsets.UTF_8);
    }

    private static void writeText(String actualPath, String text) throws IOException {
        File f = new File(actualPath);

        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }

        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
