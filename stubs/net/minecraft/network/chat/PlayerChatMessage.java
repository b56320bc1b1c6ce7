// Заглушка Minecraft: подписанное сообщение игрока (мод его не читает).
package net.minecraft.network.chat;

public record PlayerChatMessage() {
}
