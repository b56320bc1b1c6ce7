// Заглушка Fabric API: событие отправки сообщения в чат.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    /** Сообщение уходит, только если все слушатели ответили true. */
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners -> message ->
            listeners.stream().allMatch(l -> l.allowSendChatMessage(message)));

    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }
}
