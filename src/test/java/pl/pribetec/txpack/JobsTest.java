/*
 * Runs each console and chat job of the plugin against StandinServer: set, remove, list, apply,
 * reload, the usage and permission replies, tab completion, the pack send on join, retracting
 * removed packs, and setting a link through the menu. A pack check downloads from the local HTTP
 * server on another thread, so every save is awaited with until.
 */
package pl.pribetec.txpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** One short test for each job, run from the stand-in server's console. */
class JobsTest extends ServerTest {

    @Test
    void startsAndStops() {
        // The enable line counts the packs loaded, and a fresh folder has none.
        has(this.printed(), "INFO [TxPack] TxPack enabled with 0 pack(s).");
        this.server.stop();
        assertFalse(this.plugin.isEnabled());
    }

    @Test
    void setChecksTheLinkAndSavesTheSlot() throws Exception {
        this.run("txpack set 1 " + url("/a.zip"));
        // The saved line gives the size in MiB to one decimal (0.0 for this tiny ZIP) and the
        // first ten hex digits of the hash.
        this.until("[CONSOLE] Slot 1 saved (0.0 MiB, SHA-1 " + ZIP_A_SHA1.substring(0, 10) + "...).");
        // The link and its full hash are written to config.yml in the plugin's folder.
        has(Files.readString(new File(this.folder, "TxPack/config.yml").toPath()), url("/a.zip"), ZIP_A_SHA1);

        // A player holding txpack.admin can run set from chat.
        this.run("join alice txpack.admin", "chat alice /txpack set 2 " + url("/b.zip"));
        this.until("[alice] Slot 2 saved");
    }

    @Test
    void removeListApplyReloadUsageAndPermission() throws Exception {
        this.set(1, "/a.zip");
        // List prints all six slots, showing an empty one as <empty>.
        has(this.run("txpack list"), "1: " + url("/a.zip") + " (", "2: <empty>");
        has(this.run("txpack remove 1"), "Slot 1 emptied. Use /txpack apply to update online players.");
        has(this.run("txpack list"), "1: <empty>");
        has(this.run("txpack apply"), "Pack list sent to all online players.");

        // Reload keeps this slot as written and takes the made-up hash without comparing it to
        // b.zip's bytes.
        Files.writeString(new File(this.folder, "TxPack/config.yml").toPath(),
                "packs:\n  slot-3:\n    url: " + url("/b.zip") + "\n    sha1: " + "b".repeat(40) + "\n");
        has(this.run("txpack reload", "txpack list"), "TxPack reloaded.", "3: " + url("/b.zip"));

        // An unknown subcommand answers with the usage lines.
        has(this.run("txpack nothing"), "/txpack set <1-6> <url>", "/txpack list | apply | reload");
        has(this.run("join bob", "chat bob /txpack list"), "[bob] You do not have permission.");
    }

    @Test
    void tabCompletesForAdminsOnly() {
        this.run("join alice txpack.admin", "join bob");
        // Suggestions are filtered by the typed prefix, and bob, who lacks txpack.admin, gets
        // none.
        has(this.run("tab alice /txpack re"), "[alice] suggestions: [remove, reload]");
        has(this.run("tab alice /txpack remove "), "[alice] suggestions: [1, 2, 3, 4, 5, 6]");
        has(this.run("tab alice /txpack set 1 "), "[alice] suggestions: [https://]");
        has(this.run("tab bob /txpack "), "[bob] suggestions: []");
    }

    @Test
    void joinSendsEveryPackUntilLoaded() throws Exception {
        this.set(1, "/a.zip");
        this.set(2, "/b.zip");
        this.run("join alice");
        // The packs go out on the tenth tick after the join, one line per active slot, not
        // required and with the configured prompt.
        lacks(this.ticks(9), "pack sent");
        final PackStore.Pack pack = this.plugin.store().get(1);
        has(this.ticks(1), "[alice] pack sent: " + pack.id() + " " + pack.url() + " sha1 " + pack.sha1()
                + " required false prompt \"This server needs its texture packs.\"", "pack sent: " + this.plugin.store().get(2).id());
        // The loaded answer ends the wait, and the 2400 ticks that follow bring no kick.
        has(this.run("pack alice SUCCESSFULLY_LOADED"), "[alice] Texture packs loaded. Have fun!");
        lacks(this.ticks(2400), "kicked");
    }

    @Test
    void applyAfterRemoveOrReloadRetractsOnlyTheRemovedPack() throws Exception {
        this.set(1, "/a.zip");
        this.set(2, "/b.zip");
        this.run("join alice");
        this.ticks(10);
        final PackStore.Pack kept = this.plugin.store().get(1);
        final PackStore.Pack removed = this.plugin.store().get(2);
        // Apply sends a removal only for the pack that is no longer active and resends the kept
        // one under its same id.
        final String printed = this.run("txpack remove 2", "txpack apply");
        has(printed, "[alice] pack removed: " + removed.id(), "[alice] pack sent: " + kept.id());
        lacks(printed, "pack removed: " + kept.id());
        lacks(printed, "pack sent: " + removed.id());

        Files.writeString(new File(this.folder, "TxPack/config.yml").toPath(), "packs: {}\n");
        // After reloading an emptied config, the next apply retracts slot 1's pack too.
        has(this.run("txpack reload", "txpack apply"), "[alice] pack removed: " + kept.id());
    }

    @Test
    void menuTakesATypedLink() throws Exception {
        this.run("join alice txpack.admin");
        // Raw slot 10 shows pack #1, slot 22 holds the apply item and slot 13 is filler glass.
        has(this.run("chat alice /txpack"), "[alice] menu opened: TxPack - texture packs",
                "[alice]   10: GRAY_DYE \"Pack #1 (empty)\" [Left-click: set the download link]",
                "[alice]   22: EMERALD \"Apply to online players\"", "[alice]   13: BLACK_STAINED_GLASS_PANE");
        has(this.run("click alice 10"), "[alice] menu closed", "Paste the DIRECT download link (.zip) for pack #1");
        // The typed link is taken as the answer and is never shown as chat.
        lacks(this.run("chat alice " + url("/a.zip")), "<alice>");
        // The check runs asynchronously, so the test waits until the menu reopens, now with slot
        // 10 shown in lime.
        has(this.until("menu opened"), "[alice] Slot 1 saved", "[alice]   10: LIME_DYE \"Pack #1\"");
        assertEquals(url("/a.zip"), this.plugin.store().get(1).url());
    }
}
