package pl.pribetec.txpack;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The six pack slots, backed by the {@code packs.slot-N.*} section of config.yml.
 */
public final class PackStore {

    /**
     * Slots are numbered 1 to SLOTS. get() and write() index slot - 1, so any other number throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int SLOTS = 6;

    /** One configured pack; an empty {@code url} means the slot is free. */
    public record Pack(int slot, String url, String sha1) {

        public boolean isSet() {
            return !this.url.isEmpty() && !this.sha1.isEmpty();
        }

        /**
         * Stable identity for the protocol: the same URL+hash always maps to the same
         * UUID. A changed URL or hash yields a new id.
         */
        public UUID id() {
            // A name-based UUID built from url + "|" + sha1, so editing either part makes the
            // client treat the pack as a new one.
            return UUID.nameUUIDFromBytes((this.url + "|" + this.sha1).getBytes(StandardCharsets.UTF_8));
        }

        public byte[] sha1Bytes() {
            // Expects exactly the 40 hex characters kept by load(); the result is 20 bytes.
            // Non-hex characters make parseHex throw IllegalArgumentException.
            return HexFormat.of().parseHex(this.sha1);
        }
    }

    private final TxPackPlugin plugin;
    private final Pack[] packs = new Pack[SLOTS];

    public PackStore(final TxPackPlugin plugin) {
        this.plugin = plugin;
    }

    /** (Re)reads all slots from the plugin configuration. Call after every reloadConfig(). */
    public void load() {
        final FileConfiguration config = this.plugin.getConfig();
        for (int slot = 1; slot <= SLOTS; slot++) {
            String url = config.getString(path(slot, "url"), "").trim();
            // Lowercased so the stored hash matches the lowercase hex produced by PackValidator.
            String sha1 = config.getString(path(slot, "sha1"), "").trim().toLowerCase();
            // Only the length is checked. A hash of the wrong length frees the whole slot,
            // including its URL.
            if (sha1.length() != 40) {
                url = "";
                sha1 = "";
            }
            this.packs[slot - 1] = new Pack(slot, url, sha1);
        }
    }

    public Pack get(final int slot) {
        return this.packs[slot - 1];
    }

    public List<Pack> all() {
        // load() must have run first: List.of rejects the null entries of an unfilled array.
        return List.of(this.packs);
    }

    /** All set slots in ascending order: the list actually enforced on players. */
    public List<Pack> active() {
        final List<Pack> result = new ArrayList<>();
        for (final Pack pack : this.packs) {
            if (pack.isSet()) {
                result.add(pack);
            }
        }
        return result;
    }

    public void set(final int slot, final String url, final String sha1) {
        this.write(slot, url, sha1);
    }

    public void clear(final int slot) {
        this.write(slot, "", "");
    }

    /**
     * Saves config.yml immediately. Online players see the change only after apply.
     */
    private void write(final int slot, final String url, final String sha1) {
        this.packs[slot - 1] = new Pack(slot, url, sha1);
        this.plugin.getConfig().set(path(slot, "url"), url);
        this.plugin.getConfig().set(path(slot, "sha1"), sha1);
        this.plugin.saveConfig();
    }

    private static String path(final int slot, final String key) {
        return "packs.slot-" + slot + "." + key;
    }
}
