/*
 * Serializes all speech through one daemon worker thread that takes tasks from an unbounded queue
 * in arrival order. The public speak methods drop blank text, pick the voice parameters on the
 * caller's thread, and queue a closure for the worker. On the worker, doSpeak gets the FreeTTS
 * Voice for the base name from a cache, finding and allocating it on first use. It then sets
 * pitch, rate and volume and speaks the text with section-sign codes removed. One Voice instance
 * serves every assignment with the same base name, so its settings are applied again for each
 * message.
 */
package com.dalvavel.chattts.client.tts;

import com.dalvavel.chattts.ChatTTSMod;
import com.dalvavel.chattts.client.config.ChatTTSConfig;
import com.sun.speech.freetts.Voice;
import com.sun.speech.freetts.VoiceDirectory;
import com.sun.speech.freetts.en.us.cmu_time_awb.AlanVoiceDirectory;
import com.sun.speech.freetts.en.us.cmu_us_kal.KevinVoiceDirectory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Центральный управляющий TTS.
 * Хранит экземпляры FreeTTS Voice (по одному на базовый голос),
 * очередь задач и воркер-поток.
 */
public class TTSManager {

    // ---- Список каталогов голосов (порядок поиска) ----
    private static final List<VoiceDirectory> VOICE_DIRECTORIES = List.of(
            new KevinVoiceDirectory(),   // kevin, kevin16
            new AlanVoiceDirectory()     // alan
    );

    // ---- Кэш Voice ----
    private static final Map<String, Voice> VOICE_CACHE = new ConcurrentHashMap<>();

    // ---- Очередь и поток ----
    private static final LinkedBlockingQueue<Runnable> QUEUE = new LinkedBlockingQueue<>();
    /**
     * Kept so stop can interrupt the thread.
     */
    private static Thread worker;
    /**
     * Volatile so the worker loop sees the false written by stop.
     */
    private static volatile boolean running = false;

    // ================ LIFECYCLE ================

    public static void start() {
        if (running) return;
        running = true;
        worker = new Thread(TTSManager::runLoop, "ChatTTS-Worker");
        // As a daemon thread, the worker does not keep the JVM alive on exit.
        worker.setDaemon(true);
        worker.start();
    }

    public static void stop() {
        running = false;
        // The interrupt wakes a worker blocked in take, and the loop then ends because running is
        // false.
        if (worker != null) worker.interrupt();
    }

    private static void runLoop() {
        while (running) {
            try {
                QUEUE.take().run();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, and the while condition then decides whether to
                // continue.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                ChatTTSMod.LOGGER.warn("Ошибка при озвучке сообщения", e);
            }
        }
    }

    // ================ ПУБЛИЧНЫЙ API ================

    /**
     * Озвучить сообщение от игрока. Автоматически назначит голос, если его ещё нет.
     */
    public static void speakForPlayer(String playerName, String text) {
        if (text == null || text.isBlank()) return;
        // The voice is resolved before queuing, which may also save the config, and the task
        // captures that object.
        ChatTTSConfig.PlayerVoice assignment = VoiceAssigner.getOrAssign(playerName);
        QUEUE.offer(() -> doSpeak(assignment, text));
    }

    /**
     * Системные сообщения сервера – голос alan без сдвигов.
     */
    public static void speakSystem(String text) {
        if (text == null || text.isBlank()) return;
        // With both multipliers at 1.0, doSpeak sets pitch 50 and rate 150 for system messages.
        ChatTTSConfig.PlayerVoice serverVoice = new ChatTTSConfig.PlayerVoice("alan", 1.0f, 1.0f);
        QUEUE.offer(() -> doSpeak(serverVoice, text));
    }

    // ================ ВНУТРЕННИЕ МЕТОДЫ ================

    private static void doSpeak(ChatTTSConfig.PlayerVoice assignment, String text) {
        Voice voice = getVoice(assignment.baseVoice);
        if (voice == null) {
            ChatTTSMod.LOGGER.warn("Голос {} недоступен", assignment.baseVoice);
            return;
        }

        // The parameters and the speak call stay under one lock on the shared Voice, so one
        // message's settings are not mixed with another's.
        synchronized (voice) {
            // Example: pitchShift 1.2 and rate 1.1 give pitch 60 and rate 165.
            voice.setPitch(50.0f * assignment.pitchShift);
            voice.setRate(150.0f * assignment.rate);
            voice.setVolume(ChatTTSConfig.get().volume);
            voice.speak(sanitize(text));
        }
    }

    /**
     * Ищет и возвращает (с аллокацией) Voice по имени в каталогах.
     */
    private static Voice getVoice(String voiceName) {
        // ConcurrentHashMap stores nothing when the function returns null. A missing voice is
        // therefore searched for and warned about on every call, while a found voice is allocated
        // only once.
        return VOICE_CACHE.computeIfAbsent(voiceName, name -> {
            Voice v = findVoice(name);
            if (v != null) {
                v.allocate();
            } else {
                ChatTTSMod.LOGGER.warn("Голос с именем '{}' не найден ни в одном VoiceDirectory", name);
            }
            return v;
        });
    }

    /**
     * Directories are searched in list order, Kevin first and then Alan, and the first name that
     * matches ignoring case is used.
     */
    private static Voice findVoice(String name) {
        for (VoiceDirectory dir : VOICE_DIRECTORIES) {
            for (Voice v : dir.getVoices()) {
                if (v.getName().equalsIgnoreCase(name)) {
                    return v;
                }
            }
        }
        return null;
    }

    private static String sanitize(String text) {
        // Removes each "§" together with the character after it and then trims, so "§aHello "
        // becomes "Hello".
        return text.replaceAll("§.", "").trim();
    }
}
