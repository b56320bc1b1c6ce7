/*
 * Gives each player name a lasting set of voice parameters. A saved assignment is returned as it
 * is, and otherwise one is derived from the name alone, stored in the config and saved. The reset
 * methods remove one or all assignments, so the next request derives them again, getting the same
 * values as long as the config's pitch range is unchanged.
 */
package com.dalvavel.chattts.client.tts;

import com.dalvavel.chattts.client.config.ChatTTSConfig;

import java.util.Random;

public class VoiceAssigner {

    /*
     * Базовые голоса FreeTTS (Kevin и Alan):
     */
    private static final String[] BASE_VOICES = {
            "kevin16",   // работает только с KevinVoiceDirectory
            "kevin",
            "alan"       // работает только с AlanVoiceDirectory
    };

    public static ChatTTSConfig.PlayerVoice getOrAssign(String playerName) {
        ChatTTSConfig config = ChatTTSConfig.get();
        ChatTTSConfig.PlayerVoice existing = config.assignedVoices.get(playerName);
        // A stored assignment is returned without checking it against the current pitch range.
        if (existing != null) return existing;

        // Детерминированный seed по имени
        long seed = 0;
        // The seed uses the String.hashCode polynomial in long arithmetic, so for "ab" it is
        // 97*31+98 = 3105.
        for (int i = 0; i < playerName.length(); i++) {
            seed = seed * 31L + playerName.charAt(i);
        }
        Random rnd = new Random(seed);

        // nextInt(3) yields an index from 0 to 2 into the base voices.
        String base = BASE_VOICES[rnd.nextInt(BASE_VOICES.length)];
        // The result is uniform between minPitch and maxPitch, so with a range of 0.8 to 1.2 and a
        // draw of 0.5 it is 1.0.
        float pitchShift = config.minPitch + rnd.nextFloat() * (config.maxPitch - config.minPitch);
        float rate = 0.9f + rnd.nextFloat() * 0.3f; // 0.9 – 1.2

        ChatTTSConfig.PlayerVoice assigned = new ChatTTSConfig.PlayerVoice(base, pitchShift, rate);
        config.assignedVoices.put(playerName, assigned);
        config.save();
        return assigned;
    }

    public static void reset(String playerName) {
        ChatTTSConfig config = ChatTTSConfig.get();
        // The config is saved only when an entry was actually removed.
        if (config.assignedVoices.remove(playerName) != null) {
            config.save();
        }
    }

    public static void resetAll() {
        ChatTTSConfig config = ChatTTSConfig.get();
        config.assignedVoices.clear();
        config.save();
    }
}
