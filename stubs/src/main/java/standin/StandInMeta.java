// Stand-in for the Paper 1.21.1 API and server, which cannot be had here.
package standin;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.meta.ItemMeta;

/** An item's display name and lore; two metas are equal when both are. */
public class StandInMeta implements ItemMeta {
    private Component displayName;
    private List<String> lore;

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public Component displayName() { return displayName; }
    @Override public void displayName(Component displayName) { this.displayName = displayName; }
    @Override public List<String> getLore() { return lore; }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : List.copyOf(lore); }

    @Override
    public StandInMeta clone() {
        StandInMeta copy = new StandInMeta();
        copy.displayName = displayName;
        copy.lore = lore;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore); }
}
