/*
 * Tests IntraAnalysisDriver on two small games. Building the driver runs the per-action analysis,
 * so the tests either inspect its results (resultMap and hir.uselessInfo) or the files it writes
 * under the given name, with _IntraResult.txt and _ADG.dot added. One test then calls runSolver.
 * Main flags choose which filters and outputs run and are set before the driver is built. A null
 * name is passed where the test reads no files.
 */
package pnfg.dfa.app.adg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pnfg.HIR;
import pnfg.Main;
import pnfg.PnfgTestCase;
import pnfg.ir.CFG;

public class IntraAnalysisDriverTest extends PnfgTestCase
{
    // coin is moved by start but no action reads where it is; lamp's place and state are read;
    // look only prints.
    private static final String GAME =
        "commands = {take, light, go, look}\n"
        + "room you { }\n"
        + "room hall {\n"
        + "    (you, take, lamp) { move lamp from hall to you; \"Taken.\"; }\n"
        + "    (you, go, down) { if (lamp.lit) { +game.win; } else { \"Too dark.\"; } }\n"
        + "}\n"
        + "object lamp { state {lit} }\n"
        + "object coin { }\n"
        + "object down { }\n"
        + "(you, light, lamp) { if (you contains lamp) { +lamp.lit; \"Lit.\"; } }\n"
        + "(you, look) { \"Nothing.\"; }\n"
        + "start { move you from offscreen to hall; move lamp from offscreen to hall;"
        + " move coin from offscreen to hall; }\n";

    // go down moves you only when the lamp is lit, so where it leaves you is unknown; go up always
    // moves you, ring bell never does
    private static final String ROOMS =
        "commands = {ring, go, open}\n"
        + "room you { }\n"
        + "room hall {\n"
        + "    (you, ring, bell) { +bell.rung; }\n"
        + "    (you, go, down) { if (lamp.lit) { move you from hall to cellar; } +stairs.seen; }\n"
        + "}\n"
        + "room cellar {\n"
        + "    (you, go, up) { move you from cellar to hall; +rope.used; }\n"
        + "    (you, open, chest) { +game.win; }\n"
        + "}\n"
        + "object bell { state {rung} }\nobject lamp { state {lit} }\nobject stairs { state {seen} }\n"
        + "object rope { state {used} }\nobject chest { }\nobject up { }\nobject down { }\n"
        + "start { move you from offscreen to hall; move chest from offscreen to cellar; }\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uselessFilterNamesAnObjectNoActionReads() throws Exception
    {
        Main.dfa_uselessActions = true;
        Main.formalDataFlowAnalysis = true;
        HIR hir = hir(GAME);
        IntraAnalysisDriver driver = new IntraAnalysisDriver(null, hir);
        // The first ";"-separated part of the report holds the useless objects: coin is only moved
        // by start, while lamp's place and state are read.
        String objects = hir.uselessInfo.toStringUO().split(";")[0];
        assertTrue(objects, objects.startsWith("Useless Objects: ") && objects.contains("coin"));
        assertFalse(objects, objects.contains("lamp"));
        String actions = "";
        // resultMap keys are the CFGs of the actions left after filtering, so look, which only
        // prints, must be missing and light lamp present.
        for (CFG c : driver.resultMap.keySet()) actions += c.actionName + " ";
        assertTrue(actions, actions.contains("(you,light,lamp)"));
        assertFalse(actions, actions.contains("(you,look)"));
    }

    @Test
    public void adgWritesTheIntraResultAndTheDotFile() throws Exception
    {
        Main.dfa_adg = true;
        Main.formalDataFlowAnalysis = true;
        HIR hir = hir(GAME);
        File name = new File(tmp.getRoot(), "test");
        // Building the driver alone writes both files, named from the prefix "test" in the
        // temporary folder.
        new IntraAnalysisDriver(name, hir);
        String result = new String(Files.readAllBytes(new File(tmp.getRoot(), "test_IntraResult.txt").toPath()),
                                   StandardCharsets.UTF_8);
        String dot = new String(Files.readAllBytes(new File(tmp.getRoot(), "test_ADG.dot").toPath()),
                                StandardCharsets.UTF_8);
        // taking the lamp needs the lamp and the player in the hall, and leaves the lamp carried
        assertTrue(result, result.contains("(you,take,lamp) [in hall]\nPreCondition: \n"
                                           + "    location: [lamp in hall] [you in hall] ;\n"));
        // After the take, the lamp is located in you and you are still in the hall.
        assertTrue(result, result.contains("    location: [lamp in you] [you in hall] ;\n"));
        assertTrue(dot, dot.startsWith("digraph G {"));
        // Actions declared in a room carry the room in brackets; light lamp is declared outside
        // any room and has no prefix.
        assertTrue(dot, dot.contains("label=\"[hall] (you,take,lamp)\""));
        assertTrue(dot, dot.contains("label=\"(you,light,lamp)\""));
        assertTrue(dot, dot.contains("label=\"[hall] (you,go,down)\""));
    }

