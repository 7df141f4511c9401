/*
 * Small helpers for Adventure text: wrapping a string as a text component, turning a component
 * back into plain text, and sending a message to the server.
 */
package com.syrivik.deathreturnplus.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;

public class Components {
    public static Component legacy(String legacy) { return Component.text(legacy); }
    public static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }
    public static void broadcast(Server s, String msg) {
        s.sendMessage(Component.text(msg));
    }
}
