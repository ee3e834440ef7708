// Stand-in for Huawei AppGallery Connect's services configuration, which no registry serves (the
// decompiled package hms.agc.services.config is the app's name for it). Written from the app's calls
// only: it reads the app's own assets/agconnect-services.json, if any.
package hms.agc.services.config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicesConfig {

    private static final String CONFIG_FILE = "agconnect-services.json";

    private final JSONObject config;

    private ServicesConfig(JSONObject config) {
        this.config = config;
    }

    /** Loads assets/agconnect-services.json; a missing or unreadable file gives an empty config. */
    public static ServicesConfig fromContext(Context context) {
        JSONObject json = new JSONObject();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // No configuration: every lookup answers null.
        }
        return new ServicesConfig(json);
    }

    /**
     * Reads a value by a slash-separated path such as "client/app_id" (object "client", key
     * "app_id"). Returns null when any part of the path is missing.
     */
    public String getString(String path) {
        if (path == null) {
            return null;
        }
        String[] parts = path.split("/");
        JSONObject node = config;
        for (int i = 0; i < parts.length - 1; i++) {
            node = node.optJSONObject(parts[i]);
            if (node == null) {
                return null;
            }
        }
        Object value = node.opt(parts[parts.length - 1]);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }
}
