package pnfg.dfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nfg.Player;

import pnfg.Main;
import pnfg.PnfgTestCase;
import pnfg.dfa.app.adg.IntraAnalysisDriver;
import pnfg.petri.Net;
import pnfg.petri.Printer;

/**
 * The solvers that replay their candidates in the nfg player (the stand-in under stubs/nfg), on
 * an .nfg file compiled from the example game by the project's own Net and Printer.
 */
public class NfgPlayerTest extends PnfgTestCase
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The example compiled to an .nfg file: by nfgPrintToFile (as Main.compile writes it), or,
     * printed, by nfgPrint with its mutex sections (as -nfg prints it).
     */
    private String nfg(boolean printed) throws Exception
    {
        Net k = new Net(hir(example("lamp")));
        k.build();
        final Printer p = new Printer(k);
        File file = new File(tmp.getRoot(), "lamp.nfg");
        if (printed) {
            String text = capture(false, new Body() { public void run() { p.nfgPrint(); } });
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } else {
            p.nfgPrintToFile(file.getPath());
        }
        return file.getPath();
    }

    /** What runSolver prints for the example, with the flags the test has set. */
    private String solve() throws Exception
    {
        Main.dfa_solve_p = nfg(false);
        Main.dfa_solve = 5;
        Main.formalDataFlowAnalysis = true;
        return capture(false, new Body() {
            public void run() throws Exception {
                new IntraAnalysisDriver(null, hir(example("lamp"))).runSolver();
            }
        });
    }

    @Test
    public void solveplayeFindsTheWinningCommands() throws Exception
    {
        Main.dfa_solve_play = true;
        Main.dfa_solve_play_emptiable = true;
        String out = solve();
        assertTrue(out, out.contains("WIN: \"" + win() + "\"\n"));
        // -dfa_solveplaye drops the moves that change nothing, e.g. "look"
        assertTrue(out, out.matches("(?s).*nulls removed=[1-9].*"));
    }

    @Test
    public void solveplaye2FindsTheWinningCommands() throws Exception
    {
        Main.dfa_solve_play2 = true;
        Main.dfa_solve_play_emptiable = true;
        Main.dfa_solve_winningset = true;
        Main.dfa_filter_text_only = true;
        Main.stats = true;
        String out = solve();
        assertTrue(out, out.contains("WIN: \"" + win() + "\"\n"));
        // a move back to a state met before on the path is cut
        assertTrue(out, out.matches("(?s).*\\[Stats\\] cyclesremoved: [1-9].*"));
    }

    @Test
    public void bruteForceKeepsOnlyTheCandidatesThePlayerWins() throws Exception
    {
        String out = solve();
        assertTrue(out, out.contains("WIN: \" " + win().replace(",", "") + "\"\n"));
        // The analysis also offers candidates that go down in the dark; the player must drop them.
        Matcher m = Pattern.compile("WIN: \"(.*)\"").matcher(out);
        while (m.find()) {
            assertTrue(m.group(), m.group(1).matches(".*light lamp.* go down.*"));
        }
    }

    @Test
    public void aCommandTheNetCannotTakeEndsTheReplay() throws Exception
    {
        // Without default actions, no transition takes "open chest" in the hall.
        Main.defaultActions = false;
        String[] args = {nfg(true), "-fd"};
        LinkedList<String> bad = new LinkedList<String>();
        Player p = new Player();
        assertFalse(p.main(args, Arrays.asList("take lamp", "light lamp", "open chest", "go down",
                                               "open chest").iterator(), bad));
        assertEquals(3, p.cmdsIssued);
        assertEquals(Arrays.asList("open chest"), bad);
        assertTrue(p.reset(args, Arrays.asList(win().split(", ")).iterator(), bad));
    }

    @Test
    public void bruteForcePrunesTheNodesThatReachNoWin() throws Exception
    {
        Main.dfa_adg = true;
        Main.dfa_solve = 3;
        Main.formalDataFlowAnalysis = true;
        final IntraAnalysisDriver d = new IntraAnalysisDriver(new File(tmp.getRoot(), "pit"), hir(
            "commands = {go, open}\nroom you { }\n"
            + "room hall { (you, go, down) { move you from hall to pit; } (you, open, chest) { +game.win; } }\n"
            + "room pit { }\nobject down { }\nobject chest { }\n"
            + "start { move you from offscreen to hall; }\n"));
        int nodes = d.matchedPair.size();
        capture(false, new Body() { public void run() { d.runSolver(); } });
        // nothing can follow "go down" into the pit, so its node goes
        assertEquals(nodes - 1, d.matchedPair.size());
    }

    @Test
    public void solveplaye2CachesNoLossThatRestsOnACycle() throws Exception
    {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "loop.pnfg").toPath(), Play3AnalysisTest.LOOP.getBytes("UTF-8"));
        Files.write(new File(dir, "loop.nfg").toPath(), main(dir, "-nfg", "loop.pnfg").out.getBytes("UTF-8"));
        Run r = main(dir, "-dfa_solvep", "loop.nfg", "-dfa_solve", "8", "-dfa_solveplaye2", "loop.pnfg");
        assertTrue(r.out, r.out.contains("WIN: \"go west, go up, go down, dig\"\n"));
    }
}