    /** Whether the dot has an edge from a node whose name ends in from, drawn for action. */
    private static boolean edge(String dot, String from, String action)
    {
        // Matches a source node whose quoted name ends in from, an arrow to any quoted node, two
        // spaces and a label starting with action. Pattern.quote keeps the commas, colons,
        // brackets and question marks of the names literal.
        return Pattern.compile("\"[^\"]*" + Pattern.quote(from) + "\" -> \"[^\"]*\"  \\[label=\""
                               + Pattern.quote(action) + "\"").matcher(dot).find();
    }

    @Test
    public void cutMovesKeepsTheEdgesWhereYouAreLeftWhereTheNextActionNeedsYou() throws Exception
    {
        Main.dfa_adg = true;
        Main.dfa_cutmoves = true;
        Main.dfa_labels = 3;
        Main.formalDataFlowAnalysis = true;
        new IntraAnalysisDriver(new File(tmp.getRoot(), "test"), hir(ROOMS));
        String dot = new String(Files.readAllBytes(new File(tmp.getRoot(), "test_ADG.dot").toPath()),
                                StandardCharsets.UTF_8);
        // level 3 names a node by its pre values and then its post values
        assertTrue(dot, dot.contains("\"bellrung:F,bellrung:T\" -> "));
        // After ring bell has set bellrung, go down in the hall can follow.
        assertTrue(dot, edge(dot, "bellrung:T", "[hall] (you,go,down)"));
        // go up sets ropeused and returns you to the hall, where ring bell can follow.
        assertTrue(dot, edge(dot, "ropeused:T", "[hall] (you,ring,bell)"));
        // going down tests the lamp, which leaves its state unknown after the action
        assertTrue(dot, edge(dot, "stairsseen:T,lamplit:?", "[cellar] (you,open,chest)"));
    }

    @Test(expected = UncheckedIOException.class)
    public void aSummaryFileThatCannotBeWrittenStopsTheAnalysis() throws Exception
    {
        Main.formalDataFlowAnalysis = true;
        // A folder with the summary file's name makes writing that file fail, and the driver's
        // constructor is expected to let the failure out as UncheckedIOException.
        tmp.newFolder("test_IntraResult.txt");
        new IntraAnalysisDriver(new File(tmp.getRoot(), "test"), hir(GAME));
    }

    @Test
    public void anActionRemovedAsUselessLeavesTheExitOfItsRoom() throws Exception
    {
        Main.dfa_uselessActions = true;
        Main.formalDataFlowAnalysis = true;
        Main.dfa_solve = 3;
        Main.dfa_solve_play3 = true;
        // ringing only prints, so it is useless; leaving the hall wins
        final HIR hir = hir("commands = {go, ring}\nroom you { }\n"
            + "room hall { exit { +game.win; } (you, ring, bell) { \"Ding.\"; }"
            + " (you, go, out) { move you from hall to yard; } }\n"
            + "room yard { (you, go, in) { move you from yard to hall; } }\n"
            + "object bell { }\nobject out { }\nobject in { }\n"
            + "start { move you from offscreen to hall; move bell from offscreen to hall; }\n");
        String out = capture(false, new Body() {
            public void run() { new IntraAnalysisDriver(null, hir).runSolver(); }
        });
        // The win by "go out" alone shows that, after ring bell is dropped as useless, the exit
        // block of the hall still runs when you leave it.
        assertTrue(out, out.contains("WIN: \"go out\"\n"));
    }
}
