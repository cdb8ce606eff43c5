// Stand-in of the host (Minecraft 1.21.1): en_us texts of the game and the loaded mod; a missing key shows as itself.
package net.minecraft.client.resources.language;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.loading.LoaderAgent;

public class I18n {
    private static Map<String, String> texts;

    public static String get(String key) { return table().getOrDefault(key, key); }

    public static boolean exists(String key) { return table().containsKey(key); }

    private static synchronized Map<String, String> table() {
        if (texts != null) return texts;
        texts = new HashMap<>();
        // Only en_us of these two namespaces is read, once; the game follows the chosen language
        // and reloads with resource packs.
        for (String namespace : new String[] {"minecraft", LoaderAgent.modId()}) {
            try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (in == null) continue;
                texts.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() {}.getType()));
            } catch (Exception e) {
                System.err.println("language " + namespace + ": " + e);
            }
        }
        return texts;
    }
}
