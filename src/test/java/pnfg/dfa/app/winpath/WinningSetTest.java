/*
 * Tests WinningSet on a small game where opening the box and then taking the gem wins.
 * winningSet() runs the play3 solver with the winning-set flag and its debug flag and returns the
 * text between the @START and @FINISH markers. The three variant tests expect the same set under
 * the default, w2 and w3 settings. The last test builds a WinningSet directly and checks that no
 * action is in both its winning set and its remaining set.
 */
package pnfg.dfa.app.winpath;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pnfg.HIR;
import pnfg.Main;
import pnfg.PnfgTestCase;
import pnfg.dfa.app.adg.IntraAnalysisDriver;
import pnfg.ir.CFG;

public class WinningSetTest extends PnfgTestCase
{
    // taking the gem wins once the box is open; look only prints
    private static final String GAME =
        "commands = {open, take, look}\n"
        + "room you { }\n"
        + "room hall {\n"
        + "    (you, open, box) { +box.open; \"Opened.\"; }\n"
        + "    (you, take, gem) { if (box.open) { +game.win; } else { \"The box is shut.\"; } }\n"
        + "}\n"
        + "object box { state {open} }\n"
        + "object gem { }\n"
        + "(you, look) { \"Nothing.\"; }\n"
        + "start { move you from offscreen to hall; }\n";

    /**
     * -dfa_solve 4 -dfa_solveplaye3 -dfa_solve_winningset -dfa_dbg_w, run as Main.main joins
     * them; the winning set as the job lists it, one action name a line.
     */
    private static String winningSet() throws Exception
    {
        Main.dfa_solve = 4;
        Main.formalDataFlowAnalysis = true;
        Main.dfa_solve_play3 = true;
        Main.dfa_solve_winningset = true;
        Main.dfa_debug_winningset = true;
        String out = capture(false, new Body() {
            public void run() throws Exception {
                HIR hir = hir(GAME);
                new IntraAnalysisDriver(null, hir).runSolver();
            }
        });
        // The start marker must be present; otherwise from is -1 and the assertion fails before
        // substring is reached. The end marker is searched for from the start marker onward.
        int from = out.indexOf("@START WinningSet\n");
        assertTrue(out, from >= 0);
        return out.substring(from, out.indexOf("@FINISH WinningSet", from));
    }

    private static void holdsTheWinAndNotThePrint(String set)
    {
        // The newlines around each name make it match a whole line of the listing, room prefix
        // included.
        assertTrue(set, set.contains("\n[hall] (you,take,gem)\n"));
        assertTrue(set, set.contains("\n[hall] (you,open,box)\n"));
        assertFalse(set, set.contains("(you,look)"));
    }

    @Test
    public void defaultSet() throws Exception
    {
        holdsTheWinAndNotThePrint(winningSet());
    }

    @Test
    public void w2Set() throws Exception
    {
        Main.dfa_w2 = true;
        holdsTheWinAndNotThePrint(winningSet());
    }

    @Test
    public void w3Set() throws Exception
    {
        Main.dfa_w3 = true;
        holdsTheWinAndNotThePrint(winningSet());
    }

    @Test
    public void matchedActionsLeaveTheRemainingActionsWithDebugOff() throws Exception
    {
        Main.formalDataFlowAnalysis = true;
        HIR hir = hir(GAME);
        WinningSet set = new WinningSet(hir, new IntraAnalysisDriver(null, hir));
        // This test leaves the debug flag at its default, so the split is checked without the
        // printed listing: each CFG in the winning set must be absent from remainingCFG.
        for (CFG c : set.winningSet) assertFalse(c.actionName, set.remainingCFG.contains(c));
    }
}
