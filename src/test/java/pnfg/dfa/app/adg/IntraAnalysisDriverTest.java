package pnfg.dfa.app.adg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uselessFilterNamesAnObjectNoActionReads() throws Exception
    {
        Main.dfa_uselessActions = true;
        Main.formalDataFlowAnalysis = true;
        HIR hir = hir(GAME);
        IntraAnalysisDriver driver = new IntraAnalysisDriver(null, hir);
        String objects = hir.uselessInfo.toStringUO().split(";")[0];
        assertTrue(objects, objects.startsWith("Useless Objects: ") && objects.contains("coin"));
        assertFalse(objects, objects.contains("lamp"));
        String actions = "";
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
        new IntraAnalysisDriver(name, hir);
        String result = new String(Files.readAllBytes(new File(tmp.getRoot(), "test_IntraResult.txt").toPath()),
                                   StandardCharsets.UTF_8);
        String dot = new String(Files.readAllBytes(new File(tmp.getRoot(), "test_ADG.dot").toPath()),
                                StandardCharsets.UTF_8);
        // taking the lamp needs the lamp and the player in the hall, and leaves the lamp carried
        assertTrue(result, result.contains("(you,take,lamp) [in hall]\nPreCondition: \n"
                                           + "    location: [lamp in hall] [you in hall] ;\n"));
        assertTrue(result, result.contains("    location: [lamp in you] [you in hall] ;\n"));
        assertTrue(dot, dot.startsWith("digraph G {"));
        assertTrue(dot, dot.contains("label=\"[hall] (you,take,lamp)\""));
        assertTrue(dot, dot.contains("label=\"(you,light,lamp)\""));
        assertTrue(dot, dot.contains("label=\"[hall] (you,go,down)\""));
    }
}
