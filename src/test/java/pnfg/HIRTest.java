/*
 * Checks the build step that turns game source into an HIR, in two ways. Most tests turn on
 * Main.pnfgOut and capture the printed program, then assert that each construct (objects with
 * states and counters, room and global actions, if/else, negated tests, loops, threads, timers,
 * locals, toggles) comes back in source syntax with three-space indentation. The last three tests
 * inspect the built HIR directly: variable scope in an enter block, lookup of an action by command
 * and room, and the error for a game with no commands set.
 */
package pnfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pnfg.ast.Action;
import pnfg.ast.SetStmt;

public class HIRTest extends PnfgTestCase
{
    /** The program as -pnfg prints it while HIR.build runs. */
    private static String dump(final String source) throws Exception
    {
        // The flag is static and is set before the build, since the printing happens during it;
        // nothing in this class turns it back off.
        Main.pnfgOut = true;
        // The Body wraps the build so capture can collect what it prints; the String returned is
        // the text each test searches.
        return capture(false, new Body() { public void run() throws Exception { hir(source); } });
    }

    @Test
    public void pnfgPrintsTheExampleBack() throws Exception
    {
        // example("lamp") supplies the lamp game source that several tests here share.
        String out = dump(example("lamp"));
        // Expected text carries exact newlines and indentation, so any change to the printer's
        // indent width or line breaks fails these checks.
        assertTrue(out, out.contains("object lamp {\n   state {lit}\n}\n"));
        assertTrue(out, out.contains("object chest {\n   counter {\n      opened 0 1\n   }\n}\n"));
        // The else arm is expected on the same line as the closing brace of the then arm, one
        // level deeper than the action header.
        assertTrue(out, out.contains("room hall {\n"
                                     + "   (you,take,lamp) {\n"
                                     + "      move lamp from hall to you;\n"
                                     + "      \"Taken.\";\n"
                                     + "   }\n"
                                     + "   (you,go,down) {\n"
                                     + "      if (lamp.lit) {\n"
                                     + "         move you from hall to cellar;\n"
                                     + "      } else {\n"
                                     + "         \"It is too dark to go down.\";\n"
                                     + "      }\n"));
        // The counter increment prints with no spaces, as chest.opened++.
        assertTrue(out, out.contains("   (you,open,chest) {\n      chest.opened++;\n"
                                     + "      \"You found the treasure!\";\n      +game.win;\n   }\n"));
        // The commands set prints one name per line, in the order take, light, go, open, look.
        assertTrue(out, out.contains("commands = {\n   take,\n   light,\n   go,\n   open,\n   look\n}\n"));
        // A global action prints at the top level, so its body sits one level in rather than two.
        assertTrue(out, out.contains("(you,light,lamp) {\n   if (you contains lamp) {\n      +lamp.lit;\n"));
        // The expected header keeps two spaces after start, so it must match the printer character
        // for character.
        assertTrue(out, out.contains("start  {\n"
                                     + "   \"Find the treasure.\";\n"
                                     + "   move you from offscreen to hall;\n"
                                     + "   move lamp from offscreen to hall;\n"
                                     + "   move chest from offscreen to cellar;\n"
                                     + "}\n"));
    }

    /** Negated conditions, declared variables, loops and threads print in source syntax too. */
    @Test
    public void pnfgPrintsConditionsVariablesAndThreads() throws Exception
    {
        // Uses a typed variable $t, a negated contains, a negated property, a maybe-clear set, a
        // thread with a condition and a forall loop in one small game.
        String out = dump("commands = {drop, wait}\n"
                          + "Things = {lamp, key}\n"
                          + "room you { }\n"
                          + "room hall {\n"
                          + "    (you, drop, Things $t) { if (you !contains $t || lamp!.lit) { -?$t.lit; } }\n"
                          + "}\n"
                          + "object lamp { state {lit} counter {n 0 3} }\n"
                          + "object key { state {lit} }\n"
                          + "thread (lamp.n < 3) { lamp.n += 2; }\n"
                          + "(you, wait) { forall (Things $m) { -$m.lit; } }\n"
                          + "start { move you from offscreen to hall; }\n");
        assertTrue(out, out.contains("   (you,drop,Things $t) {\n"
                                     + "      if (you !contains $t || lamp!.lit) {\n"
                                     + "         -?$t.lit;\n"
                                     + "      }\n"));
        // The thread prints with an empty header and its condition moved into an if in the body;
        // += prints without spaces.
        assertTrue(out, out.contains("thread () {\n   if (lamp.n < 3) {\n      lamp.n+=2;\n   }\n}\n"));
        assertTrue(out, out.contains("(you,wait) {\n   forall (Things $m) {\n      -$m.lit;\n   }\n"));
    }

