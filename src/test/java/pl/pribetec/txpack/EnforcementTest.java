/*
 * Drives the join handshake with console lines and server ticks and checks the output: who is sent
 * packs, when they go out, and which client answers bring a kick, with what message and how many
 * ticks later.
 */
package pl.pribetec.txpack;

import java.util.UUID;

import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent.Status;
import org.junit.jupiter.api.Test;

/** The rules of the join handshake. */
class EnforcementTest extends ServerTest {

    @Test
    void bypassAndNoActivePacksSendNothingAndNeverKick() throws Exception {
        this.run("join alice");
        // With no active packs, 2410 ticks pass with nothing printed for alice.
        lacks(this.ticks(2410), "[alice]");
        this.set(1, "/a.zip");
        // bob holds txpack.bypass, so nothing reaches him even with slot 1 set.
        this.run("join bob txpack.bypass txpack.admin");
        lacks(this.ticks(2410), "[bob]");
    }

    @Test
    void declineAndFailureKickOnTheNextTickWithTheirMessages() throws Exception {
        this.set(1, "/a.zip");
        this.plugin.getConfig().set("messages.declined", "Declined!");
        this.plugin.getConfig().set("messages.failed", "Failed!");
        this.run("join alice", "join bob");
        this.ticks(10);
        // The kick does not happen while the answer is handled: no kick line appears until one
        // more tick has run.
        lacks(this.run("pack alice DECLINED", "pack bob FAILED_DOWNLOAD"), "kicked");
        has(this.ticks(1), "[alice] kicked: Declined!", "[bob] kicked: Failed!", "alice left the game");
    }

    @Test
    void timeoutIsAtLeastTenSeconds() throws Exception {
        this.set(1, "/a.zip");
        this.plugin.getConfig().set("settings.timeout-seconds", 3);
        this.plugin.getConfig().set("messages.timeout", "Too slow!");
        this.run("join alice");
        this.ticks(10);
        // The configured 3 seconds is raised. The packs go out on tick 10, and ACCEPTED and
        // DOWNLOADED do not stop the timer, so 199 ticks pass quietly and the kick comes on the
        // 200th.
        lacks(this.run("pack alice ACCEPTED", "pack alice DOWNLOADED") + this.ticks(199), "kicked");
        has(this.ticks(1), "[alice] kicked: Too slow!");
    }

    @Test
    void answersForPacksOutsideTheSessionAreIgnored() throws Exception {
        this.set(1, "/a.zip");
        this.run("join alice");
        this.ticks(10);
        // An answer naming a random id, not one of the packs sent, brings no kick.
        this.server.callEvent(new PlayerResourcePackStatusEvent(this.server.player("alice"), UUID.randomUUID(), Status.DECLINED));
        lacks(this.ticks(1), "kicked");
        // Once the packs have loaded, a later DECLINED is ignored as well.
        this.run("pack alice SUCCESSFULLY_LOADED", "pack alice DECLINED");
        lacks(this.ticks(2410), "kicked");
    }

    @Test
    void leavingDuringTheDelaySendsNothingAndARejoinStartsFresh() throws Exception {
        this.set(1, "/a.zip");
        this.run("join alice");
        this.ticks(5);
        this.run("quit alice");
        // alice left on tick 5, so the send due on tick 10 is dropped; the rejoin then counts its
        // ten ticks anew.
        lacks(this.ticks(5), "pack sent");
        this.run("join alice");
        lacks(this.ticks(9), "pack sent");
        has(this.ticks(1), "[alice] pack sent");
        has(this.run("pack alice SUCCESSFULLY_LOADED"), "Texture packs loaded.");
        lacks(this.ticks(2410), "kicked");
    }
}
