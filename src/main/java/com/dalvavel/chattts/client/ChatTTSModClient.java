/*
 * Connects client chat to speech output. At client start it launches the TTSManager worker, then
 * registers two listeners: one forwards player chat and one forwards non-overlay game messages,
 * each only when the current mode allows it. A third hook catches outgoing chat that starts with
 * "!chattts" and uses it to switch the mode or clear the saved voices. Each incoming message reads
 * the mode from the config again, so a mode changed by command applies to the next message.
 */
package com.dalvavel.chattts.client;

import com.dalvavel.chattts.ChatTTSMod;
import com.dalvavel.chattts.client.config.ChatTTSConfig;
import com.dalvavel.chattts.client.tts.TTSManager;
import com.dalvavel.chattts.client.tts.VoiceAssigner;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

/**
 * Клиентская точка входа.
 * Подписывается на события чата (получение сообщений, отправка команд)
 * и перенаправляет их в TTSManager.
 */
public class ChatTTSModClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The worker has to be running before either listener can queue speech, and a second call
        // while it runs returns without making another thread.
        TTSManager.start();

        // 1. Получение сообщений от игроков
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            ChatTTSConfig.Mode mode = ChatTTSConfig.get().mode;
            // Only ALL and PLAYERS let player chat through, so SERVER and OFF drop it here.
            if (mode != ChatTTSConfig.Mode.ALL && mode != ChatTTSConfig.Mode.PLAYERS) return;

            // Every message with a null sender is voiced under "Unknown", so all of them share one
            // assigned voice.
            String playerName = sender != null ? sender.name() : "Unknown";
            TTSManager.speakForPlayer(playerName, message.getString());
        });

        // 2. Системные сообщения сервера (GAME)
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay messages are skipped in every mode, before the mode is checked.
            if (overlay) return;
            ChatTTSConfig.Mode mode = ChatTTSConfig.get().mode;
            if (mode != ChatTTSConfig.Mode.ALL && mode != ChatTTSConfig.Mode.SERVER) return;

            TTSManager.speakSystem(message.getString());
        });

        // 3. Команды управления
        ClientSendMessageEvents.ALLOW_CHAT.register(ChatTTSModClient::handleChatCommand);

        ChatTTSMod.LOGGER.info("ChatTTS клиент инициализирован.");
    }

    /**
     * @return true  – сообщение разрешено к отправке (не наша команда)
     * false – сообщение уже обработано нашим модом
     */
    private static boolean handleChatCommand(String message) {
        // The prefix check is case-sensitive and matches any text that starts with it, so
        // "!chatttsx" is also caught and is never sent.
        if (!message.startsWith("!chattts")) return true;

        String[] parts = message.trim().split("\\s+");
        // For "!chattts  Players" the split gives ["!chattts", "Players"] and arg becomes
        // "players". A bare "!chattts" gives an empty arg, which then reaches the usage message.
        String arg = parts.length > 1 ? parts[1].toLowerCase() : "";

        if (arg.equals("resetvoices")) {
            VoiceAssigner.resetAll();
            feedback("Все назначенные голоса сброшены.");
            return false;
        }

        try {
            // "players" upper-cases to "PLAYERS" and maps to that constant. An empty or unknown
            // name makes valueOf throw IllegalArgumentException, which the catch turns into the
            // usage text.
            ChatTTSConfig.Mode mode = ChatTTSConfig.Mode.valueOf(arg.toUpperCase());
            ChatTTSConfig cfg = ChatTTSConfig.get();
            cfg.mode = mode;
            cfg.save();
            feedback("Режим ChatTTS: " + mode);
        } catch (IllegalArgumentException ignored) {
            feedback("Использование: !chattts <all|players|server|off|resetvoices>. " +
                    "Текущий режим: " + ChatTTSConfig.get().mode);
        }
        // Valid or not, the command is consumed so it never goes to the server as chat.
        return false;
    }

    private static void feedback(String text) {
        // Feedback is written only to the log at info level.
        ChatTTSMod.LOGGER.info("[ChatTTS] {}", text);
    }
}
