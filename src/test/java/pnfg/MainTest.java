/*
 * Runs pnfg.Main as a user would, through main(dir, args...), which returns a Run holding the exit
 * code, stdout and stderr, and checks the results. The tests cover option parsing, the print jobs
 * (-nfg, -dot, -map, -pnfg, -stats), the files that -dfa_cfg and the solver jobs write, -metrics,
 * and the solver and analysis paths. They use the lamp example from lampDir, or small games that
 * gameDir writes into a new folder. Main.compile is the one entry point called directly rather
 * than through a run.
 */
package pnfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs as a user starts them: pnfg.Main in a fresh JVM, in a folder holding the example game.
 */
public class MainTest extends PnfgTestCase
{
    /**
     * JUnit makes the folder before each test and deletes it after, so files that one job writes
     * never reach another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File f) throws Exception
    {
        // Decodes as UTF-8 to match how gameDir writes the game text.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** A new folder in tmp holding a game of the given name and text. */
    private File gameDir(String name, String text) throws Exception
    {
        // newFolder returns a new empty directory on each call, so a test may make several games
        // without name clashes.
        File dir = tmp.newFolder();
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
        return dir;
    }

    @Test
    public void helpExitsZeroAndNoArgumentsExitsOne() throws Exception
    {
        // With -? the help goes to stdout and the exit code is 0; with no arguments the exit code
        // is 1.
        Run r = main(lampDir(tmp), "-?");
        assertEquals(0, r.exit);
        assertTrue(r.out, r.out.startsWith("java pnfg.Main [options] file [options]\n"));
        r = main(lampDir(tmp));
        assertEquals(1, r.exit);
        // The no-argument run must still print the full option list, checked here by one of its
        // lines.
        assertTrue(r.out, r.out.contains("-dfa_solveplaye3   Faster solver."));
    }

    @Test
    public void unrecognizedOptionIsNamedBeforeTheHelp() throws Exception
    {
        // The error naming the bad option comes first, before the usage text.
        Run r = main(lampDir(tmp), "-bogus", "lamp.pnfg");
        assertTrue(r.out, r.out.startsWith("ERROR: unrecognized option: \"-bogus\"\njava pnfg.Main"));
    }

    @Test
    public void missingInputFileFails() throws Exception
    {
        Run r = main(lampDir(tmp), "-nfg", "missing.pnfg");
        assertEquals(1, r.exit);
        // The exception text appears in stdout, naming the file as it was given on the command
        // line.
        assertTrue(r.out, r.out.contains("java.io.FileNotFoundException: missing.pnfg"));
    }

    @Test
    public void valueOptionMayFollowTheFile() throws Exception
    {
        // -dfa_solve and its value come after the file name, and the run must still use them.
        Run r = main(lampDir(tmp), "-dfa_solveplaye3", "lamp.pnfg", "-dfa_solve", "5");
        assertTrue(r.out, r.out.contains("WIN: \"" + win() + "\"\n"));
    }

    @Test
    public void nfgDotMapPnfgAndStats() throws Exception
    {
        File dir = lampDir(tmp);
        // Passing r.err as the assertion message shows stderr when the exit code is not zero.
        Run r = main(dir, "-nfg", "lamp.pnfg");
        assertEquals(r.err, 0, r.exit);
        assertTrue(r.out, r.out.startsWith("nfg {") && r.out.contains("actions = \"open chest\";"));
        r = main(dir, "-dot", "lamp.pnfg");
        assertTrue(r.out, r.out.startsWith("digraph"));
        r = main(dir, "-map", "lamp.pnfg");
        assertTrue(r.out, r.out.contains("\"hall\" -> \"cellar\" [label=\"go down\"]"));
        // Two print options in one run both write to stdout, so both outputs appear.
        r = main(dir, "-pnfg", "-nfg", "lamp.pnfg");
        assertTrue(r.out, r.out.contains("(you,open,chest) {\n"));
        assertTrue(r.out, r.out.contains("nfg {"));
        r = main(dir, "-stats", "lamp.pnfg");
        // The stats for the lamp game report four rooms.
        assertTrue(r.out, r.out.contains("[Stats] rooms: 4\n"));
    }

    @Test
    public void timingAndVerboseGoToStderr() throws Exception
    {
        Run r = main(lampDir(tmp), "-t", "-v", "-nfg", "lamp.pnfg");
        // (?s) lets .* span line breaks, so -t's read time and -v's per-action line, with the room
        // in brackets, may sit anywhere in stderr.
        assertTrue(r.err, r.err.matches("(?s)Reading: \\d+ms\n.*Building action: \\(you,take,lamp\\) \\[hall\\]\n.*"));
        // The build time goes to stdout ahead of the nfg text.
        assertTrue(r.out, r.out.startsWith("Building took: ") && r.out.contains("\nnfg {"));
    }

