/*
 * Holds the mod's settings in one shared, lazily created instance and moves them to and from a
 * pretty-printed JSON file named after the mod ID in the Fabric config folder. get() loads on its
 * first call and then returns the same object, so callers change its public fields in place and
 * call save() to write them back. load() reads the file anew on every call, and a missing,
 * unreadable, malformed or empty file gives a fresh default object.
 */
package com.dalvavel.chattts.client.config;

import com.dalvavel.chattts.ChatTTSMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import net.fabricmc.loader.api.FabricLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Настройки мода: режим озвучки, громкость, диапазон высоты голоса
 * и назначенные игрокам голоса. Хранятся в config/chattts.json.
 */
public class ChatTTSConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first get(); load() never sets it, so an object returned by load() is
     * separate from the one get() hands out.
     */
    private static ChatTTSConfig instance;

    public enum Mode { ALL, PLAYERS, SERVER, OFF }

    public static class PlayerVoice {
        public String baseVoice;
        public float pitchShift; // 1.0 – без сдвига
        public float rate;       // 1.0 – обычная скорость

        public PlayerVoice(String baseVoice, float pitchShift, float rate) {
            this.baseVoice = baseVoice;
            this.pitchShift = pitchShift;
            this.rate = rate;
        }
    }

    public Mode mode = Mode.ALL;
    public float volume = 1.0f; // громкость FreeTTS, 0..1
    public float minPitch = 0.8f;
    public float maxPitch = 1.2f;
    /**
     * Keyed by player name. Gson builds the object through the no-argument constructor, so keys
     * absent from the file keep these initial values.
     */
    public Map<String, PlayerVoice> assignedVoices = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls load the file only once.
     */
    public static synchronized ChatTTSConfig get() {
        if (instance == null) instance = load();
        return instance;
    }

    public static ChatTTSConfig load() {
        Path file = file();
        if (Files.exists(file)) {
            try {
                ChatTTSConfig config = GSON.fromJson(Files.readString(file), ChatTTSConfig.class);
                // Gson returns null for empty input, so an empty file falls through to the
                // defaults below.
                if (config != null) return config;
            } catch (IOException | JsonParseException e) {
                ChatTTSMod.LOGGER.warn("Не удалось прочитать {}, используются настройки по умолчанию", file, e);
            }
        }
        return new ChatTTSConfig();
    }

    /**
     * A failed write is only logged, so the values in memory stay in effect while the file keeps
     * its old contents.
     */
    public synchronized void save() {
        try {
            Files.writeString(file(), GSON.toJson(this));
        } catch (IOException e) {
            ChatTTSMod.LOGGER.warn("Не удалось сохранить настройки ChatTTS", e);
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(ChatTTSMod.MOD_ID + ".json");
    }
}
