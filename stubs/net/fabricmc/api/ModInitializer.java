// Заглушка Fabric Loader: в игре этот тип даёт сам загрузчик.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
