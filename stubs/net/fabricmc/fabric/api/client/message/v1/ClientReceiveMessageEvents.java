// Заглушка Fabric API: события входящих сообщений чата.
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

import java.time.Instant;

public final class ClientReceiveMessageEvents {
    public static final Event<Chat> CHAT = new Event<>(listeners -> (message, signedMessage, sender, params, receptionTimestamp) ->
            listeners.forEach(l -> l.onReceiveChatMessage(message, signedMessage, sender, params, receptionTimestamp)));

    public static final Event<Game> GAME = new Event<>(listeners -> (message, overlay) ->
            listeners.forEach(l -> l.onReceiveGameMessage(message, overlay)));

    public interface Chat {
        void onReceiveChatMessage(Component message, PlayerChatMessage signedMessage, GameProfile sender,
                                  ChatType.Bound params, Instant receptionTimestamp);
    }

    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }
}