    /** Empty blocks, locals, toggles and timer steps print as the language writes them. */
    @Test
    public void pnfgPrintsEmptyBlocksLocalsTogglesAndTimerSteps() throws Exception
    {
        // Covers a toggle, an if with both arms empty, a timer step and a local declared and set
        // in the start block.
        String out = dump("commands = {wait}\ntimer {clock 0 3}\nroom you { }\nroom hall { }\n"
                          + "object lamp { state {lit} counter {n 0 3} }\n"
                          + "(you, wait) { ^lamp.lit; if (lamp.n <= 1) { } else { } clock++; }\n"
                          + "start { move you from offscreen to hall; local t; +t; }\n");
        assertTrue(out, out.contains("(you,wait) {\n   ^lamp.lit;\n   if (lamp.n <= 1) {\n   } else {\n   }\n"));
        // A bare timer name prints qualified as GLOBAL.clock.
        assertTrue(out, out.contains("   GLOBAL.clock++;\n"));
        assertTrue(out, out.contains("   local t;\n   +t;\n"));
    }

    @Test
    public void pnfgPrintsNestedLoops() throws Exception
    {
        String out = dump("commands = {wait}\nThings = {lamp, key}\nroom you { }\nroom hall { }\n"
                          + "object lamp { state {lit} }\nobject key { state {lit} }\n"
                          + "(you, wait) { forall (Things $m) { forall (Things $n) { -$n.lit; } } }\n"
                          + "start { move you from offscreen to hall; }\n");
        // Each nested forall adds one more three-space level, so the inner body sits nine spaces
        // in.
        assertTrue(out, out.contains("forall (Things $m) {\n      forall (Things $n) {\n         -$n.lit;\n"));
    }

    /** A declaration in an enter block is not seen by the actions after it. */
    @Test
    public void moveBlockDeclarationsEndWithTheBlock() throws Exception
    {
        // The enter block declares $t and the wait action uses $t without declaring it.
        HIR hir = hir("commands = {wait}\nThings = {lamp}\nroom you { }\n"
                      + "room hall { enter { Things $t; -$t.lit; } (you, wait) { -$t.lit; } }\n"
                      + "object lamp { state {lit} }\nstart { move you from offscreen to hall; }\n");
        Action wait = hir.getRoom("hall").getActions().getFirst();
        // A null decl on the set in wait shows the enter block's declaration did not reach past
        // the block.
        assertNull(((SetStmt) wait.stmts.a).v.decl);
    }

    @Test
    public void roomActionIsFoundPastAGlobalOneOfTheSameCommand() throws Exception
    {
        HIR hir = hir(example("lamp"));
        // No CFG comes back for look in the hall, while the CFG for take starts in the hall
        // environment.
        assertNull(hir.getCFG("look", "hall"));
        assertEquals("hall", hir.getCFG("take", "hall").start.env);
    }

    @Test
    public void gameWithoutCommandsSetIsReported() throws Exception
    {
        // A one-element array lets the anonymous Body hand the built HIR back out.
        final HIR[] hir = new HIR[1];
        String out = capture(false, new Body() {
            public void run() throws Exception
            {
                hir[0] = hir("room you { }\nroom hall { }\nstart { move you from offscreen to hall; }\n");
            }
        });
        // The error is printed, yet hir still returns an HIR, whose commands field stays null.
        assertTrue(out, out.contains("ERROR: No \"commands\" set specified!\n"));
        assertNull(hir[0].commands);
    }
}
