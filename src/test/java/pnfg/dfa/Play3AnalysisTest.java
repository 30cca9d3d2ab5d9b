/*
 * Tests the -dfa_solveplaye3 solver end to end. solve() sets the flags, builds the HIR inside a
 * captured body and calls IntraAnalysisDriver.runSolver, returning the printed text, where each
 * solution found shows as a WIN line. Games are the example or small sources written inline. One
 * test also runs the program in a separate JVM through main, so that the same game is checked
 * through the command-line flags. Flags a test sets stay in force across its solve calls and are
 * reset after the test by the base class.
 */
package pnfg.dfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pnfg.HIR;
import pnfg.Main;
import pnfg.PnfgTestCase;
import pnfg.dfa.app.adg.IntraAnalysisDriver;

public class Play3AnalysisTest extends PnfgTestCase
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** -dfa_solve 8 -dfa_solveplaye3, run as Main.main joins them; what the job prints. */
    private static String solve(final String source) throws Exception
    {
        Main.dfa_solve = 8;
        Main.formalDataFlowAnalysis = true;
        // Of the three play flags, only play3 is left set.
        Main.dfa_solve_play = false;
        Main.dfa_solve_play2 = false;
        Main.dfa_solve_play3 = true;
        return capture(false, new Body() {
            public void run() throws Exception {
                HIR hir = hir(source);
                new IntraAnalysisDriver(null, hir).runSolver();
            }
        });
    }

    @Test
    public void findsTheWinningCommandsOfTheExample() throws Exception
    {
        String out = solve(example("lamp"));
        assertTrue(out, out.contains("WIN: \"" + win() + "\"\n"));
    }

    /** -dfa_solve_gen: the solution is saved a command a line. */
    @Test
    public void savesTheSolution() throws Exception
    {
        File sol = tmp.newFile("lamp.sol");
        // The file gets one command per line, each ended by a newline: for the example, "take
        // lamp, light lamp, go down, open chest" becomes four lines.
        Main.dfa_solve_gen = sol.getPath();
        solve(example("lamp"));
        assertEquals(win().replace(", ", "\n") + "\n", new String(Files.readAllBytes(sol.toPath()), "UTF-8"));
    }

    @Test
    public void aGameThatCannotBeWonYieldsNone() throws Exception
    {
        // nothing lights the lamp, so going down never wins
        String out = solve("commands = {take, go, look}\n"
                           + "room you { }\n"
                           + "room hall {\n"
                           + "    (you, take, lamp) { move lamp from hall to you; }\n"
                           + "    (you, go, down) { if (lamp.lit) { +game.win; } else { \"Too dark.\"; } }\n"
                           + "}\n"
                           + "object lamp { state {lit} }\n"
                           + "object down { }\n"
                           + "(you, look) { \"Nothing.\"; }\n"
                           + "start { move you from offscreen to hall; move lamp from offscreen to hall; }\n");
        // The completion line shows the search ran to its end, so the missing WIN line means no
        // solution was found rather than that the run stopped early.
        assertTrue(out, out.contains("Solver completed"));
        assertFalse(out, out.contains("WIN:"));
    }

    /** From r, east leads to b, where dig wins; west leads to c, from which up and down lead to b. */
    static final String LOOP = "commands = {go, dig, jump}\n"
        + "room you { }\n"
        + "room r { (you, go, east) { move you from r to b; } (you, go, west) { move you from r to c; } }\n"
        + "room b { (you, go, north) { move you from b to c; } (you, dig) { \"Gold!\"; +game.win; } }\n"
        + "room c { (you, go, up) { move you from c to d; } }\n"
        + "room d { (you, go, down) { move you from d to b; } (you, jump) { \"You fall.\"; +game.lose; } }\n"
        + "object east { }\nobject west { }\nobject north { }\nobject up { }\nobject down { }\n"
        + "start { move you from offscreen to r; }\n";

    @Test
    public void aLossThatRestsOnACycleIsNotCached() throws Exception
    {
        // After "go east, go north", c loses only because "go up, go down" returns to b, which is
        // on that path; reached by "go west", c can win.
        String out = solve(LOOP);
        // Both solutions end with dig in b; the second reaches b through c and d, and jumping in d
        // loses instead.
        assertTrue(out, out.contains("WIN: \"go east, dig\"\n"));
        assertTrue(out, out.contains("WIN: \"go west, go up, go down, dig\"\n"));
    }

    @Test
    public void withTheRoomUnknownEveryVisitKeepsAllItsMoves() throws Exception
    {
        // no room holds "you", so the moves are not filtered by room
        String game = "commands = {pa, pb, go}\n"
            + "object a { state {up} }\nobject b { state {up} }\n"
            + "(you, pa) { +a.up; }\n(you, pb) { +b.up; -a.up; }\n"
            + "(you, go) { if (a.up) { if (b.up) { +game.win; } } }\n"
            + "room hall { }\nstart { move a from offscreen to hall; }\n";
        // Set before solve, so it holds for this in-process run; the separate JVM below gets no
        // such flag.
        Main.dfa_filter_text_only = true;
        String out = solve(game);
        // Trace of the longer solution: pa sets a.up, pb sets b.up and clears a.up, pa sets a.up
        // again, and go then finds both set and wins. The shorter one is pb, pa, go.
        assertTrue(out, out.contains("WIN: \"pb, pa, go\"\n") && out.contains("WIN: \"pa, pb, pa, go\"\n"));
        File dir = tmp.newFolder();
        Files.write(new File(dir, "r.pnfg").toPath(), game.getBytes("UTF-8"));
        // The same game run as a user runs it, in a fresh JVM in a temporary folder, with a fixed
        // random value; it must print the same two solutions as the in-process run.
        Run r = main(dir, "-dfa_solve", "4", "-dfa_solveplaye3", "-dfa_solve_rand", "-dfa_solve_rand_value", "1",
                     "r.pnfg");
        assertTrue(r.out, r.out.contains("WIN: \"pb, pa, go\"\n") && r.out.contains("WIN: \"pa, pb, pa, go\"\n"));
    }

    @Test
    public void aTimerTestedInAnActionIsAnalysed() throws Exception
    {
        // start sets clock to 0, so the test clock < 2 holds on the first command and pressing the
        // button at once wins.
        String game = "commands = {press, wait}\ntimer {clock 0 3}\nroom you { }\n"
            + "room lab { (you, press, button) { if (clock < 2) { +game.win; } } }\n"
            + "object button { }\n"
            + "start { move you from offscreen to lab; clock = 0; }\n";
        String out = solve(game);
        assertTrue(out, out.contains("WIN: \"press button\"\n"));
        // the text-only filter reads the timer test too
        Main.dfa_filter_text_only = true;
        // The second call reuses the same game with the filter now on; the flags set by the first
        // call are still in force.
        out = solve(game);
        assertTrue(out, out.contains("WIN: \"press button\"\n"));
    }
}
