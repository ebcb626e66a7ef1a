/*
 * Checks how slots load from the config, the download check PackValidator does against the local
 * HTTP server, and what the set and remove commands refuse.
 */
package pl.pribetec.txpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** The rules of the pack slots: loading, the link check and what set refuses. */
class PackRulesTest extends ServerTest {

    @Test
    void loadFreesASlotWithAHashOfTheWrongLengthAndLowersTheHash() {
        this.plugin.getConfig().set("packs.slot-1.url", url("/a.zip"));
        // A three-character hash is not 40 long, so load empties slot 1, its link included.
        this.plugin.getConfig().set("packs.slot-1.sha1", "abc");
        this.plugin.getConfig().set("packs.slot-2.url", url("/b.zip"));
        // A valid uppercase hash is kept and lowered.
        this.plugin.getConfig().set("packs.slot-2.sha1", "AB".repeat(20));
        this.plugin.store().load();
        assertFalse(this.plugin.store().get(1).isSet());
        assertEquals("", this.plugin.store().get(1).url());
        assertEquals("ab".repeat(20), this.plugin.store().get(2).sha1());
    }

    @Test
    void validatorHashesAZipAndRefusesEverythingElse() throws Exception {
        final PackValidator validator = new PackValidator();
        final PackValidator.Result ok = validator.check(url("/a.zip"));
        assertEquals(ZIP_A_SHA1, ok.sha1());
        assertEquals(ZIP_A.length, ok.size());

        // A non-HTTP scheme is refused with exactly this text.
        assertEquals("The link must start with http:// or https://", validator.check("ftp://127.0.0.1/a.zip").error());
        has(validator.check(url("/missing.zip")).error(), "The server answered HTTP 404");
        has(validator.check(url("/page.html")).error(), "does not point directly to a .zip file");
    }

    @Test
    void setRefusesALinkOfAnotherSlotAndSlotsOutsideOneToSix() throws Exception {
        this.set(1, "/a.zip");
        // Links are compared ignoring case, so /A.ZIP clashes with slot 1's /a.zip.
        has(this.run("txpack set 2 " + url("/A.ZIP")), "That link is already used in slot 1.");
        // Setting slot 1 to its own link again is allowed, since set here waits for the save.
        this.set(1, "/a.zip");
        // Zero, seven and a non-number are all refused with the same message.
        for (final String slot : new String[] {"0", "7", "x"}) {
            has(this.run("txpack set " + slot + " " + url("/b.zip")), "The slot must be a number from 1 to 6.");
        }
        has(this.run("txpack remove 7"), "The slot must be a number from 1 to 6.");
        has(this.run("txpack set 2"), "Usage: /txpack set <1-6> <direct .zip link>");
        has(this.run("txpack remove"), "Usage: /txpack remove <1-6>");
    }
}
