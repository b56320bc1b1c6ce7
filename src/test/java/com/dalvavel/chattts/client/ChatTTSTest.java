/*
 * Drives the mod from end to end through the stubbed Fabric events, and a static block runs the
 * client initializer once so its listeners exist before any test. Incoming messages are judged by
 * how many speech*.wav files appear: they are deleted before each test and polled by spoken().
 * Outgoing lines go through the ALLOW_CHAT invoker, where false means the mod kept the line as a
 * command. The shared config instance and its saved file are not reset between tests.
 */
package com.dalvavel.chattts.client;

import com.dalvavel.chattts.client.config.ChatTTSConfig;
import com.dalvavel.chattts.client.config.ChatTTSConfig.Mode;
import com.dalvavel.chattts.client.tts.VoiceAssigner;
import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import static org.junit.jupiter.api.Assertions.*;

// Рабочая папка – target/: там config/ и WAV-файлы файлового плеера FreeTTS (speech*.wav).
class ChatTTSTest {
    static {
        // Kept in a static block so the listeners are registered once per class load, not once per
        // test, which would make each message be handled several times.
        new ChatTTSModClient().onInitializeClient();
    }

    @BeforeEach
    void clearSpeech() {
        // Removes speech left by earlier tests so spoken() counts only this test's files.
        for (File wav : wavs()) wav.delete();
    }

    @Test
    void playerChatIsSpokenInAllAndPlayersModes() throws Exception {
        // Sends the same message in each of the four modes, and only ALL and PLAYERS should speak
        // it, hence the expected 2.
        for (Mode mode : Mode.values()) {
            ChatTTSConfig.get().mode = mode;
            ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(Component.literal("hello there"), null,
                    new GameProfile(null, "Alice"), new ChatType.Bound(), Instant.now());
        }
        assertEquals(2, spoken());
    }

    @Test
    void serverMessageIsSpokenInAllAndServerModesButNotAsOverlay() throws Exception {
        for (Mode mode : Mode.values()) {
            ChatTTSConfig.get().mode = mode;
            // Four non-overlay messages, one per mode, should give speech only in ALL and SERVER.
            ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.literal("the day is over"), false);
        }
        ChatTTSConfig.get().mode = Mode.ALL;
        // In mode ALL an overlay would add a third file if it were spoken, so the count of 2 shows
        // that it is skipped.
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.literal("an overlay"), true);
        assertEquals(2, spoken());
    }

    @Test
    void commandsSetAndSaveTheModeAndAreNotSent() {
        // false means the line was intercepted, and load() reads from disk, so this also checks
        // that the command saved the mode.
        assertFalse(send("!chattts server"));
        assertEquals(Mode.SERVER, ChatTTSConfig.load().mode);
        // An unknown argument is still swallowed and leaves the mode at SERVER.
        assertFalse(send("!chattts loud"));
        assertEquals(Mode.SERVER, ChatTTSConfig.get().mode);
        assertTrue(send("hello everyone"));
    }

    @Test
    void resetsForgetAssignedVoicesAndAreSaved() {
        VoiceAssigner.getOrAssign("Alice");
        VoiceAssigner.getOrAssign("Bob");
        VoiceAssigner.reset("Alice");
        // load() rather than get(), so the check is against what was written to the file.
        ChatTTSConfig saved = ChatTTSConfig.load();
        assertFalse(saved.assignedVoices.containsKey("Alice"));
        assertTrue(saved.assignedVoices.containsKey("Bob"));
        assertFalse(send("!chattts resetvoices"));
        assertTrue(ChatTTSConfig.load().assignedVoices.isEmpty());
    }

    @Test
    void aNameKeepsItsVoiceWithinThePitchRange() {
        // Voices are compared as JSON because PlayerVoice defines no equals.
        String first = json(VoiceAssigner.getOrAssign("Carol"));
        // After every assignment is cleared, the same name must get the same voice again, so the
        // choice depends only on the name.
        VoiceAssigner.resetAll();
        ChatTTSConfig.PlayerVoice again = VoiceAssigner.getOrAssign("Carol");
        assertEquals(first, json(again));
        assertEquals(first, json(ChatTTSConfig.load().assignedVoices.get("Carol")));
        ChatTTSConfig config = ChatTTSConfig.get();
        assertTrue(again.pitchShift >= config.minPitch && again.pitchShift <= config.maxPitch);
    }

    @Test
    void configReloadsWhatWasSavedOrFallsBackToDefaults() throws Exception {
        ChatTTSConfig config = ChatTTSConfig.get();
        config.mode = Mode.PLAYERS;
        VoiceAssigner.getOrAssign("Dave");
        config.save();
        assertEquals(json(config), json(ChatTTSConfig.load()));

        String defaults = json(new ChatTTSConfig());
        Path file = Path.of("config", "chattts.json");
        // Malformed content must make load() fall back to defaults instead of throwing, and
        // deleting the file checks the missing-file case too.
        Files.writeString(file, "{ not json");
        assertEquals(defaults, json(ChatTTSConfig.load()));
        Files.delete(file);
        assertEquals(defaults, json(ChatTTSConfig.load()));
    }

    private static String json(Object value) {
        return new Gson().toJson(value);
    }

    private static boolean send(String line) {
        return ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(line);
    }

    private static File[] wavs() {
        return new File(".").listFiles((dir, name) -> name.startsWith("speech"));
    }

    // Ждёт первый файл и затем 1,5 с без новых (не больше минуты).
    private static int spoken() throws InterruptedException {
        int count = 0;
        // Polls every 100 ms, at most 600 times. For example, if files appear at 0.3 s and 0.5 s,
        // count reaches 2, quiet climbs back to 15 by 2.0 s, and the loop ends.
        for (int quiet = 0, i = 0; i < 600 && (count == 0 || quiet < 15); i++) {
            Thread.sleep(100);
            int now = wavs().length;
            // Any change in the number of files, a drop included, restarts the quiet streak.
            quiet = now == count ? quiet + 1 : 0;
            count = now;
        }
        return count;
    }
}