    @Test
    public void compileWritesTheNfgFile() throws Exception
    {
        File dir = lampDir(tmp);
        File out = new File(dir, "lamp.nfg");
        // compile writes to the given output path, not to stdout.
        Main.compile(new File(dir, "lamp.pnfg").getPath(), out.getPath());
        assertTrue(read(out).contains("actions = \"take lamp\";"));
    }

    @Test
    public void dfaCfgWritesTheControlFlowGraphs() throws Exception
    {
        File dir = lampDir(tmp);
        // -dfa_cfg writes lamp.dot next to the game file, which is why the test reads it from dir.
        Run r = main(dir, "-dfa_cfg", "lamp.pnfg");
        assertEquals(r.err, 0, r.exit);
        String dot = read(new File(dir, "lamp.dot"));
        // Checks the whole file: the digraph header first and the closing brace with a newline
        // last.
        assertTrue(dot, dot.startsWith("digraph G {\n") && dot.endsWith("}\n"));
        assertTrue(dot, dot.contains("[label=\"if(lamp.lit)\"]"));
        assertTrue(dot, dot.contains("[label=\"move you from hall to cellar\"]"));
    }

    @Test
    public void dfaCountsEachNodeOfAnIfOnce() throws Exception
    {
        // The count in parentheses after the action name is what -dfa_dbg reports for that
        // action's graph; 7 here means no node of the if is counted twice.
        Run r = main(lampDir(tmp), "-dfa", "-dfa_dbg", "lamp.pnfg");
        // start, branch, then-arm head, +lamp.lit, output, merge, finish
        assertTrue(r.out, r.out.contains("==========> (you,light,lamp)(7) pre post mapped\n"));
    }

    @Test
    public void metricsGivesUpTheInfoPageWhenItsFolderCannotBeMade() throws Exception
    {
        File dir = lampDir(tmp);
        // A plain file named html where the folder should go stops the info page from being
        // written; the run must still exit 0 and print its figures.
        new File(dir, "metrics").mkdir();
        new File(dir, "metrics/html").createNewFile();
        Run r = main(dir, "-metrics", "lamp.pnfg");
        assertEquals(r.err, 0, r.exit);
        // The win is at depth 4 because the shortest winning path takes four commands: take lamp,
        // light lamp, go down, open chest.
        assertTrue(r.err, r.err.contains("Metrics - Depth of nearest win: 4\n"));
    }

    @Test
    public void pnfg2analysisPlaysTheWinningPath() throws Exception
    {
        File dir = lampDir(tmp);
        // The run must play the found path through to the winning message and also write
        // lamp_path.dot.
        Run r = main(dir, "-dfa_w", "-dfa_w_o", "6", "-dfa_solve_pnfg2analysis", "lamp.pnfg");
        assertEquals(r.err, 0, r.exit);
        assertTrue(r.err, r.err.contains("==========Start Playing game=========="));
        assertTrue(r.out, r.out.contains("You found the treasure!"));
        assertTrue(new File(dir, "lamp_path.dot").exists());
    }

    @Test
    public void wSolveCountsTheFoundPathAmongTheWins() throws Exception
    {
        File dir = lampDir(tmp);
        // Saves the -nfg output as lamp.nfg so that -dfa_solvep can read it in the same run.
        Files.write(new File(dir, "lamp.nfg").toPath(), main(dir, "-nfg", "lamp.pnfg").out.getBytes("UTF-8"));
        Run r = main(dir, "-dfa_w_o", "6", "-dfa_w_solve", "-dfa_solve_pnfg2analysis", "-dfa_solvep", "lamp.nfg",
                     "-dfa_solve", "5", "lamp.pnfg");
        assertEquals(r.err, 0, r.exit);
        // -dfa_solvep lamp.nfg -dfa_solve 5 alone analyses 369
        assertTrue(r.out, r.out.contains("Analyzing 370(W)"));
        // The found path is reported in the same WIN form as the others, with its commas dropped
        // and a leading space.
        assertTrue(r.out, r.out.contains("WIN: \" " + win().replace(",", "") + "\"\n"));
        assertTrue(r.out, r.out.contains("WIN: \"  take,lamp light,lamp  go,down  open,chest\"\n"));
        assertTrue(r.out, r.out.contains("Solver completed"));
    }

    @Test
    public void pnfg2analysisWithNoWinningPathPlaysNothing() throws Exception
    {
        // A game with a single action and no way to win, so no winning path exists.
        File dir = gameDir("nowin.pnfg", "commands = {wait}\nroom you { }\n"
            + "room lab { (you, wait) { \"You wait.\"; } }\n"
            + "start { move you from offscreen to lab; }\n");
        Run r = main(dir, "-dfa_w_o", "4", "-dfa_w_solve", "-dfa_solve_pnfg2analysis", "nowin.pnfg");
        assertEquals(r.err, 0, r.exit);
        // endsWith proves nothing is printed after the message once play stops.
        assertTrue(r.err, r.err.endsWith("==========Stop Playing game==========\nno action list available\n"));
    }

