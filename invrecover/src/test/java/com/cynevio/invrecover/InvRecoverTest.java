/*
 * Drives the plug-in end to end through the stub server. start writes a config.yml into a new
 * temporary folder, builds a Server over that folder and loads the compiled plug-in. run then
 * feeds console lines and returns all they printed, and assertHas or assertEquals checks that
 * output by substring or by count. start sets the server and config fields that edit and run use,
 * so it must come first in each test. Tests that change a setting call edit on the file the
 * plug-in wrote, then send "invrecover reload" so the plug-in reads it again.
 */
package com.cynevio.invrecover;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the plug-in in the stand-in server, as the README's console lines do. */
public class InvRecoverTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The expected texts begin with a section sign and a color character, so they match the
     * colored lines the plug-in sends.
     */
    private static final String OK = "\u00A72Your inventory was recovered", FAIL = "\u00A74Your inventory could not be recovered",
        DENIED = "\u00A76You do not have permission to perform this action", NOT_FOUND = "\u00A74Player was not found";
    private Server server;
    private File config;

    // Starts a server whose config.yml holds the given text, with the plug-in loaded from target/classes
    private void start(String text) throws Exception {
        // Each call makes a new folder and a new Server, and the plug-in comes from a new class
        // loader, so a second start in one test begins with no players online.
        File root = folder.newFolder();
        // This must be the plug-in's data folder, plugins/ plus the name from plugin.yml under the
        // server root, or the plug-in would not read this file.
        config = new File(root, "plugins/InvRecover/config.yml");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), text.getBytes(UTF_8));
        server = new Server(root);
        // plugin.yml and the compiled classes must already be in target/classes; load also calls
        // onEnable, which writes the keys the first test checks.
        server.load(new File("target/classes"));
    }

    // Sets one key in the config.yml that the plug-in wrote, as an admin would
    private void edit(String key, String value) throws Exception {
        String text = new String(Files.readAllBytes(config.toPath()), UTF_8);
        // (?m) makes ^ and $ match at each line, so only that key's line is replaced and a missing
        // key leaves the file unchanged; value is a replacement string, so a $ or backslash in it
        // is read as a group reference or escape.
        Files.write(config.toPath(), text.replaceAll("(?m)^" + key + ":.*$", key + ": " + value).getBytes(UTF_8));
    }

    // What the console lines print: console messages, and "[to NAME] ..." for players
    private String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Players and the console both print through System.out, so swapping it catches both; the
        // finally block restores it even when a line throws.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            for(String line : lines)
                server.console(line);
        } finally {
            System.setOut(stdout);
        }
        return out.toString("UTF-8");
    }

    private static void assertHas(String out, String... parts) {
        for(String part : parts)
            assertTrue(part + " in:\n" + out, out.contains(part));
    }

    @Test
    public void startWritesEveryKeyAndCorrectsWrongValues() throws Exception {
        // "maybe" is not a boolean, so it must be written back as false, and every other key must
        // appear although the file held only this one.
        start("auto-recovery: maybe\n");
        assertHas(new String(Files.readAllBytes(config.toPath()), UTF_8), "auto-recovery: false",
            "broadcast-item-recovery: true", "drop-on-death: true", "save-if-empty: false", "death-cause: false",
            "recover-message:", "recover-fail-message:", "no-permission-message:", "broadcast-self:",
            "broadcast-others:", "player-not-found-message:");
    }

    @Test
    public void deathIsRecoveredByCommand() throws Exception {
        start("");
        // Without auto-recovery the respawn gives nothing back, even with the auto node
        assertHas(run("join Steve invrecover.recover.self invrecover.recover.auto", "give Steve dirt 3", "give Steve stone",
            "wear Steve iron_helmet", "xp Steve 120", "die Steve LAVA", "respawn Steve", "as Steve /invrecover", "inv Steve"),
            "[to Steve] " + OK, "[to Steve] \u00A79Steve \u00A72recovered their inventory",
            "Steve: [0] dirt x3 [1] stone x1; armor [iron_helmet x1, null, null, null]; xp 120, level 8");
    }

    @Test
    public void autoRecoveryOnRespawnNeedsItsNode() throws Exception {
        start("auto-recovery: true\n");
        // Alex lacks the auto node, so nothing follows the colon in his line before "; armor".
        assertHas(run("join Steve invrecover.recover.auto", "join Alex", "give Steve dirt", "give Alex dirt", "die Steve",
            "die Alex", "respawn Steve", "respawn Alex", "inv Steve", "inv Alex"), "[to Steve] " + OK, "Steve: [0] dirt x1",
            "Alex:; armor");
    }

    @Test
    public void recoverAnotherPlayer() throws Exception {
        start("");
        // The lower-case name still finds Alex because the server looks players up ignoring case;
        // the broadcast names Steve as the one who recovered.
        assertHas(run("join Steve invrecover.recover.others", "join Alex", "give Alex dirt", "die Alex",
            "as Steve /invrecover alex"), "[to Alex] " + OK, "[to Steve] \u00A74Steve \u00A72recovered inventory for Alex");
    }

    @Test
    public void reloadByPlayerAndConsoleTakesEffect() throws Exception {
        start("");
        // Steve never dies, so each /invrecover fails and prints recover-fail-message, which shows
        // whether the reload read the edited text.
        run("join Steve invrecover.recover.self invrecover.reload");
        edit("recover-fail-message", "From player");
        assertHas(run("as Steve /invrecover reload", "as Steve /invrecover"), "[to Steve] [InvRecover] Config reloaded",
            "[to Steve] From player");
        edit("recover-fail-message", "From console");
        assertHas(run("invrecover reload", "as Steve /invrecover"), "[to Steve] From console");
    }

    @Test
    public void consoleRecoversPlayer() throws Exception {
        start("");
        // The second join replaces Steve with a new Player object without permissions or items, so
        // the recovery must still find what was saved under the same name.
        assertHas(run("join Steve", "give Steve dirt", "die Steve", "join Steve", "invrecover Steve"), "[to Steve] " + OK,
            "[InvRecover] Inventory was recovered");
    }

    @Test
    public void deathCauseWithItsNodeIsSaved() throws Exception {
        start("death-cause: true\n");
        // With death-cause on, the FALL death is saved because Steve holds the matching cause
        // node.
        assertHas(run("join Steve invrecover.cause.fall", "give Steve dirt", "die Steve FALL", "invrecover Steve"),
            "[to Steve] " + OK);
    }

    @Test
    public void nothingSavedFails() throws Exception {
        start("");
        // The first /invrecover succeeds and the second fails, so one recovery uses up the save;
        // Alex never died, so both Steve and the console fail for him.
        assertHas(run("join Steve invrecover.recover.self invrecover.recover.others", "join Alex", "give Steve dirt",
            "die Steve", "as Steve /invrecover", "as Steve /invrecover", "as Steve /invrecover Alex", "invrecover Alex"),
            "[to Steve] " + FAIL, "[to Steve] Alex's inventory could not be recovered",
            "[InvRecover] Inventory could not be recovered");
    }

    @Test
    public void noPermission() throws Exception {
        start("");
        String out = run("join Steve", "as Steve /invrecover", "as Steve /invrecover Alex", "as Steve /invrecover reload");
        // With limit -1, split keeps trailing empty parts, so 4 parts means exactly 3 denials, one
        // for each command.
        assertEquals(out, 4, out.split(DENIED, -1).length);
        assertFalse(out, out.contains("Config reloaded"));
    }

    @Test
    public void unknownPlayerIsNotFound() throws Exception {
        start("");
        assertHas(run("join Steve invrecover.recover.others", "as Steve /invrecover Nobody", "invrecover Nobody"),
            "[to Steve] " + NOT_FOUND, "[InvRecover] " + NOT_FOUND);
    }

    @Test
    public void wrongArgumentsShowUsage() throws Exception {
        start("");
        // Two arguments are too many, and the console, with no arguments, names no one; the
        // leading newline tells the console's usage line apart from Steve's.
        assertHas(run("join Steve invrecover.recover.self", "as Steve /invrecover a b", "invrecover"),
            "[to Steve] /invrecover [player|reload]", "\n/invrecover [player|reload]");
    }

    @Test
    public void quietNodesAndBroadcastOffAreNotBroadcast() throws Exception {
        start("");
        String out = run("join Steve invrecover.recover.self invrecover.recover.others invrecover.quiet.self "
            + "invrecover.quiet.others", "join Alex invrecover.recover.self", "give Steve dirt", "give Alex dirt",
            "die Steve", "die Alex", "as Steve /invrecover", "as Steve /invrecover Alex");
        edit("broadcast-item-recovery", "false");
        out += run("invrecover reload", "give Alex dirt", "die Alex", "as Alex /invrecover");
        // 4 parts means 3 success texts: Steve's own, Alex's when Steve recovers him, and Alex's
        // own after the reload. The quiet nodes silence the first two broadcasts, and
        // broadcast-item-recovery false silences the third.
        assertEquals(out, 4, out.split(OK, -1).length);
        assertHas(out, "[to Steve] Alex's inventory was recovered");
        assertFalse(out, out.contains("recovered their inventory") || out.contains("recovered inventory for"));
    }

    @Test
    public void emptyInventoryIsSavedOnlyWithSaveIfEmpty() throws Exception {
        start("");
        // Steve dies with only experience, so nothing is saved; Alex's lone helmet makes his
        // inventory count as not empty.
        assertHas(run("join Steve", "join Alex", "xp Steve 50", "wear Alex iron_helmet", "die Steve", "die Alex",
            "invrecover Steve", "invrecover Alex"), "[to Steve] " + FAIL, "[to Alex] " + OK);
        start("save-if-empty: true\n");
        assertHas(run("join Steve", "xp Steve 50", "die Steve", "invrecover Steve"), "[to Steve] " + OK);
    }

    @Test
    public void dropOnDeathOffClearsDropsOnlyWhenSaved() throws Exception {
        start("drop-on-death: false\ndeath-cause: true\n");
        // Steve's death has no cause, which his other node covers, so it is saved and the drops
        // the server prints after the event are emptied; Alex is not saved and keeps his dirt.
        assertHas(run("join Steve invrecover.cause.other", "join Alex", "give Steve dirt", "give Alex dirt", "die Steve",
            "die Alex"), "Steve died; dropped on the ground: []", "Alex died; dropped on the ground: [dirt x1]");
    }

    @Test
    public void deathCausesWithoutTheirNode() throws Exception {
        start("death-cause: true\n");
        // Steve holds only the other node, yet his FALL death is saved; Alex, with no node, loses
        // his; Bob's death without a cause is saved through his other node.
        assertHas(run("join Steve invrecover.cause.other", "join Alex", "join Bob invrecover.cause.other", "give Steve dirt",
            "give Alex dirt", "give Bob dirt", "die Steve FALL", "die Alex FALL", "die Bob", "invrecover Steve",
            "invrecover Alex", "invrecover Bob"), "[to Steve] " + OK, "[to Alex] " + FAIL, "[to Bob] " + OK);
    }

    @Test
    public void reloadTurnsDeathCauseOn() throws Exception {
        start("");
        run("join Steve");
        edit("death-cause", "true");
        // Steve joined with no nodes, so once the reload turns death-cause on, his death is not
        // saved.
        assertHas(run("invrecover reload", "give Steve dirt", "die Steve", "invrecover Steve"), "[to Steve] " + FAIL);
    }
}
