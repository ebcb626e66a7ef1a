/*
 * Checks how the menu reacts: a right-click empties a slot, the apply item applies, clicks and
 * drags inside it are cancelled, and a pending link request ends on cancel or quit. Clicks in
 * other inventories, or by players without permission, change nothing.
 */
package pl.pribetec.txpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.kyori.adventure.text.Component;

import org.junit.jupiter.api.Test;

/** The menu's clicks, chat answers and permission. */
class PackGuiTest extends ServerTest {

    @Test
    void rightClickEmptiesAndApplyItemApplies() throws Exception {
        this.set(1, "/a.zip");
        this.run("join alice txpack.admin", "chat alice /txpack");
        // Because the click is cancelled, the item stays in the menu, and the slot is redrawn gray
        // at once.
        has(this.run("click alice 10 right"), "Slot 1 emptied.", "[alice]   10: GRAY_DYE", "InventoryClickEvent cancelled");
        has(this.run("click alice 22"), "[alice] Pack list sent to all online players.");
        has(this.run("drag alice"), "InventoryDragEvent cancelled");
    }

    @Test
    void cancelOrLeavingEndsTheWaitForALink() throws Exception {
        this.run("join alice txpack.admin", "chat alice /txpack", "click alice 11", "chat alice cancel");
        // After cancel, the menu reopens on the next tick and nothing is saved.
        has(this.ticks(1), "[alice] Cancelled.", "[alice] menu opened");
        assertTrue(this.plugin.store().active().isEmpty());
        this.run("chat alice /txpack", "click alice 11", "quit alice", "join alice txpack.admin");
        // The quit ended the wait, so after the rejoin "hello" is plain chat.
        has(this.run("chat alice hello"), "[alice] <alice> hello");
    }

    @Test
    void clicksInAnotherInventoryOrWithoutPermissionChangeNothing() throws Exception {
        this.set(1, "/a.zip");
        this.run("join alice txpack.admin", "chat alice /txpack", "join bob");
        this.server.player("alice").openInventory(this.server.createInventory(null, 27, Component.text("Chest")));
        // The menu is told apart from other inventories, so clicks in a chest are not cancelled.
        lacks(this.run("click alice 10 right", "drag alice"), "cancelled");
        this.plugin.gui().open(this.server.player("bob"));
        this.run("click bob 10 right", "click bob 12", "click bob 22");
        has(this.run("chat bob hello"), "[bob] <bob> hello");
        assertEquals(url("/a.zip"), this.plugin.store().get(1).url());
    }
}
