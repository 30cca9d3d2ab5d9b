/*
 * These tests run Solver.findWinState on a game built with hir and check its printed output. For
 * the lamp example, the last step must open the chest in the cellar, and the look command must be
 * reported as useless. A game whose only action prints text must report that no way to win exists.
 */
package pnfg.solver;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pnfg.HIR;
import pnfg.PnfgTestCase;

public class SolverTest extends PnfgTestCase
{
    @Test
    public void solverStepsReachTheWinAndNameTheUselessAction() throws Exception
    {
        final HIR hir = hir(example("lamp"));
        String out = capture(false, new Body() {
            public void run() { new Solver().findWinState(hir); }
        });
        // \d+ leaves the step number free; the step must come directly after the line that ends
        // "just enter the room: cellar".
        assertTrue(out, out.matches("(?s).*just enter the room: cellar\n\\d+\\. \\(you,open,chest\\) in cellar\n.*"));
        // look is reported as GLOBAL.(you,look), and the useless rooms section follows it
        // directly.
        assertTrue(out, out.contains("Useless actions:\n  GLOBAL.(you,look)\nUseless rooms:"));
    }

    @Test
    public void gameWithoutWinSaysSo() throws Exception
    {
        final HIR hir = hir("commands = {look}\n"
                            + "room hall { (you, look) { \"Nothing.\"; } }\n"
                            + "start { move you from offscreen to hall; }\n");
        String out = capture(false, new Body() {
            public void run() { new Solver().findWinState(hir); }
        });
        assertTrue(out, out.startsWith("No way to win found"));
    }
}
