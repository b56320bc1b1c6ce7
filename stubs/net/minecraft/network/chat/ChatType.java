// Заглушка Minecraft: тип сообщения чата (мод его не читает).
package net.minecraft.network.chat;

public record ChatType() {
    public record Bound() {
    }
}
