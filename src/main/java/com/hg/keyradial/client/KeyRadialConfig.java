/*
 * Holds per-key settings: a map from key name to default binding name, and a set of enabled key
 * names. They are loaded once, on the first get, from keyradial.json in the config directory
 * through a Gson DTO. Each setter rewrites the whole file immediately. A missing or empty file
 * yields empty settings, and an unreadable one does too, with a logged warning.
 */
package com.hg.keyradial.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hg.keyradial.KeyRadial;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

/**
 * 持久化配置（JSON 于 config/keyradial.json）。
 * - defaults: keyName -> 点按时触发的缺省映射 bindingName
 * - enabled: 启用拦截并以轮盘展示选项的多功能键 keyName
 * 未启用的键保持原版行为。
 */
public class KeyRadialConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("keyradial.json");

    private static KeyRadialConfig INSTANCE;

    private final Map<String, String> defaults = new HashMap<>();
    private final Set<String> enabled = new HashSet<>();

    public static KeyRadialConfig get() {
        if (INSTANCE == null) INSTANCE = load();
        return INSTANCE;
    }

    public static KeyRadialConfig load() {
        KeyRadialConfig cfg = new KeyRadialConfig();
        // With no file, the settings start empty and nothing is written until a setter runs.
        if (Files.exists(FILE)) {
            try {
                Dto dto = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), Dto.class);
                // Gson returns null for empty JSON text, which leaves the settings empty.
                if (dto != null) {
                    if (dto.defaults != null) cfg.defaults.putAll(dto.defaults);
                    if (dto.enabled != null) cfg.enabled.addAll(dto.enabled);
                }
            } catch (Exception e) {
                KeyRadial.LOGGER.warn("无法读取 keyradial 配置，使用默认值: {}", e.toString());
            }
        }
        return cfg;
    }

    /**
     * Copies both collections into a fresh DTO, so serialization reads snapshots; the enabled set
     * is written in no fixed order.
     */
    public synchronized void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Dto dto = new Dto();
            dto.defaults = new HashMap<>(defaults);
            dto.enabled = new ArrayList<>(enabled);
            Files.writeString(FILE, GSON.toJson(dto), StandardCharsets.UTF_8);
        } catch (IOException e) {
            KeyRadial.LOGGER.warn("无法保存 keyradial 配置: {}", e.toString());
        }
    }

    // ===== 查询 =====

    public String getDefaultKey(String keyName) {
        return defaults.get(keyName);
    }

    public void setDefaultKey(String keyName, String bindingName) {
        defaults.put(keyName, bindingName);
        save();
    }

    public boolean isEnabled(String keyName) {
        return enabled.contains(keyName);
    }

    public void setEnabled(String keyName, boolean on) {
        if (on) enabled.add(keyName); else enabled.remove(keyName);
        save();
    }

    /** 清除所有默认映射。 */
    public void resetDefaults() {
        defaults.clear();
        save();
    }

    /**
     * The field names become the JSON keys "defaults" and "enabled".
     */
    private static class Dto {
        Map<String, String> defaults;
        List<String> enabled;
    }
}
