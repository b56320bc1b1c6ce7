/*
 * Logs a load message at startup and builds identifiers in the mod's own namespace, for example
 * "chattts:foo" from the path "foo".
 */
package com.dalvavel.chattts;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatTTSMod implements ModInitializer {
    public static final String MOD_ID = "chattts";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("ChatTTS загружен.");
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
