// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** One item of a material, with a display name and lore. */
public class ItemStack {

    private final Material material;
    private final Meta meta = new Meta();

    /** The name and lore; unset until editMeta gives them. */
    private static final class Meta implements ItemMeta {
        private Component name;
        private List<? extends Component> lore = List.of();

        @Override
        public void displayName(Component name) {
            this.name = name;
        }

        @Override
        public void lore(List<? extends Component> lore) {
            this.lore = lore == null ? List.of() : lore;
        }
    }

    public ItemStack(Material material) {
        this.material = material;
    }

    /** Lets the editor change the name and lore; always true here. */
    public boolean editMeta(Consumer<? super ItemMeta> editor) {
        editor.accept(meta);
        return true;
    }

    /** The material, the quoted name and the lore lines, as plain text. */
    @Override
    public String toString() {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        String name = meta.name == null ? "" : " \"" + plain.serialize(meta.name) + "\"";
        String lore = meta.lore.stream().map(plain::serialize).collect(Collectors.joining(" | "));
        return material + name + (lore.isEmpty() ? "" : " [" + lore + "]");
    }
}