    @Test
    public void simplifyTimersRewritesATimerNamedUnderGlobal() throws Exception
    {
        // The thread names the timer through GLOBAL, and it must still be rewritten.
        File dir = gameDir("timer.pnfg", "commands = {wait}\ntimer {clock 0 3}\nroom you { }\n"
            + "room lab { (you, wait) { \"You wait.\"; } }\n"
            + "thread (GLOBAL.clock >= 3) { +game.lose; }\n"
            + "start { move you from offscreen to lab; }\n");
        Run r = main(dir, "-simplify_timers", "-nfg", "timer.pnfg");
        assertEquals(r.err, 0, r.exit);
        // The rewritten timer shows up as a state in the nfg tails list.
        assertTrue(r.out, r.out.contains("tails = offscreen_dot_clock3eqtrue,"));
    }

    @Test
    public void simplifyTimersRewritesTheStartAction() throws Exception
    {
        File dir = gameDir("timer.pnfg", "commands = {press, wait}\ntimer {clock 0 3}\n"
            + "room you { }\n"
            + "room lab { (you, press, button) { +game.win; } (you, wait) { \"You wait.\"; } }\n"
            + "object button { }\n"
            + "thread (clock >= 3) { \"Too late.\"; +game.lose; }\n"
            + "start { move you from offscreen to lab; clock = 0; }\n");
        // Here the thread names the timer without GLOBAL, and the start block sets it to 0.
        Run r = main(dir, "-simplify_timers", "-thread", "-dfa_solve", "3", "-dfa_solveplaye3", "timer.pnfg");
        assertEquals(r.err, 0, r.exit);
        // The thread's message in the output shows the rewritten timer still reaches its limit
        // during play.
        assertTrue(r.out, r.out.contains("Too late.\n"));
        // A one-command win is still found.
        assertTrue(r.out, r.out.contains("WIN: \"press button\"\n"));
    }

    @Test
    public void winPathSearchWithUremoveSearchesBackFromEachStateOnce() throws Exception
    {
        // opening and kicking the chest both win from the cellar; -dfa_uremove leaves their
        // postconditions without where you are
        File dir = gameDir("chest.pnfg", "commands = {go, open, kick}\nroom you { }\n"
            + "room hall { (you, go, down) { move you from hall to cellar; } }\n"
            + "room cellar { (you, open, chest) { +game.win; } (you, kick, chest) { +game.win; } }\n"
            + "object chest { }\nobject down { }\n"
            + "start { move you from offscreen to hall; move chest from offscreen to cellar; }\n");
        Run r = main(dir, "-dfa_uremove", "-dfa_w_o", "6", "-dfa_solve_pnfg2analysis", "chest.pnfg");
        assertEquals(r.err, 0, r.exit);
        // Splitting into two parts means the @Add line for go down appears exactly once.
        assertEquals(r.out, 2, r.out.split("@Add \\[hall\\] \\(you,go,down\\)").length);
        // Play still enters go,down on the way to the win.
        assertTrue(r.err, r.err.contains(">>Input command: go,down\n"));
    }

    @Test
    public void dfaNarrowsEachSideOfABranchAndSortsTheStates() throws Exception
    {
        File dir = gameDir("g.pnfg", "commands = {press, light}\nroom you { }\n"
            + "room lab { (you, press, button) {\n"
            + "    if (button.count >= 2) { \"Stuck.\"; } else { button.count++; +game.win; } } }\n"
            + "object button { counter {count 0 3} }\n"
            + "object lamp { state {lit} }\n"
            + "(you, light, lamp) { if (lamp.lit) { \"It is lit.\"; } else { +lamp.lit; } }\n"
            + "start { move you from offscreen to lab; move lamp from offscreen to lab; }\n");
        // With -dfa_dbg, each action's post-conditions are printed to stdout.
        Run r = main(dir, "-dfa", "-dfa_dbg", "g.pnfg");
        assertEquals(r.err, 0, r.exit);
        // lit on the true side as assumed, and lit by the false side
        assertTrue(r.out, r.out.contains("PostCondition:\n    state: [(lamp.lit) = TRUE] ;\n"));
        // the else side runs with the count below 2; the states print in order
        assertTrue(r.out, r.out.contains("PostCondition:\n    location: [you in lab] ;\n"
                                         + "    state: [(button.count) = [?: 0, 1]] [(game.win) = UNKNOWN] ;\n"));
    }
}
