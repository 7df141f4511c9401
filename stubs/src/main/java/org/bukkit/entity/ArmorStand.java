// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

public interface ArmorStand extends Entity {
    void setInvisible(boolean invisible);
    void setMarker(boolean marker);
    void setCustomNameVisible(boolean visible);
    void customName(Component name);
    void setGravity(boolean gravity);
    void setSmall(boolean small);
    void setInvulnerable(boolean invulnerable);
    void setAI(boolean ai);
    void remove();
    boolean isDead();
}
