/*
 * Tests Dataflow on HIRs built by the base class. analyse must run first, before conflictSetsPairs
 * prints its pairs on System.err and before an action's read and write sets are read. One test
 * checks the pairs listed for the example game, the other that a called function's effects land in
 * the calling action's sets while the function itself is left unchanged.
 */
package pnfg.dataflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pnfg.HIR;
import pnfg.PnfgTestCase;

public class DataflowTest extends PnfgTestCase
{
    @Test
    public void dfListsAStateSetAgainstItsTestButNotPrintOnlyActions() throws Exception
    {
        HIR hir = hir(example("lamp"));
        final Dataflow df = new Dataflow();
        df.analyse(hir);
        String err = capture(true, new Body() {
            public void run() { df.conflictSetsPairs(); }
        });
        assertTrue(err, err.contains("GLOBAL.(you,light,lamp) <-> hall.(you,go,down) on [lamp.lit]"));
        // (you,look) and the enter blocks only print
        assertFalse(err, err.contains("(you,look)"));
        assertFalse(err, err.contains("ENTERBLOCK"));
    }

    @Test
    public void calledFunctionIsWalkedOnACopy() throws Exception
    {
        HIR hir = hir("commands = {light}\n"
                      + "room you { }\n"
                      + "object lamp { state {lit} }\n"
                      + "function burn(x) { +x.lit; }\n"
                      + "(you, light, lamp) { burn(lamp); }\n"
                      + "start { \"Go.\"; }\n");
        Dataflow df = new Dataflow();
        df.analyse(hir);
        // The write through the parameter is recorded against lamp, the argument, and the read set
        // stays empty because +x.lit only writes.
        assertEquals("[lamp.lit]", hir.actions[0].writeSet.toString());
        assertEquals("[]", hir.actions[0].readSet.toString());
        // The stored body still names x, so binding lamp to x was done on a copy and not on the
        // function's own statements.
        assertEquals("+x.lit;\n", ((pnfg.ast.Function) hir.functions.get("burn1")).stmts.toString());
    }
}
