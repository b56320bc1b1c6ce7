// Пример запуска вне игры: играет роль Fabric Loader и Minecraft.
// Вызывает точки входа из fabric.mod.json, затем строки stdin: "<Имя> текст" – сообщение игрока,
// "[Server] текст" – сообщение сервера, остальное – ввод самого игрока.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Instant;
import java.util.UUID;

public class Main {
    public static void main(String[] args) throws Exception {
        JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(
                Main.class.getResourceAsStream("/fabric.mod.json"))).getAsJsonObject().getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            int end = line.indexOf("> ");
            if (line.startsWith("<") && end > 0) {
                ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(Component.literal(line.substring(end + 2)),
                        null, new GameProfile(UUID.randomUUID(), line.substring(1, end)), new ChatType.Bound(), Instant.now());
            } else if (line.startsWith("[Server] ")) {
                ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.literal(line.substring(9)), false);
            } else if (ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(line)) {
                System.out.println("Отправлено в чат: " + line);
            }
        }
    }
}
