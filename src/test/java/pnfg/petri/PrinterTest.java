/*
 * These tests build a net from source text and print it through Printer as .nfg, as a dot graph
 * and as a room map. Each printed text is captured as a string with the capture helper and checked
 * with substring tests or regular expressions. fragments breaks .nfg text into the tails, heads
 * and actions of each fragment, so a test can ask whether some transition moves a given place set
 * to another. Two tests first set a static flag on Main and then build the printer.
 */
package pnfg.petri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pnfg.Main;
import pnfg.PnfgTestCase;

public class PrinterTest extends PnfgTestCase
{
    /** Net.build and a Printer over the game, as Main.main joins them. */
    private static Printer printer(String source) throws Exception
    {
        // build must run before the Printer is made over the net, matching the order the helper's
        // comment gives.
        Net k = new Net(hir(source));
        k.build();
        return new Printer(k);
    }

    /** Each fragment of an .nfg text as {tails, heads, actions}; a missing part is "". */
    private static List<List<String>[]> fragments(String nfg)
    {
        List<List<String>[]> res = new ArrayList<List<String>[]>();
        // The piece before the first "fragment {" also yields an entry, whose parts are empty
        // lists when the header has no such keys.
        for (String f : nfg.split("fragment \\{")) {
            List<String>[] parts = new List[3];
            String[] keys = {"tails", "heads", "actions"};
            for (int i = 0; i < 3; i++) {
                // The quotes are optional and the capture stops at ';' or '"', so `tails = a,b;`
                // gives [a, b] and `actions = "take lamp";` gives [take lamp]. Only the first
                // match in a piece is used.
                Matcher m = Pattern.compile(keys[i] + " = \"?([^;\"]*)\"?;").matcher(f);
                parts[i] = Arrays.asList(m.find() ? m.group(1).split(",") : new String[0]);
            }
            res.add(parts);
        }
        return res;
    }

    @Test
    public void nfgOfTheExample() throws Exception
    {
        final Printer p = printer(example("lamp"));
        String out = capture(false, new Body() { public void run() { p.nfgPrint(); } });
        assertTrue(out, out.startsWith("nfg {\n  axiom = "));
        assertTrue(out, out.contains(",start;\n  win = Win;\n  lose = Lose;\n"));
        boolean command = false, move = false;
        // Using |= over all fragments asserts only that some fragment matches, not which one or
        // how many.
        for (List<String>[] f : fragments(out)) {
            command |= f[2].contains("take lamp");
            // A move is a transition that takes the positive hall place and the negated cellar
            // place, then marks their opposites. Negation appears in the name as _M__not_in_M_.
            move |= f[0].contains("you_M_in_M_hall") && f[0].contains("you_M__not_in_M_cellar")
                && f[1].contains("you_M_in_M_cellar") && f[1].contains("you_M__not_in_M_hall");
        }
        assertTrue("a fragment with actions = \"take lamp\"", command);
        assertTrue("a transition moving you from hall to cellar", move);
    }

    @Test
    public void dotAndMapOfTheExample() throws Exception
    {
        final Printer p = printer(example("lamp"));
        String dot = capture(false, new Body() { public void run() { p.dotPrint(); } });
        assertTrue(dot, dot.startsWith("digraph G {\n"));
        // Dot node names differ from .nfg place names: commands are prefixed with '@' and use
        // spaces, and places use '-'.
        assertTrue(dot, dot.contains("\"@you go down\" -> "));
        assertTrue(dot, dot.contains(" -> \"you-in-cellar\";\n"));
        assertTrue(dot, dot.contains("\"win\" [label=\"win\", fillcolor=green, style=filled];"));
        assertTrue(dot, dot.contains("\"start\" [label=\"start\", peripheries=2, fillcolor=orange, style=\"filled,bold\"];"));

        String map = capture(false, new Body() { public void run() { p.mapPrint(); } });
        // An exact comparison, so the order of nodes and edges matters. Each room's label comes
        // from the example, where the hall reads "a dusty hall".
        assertEquals("digraph G {\n"
                     + " \"hall\" [label=\"a dusty hall\"];\n"
                     + " \"cellar\" [label=\"cellar\"];\n"
                     + " \"hall\" -> \"cellar\" [label=\"go down\"]\n"
                     + " \"cellar\" -> \"hall\" [label=\"go up\"]\n"
                     + "}\n", map);
    }

    /** Each name in a tset line is the name of a fragment. */
    @Test
    public void tsetsOfTheExample() throws Exception
    {
        // Set before the printer is made, because the flag is a static field on Main.
        Main.nfgTsets = true;
        final Printer p = printer(example("lamp"));
        String out = capture(false, new Body() { public void run() { p.nfgPrint(); } });
        List<String> names = new ArrayList<String>();
        // Fragment names are the four-space-indented name lines; the two-space tset lines are
        // top-level.
        for (Matcher m = Pattern.compile("\n    name = (.*);").matcher(out); m.find(); ) names.add(m.group(1));
        int sets = 0;
        // The sets counter grows once per tset, tset_start or tset_action line, and each
        // comma-separated member must be a collected name.
        for (Matcher m = Pattern.compile("\n  tset(_start|_action)? = (.*);").matcher(out); m.find(); sets++) {
            for (String t : m.group(2).split(",")) assertTrue(m.group() + ": " + t, names.contains(t));
        }
        // The example yields exactly 8 tset lines.
        assertEquals(out, 8, sets);
    }

    /** -h without a global hint action, and moves over an unbound set variable. */
    @Test
    public void hintActionAndUnboundMoves() throws Exception
    {
        // Set before building, as with nfgTsets; the game declares no hint action of its own.
        Main.generateHintAction = true;
        final Printer p = printer("commands = {drop, go}\n"
                                  + "Things = {lamp, key}\n"
                                  + "Rooms = {hall, cellar}\n"
                                  + "room you { }\n"
                                  + "room hall {\n"
                                  + "    (you, drop) { Things $t; move $t from you to hall; }\n"
                                  + "    (you, go) { Rooms $r; move you from $r to cellar; }\n"
                                  + "}\n"
                                  + "room cellar { }\n"
                                  + "object lamp { }\n"
                                  + "object key { }\n"
                                  + "start { move you from offscreen to hall; move lamp from offscreen to you;"
                                  + " move key from offscreen to you; }\n");
        String out = capture(false, new Body() { public void run() { p.nfgPrint(); } });
        // The listed actions are drop, go and then hint, added by the flag.
        assertTrue(out, out.contains("output = \"The following actions are available: drop, go, hint\";"));
        boolean lamp = false, key = false, you = false;
        for (List<String>[] f : fragments(out)) {
            // $t ranges over Things = {lamp, key}, so drop must give one move from you to hall for
            // each element, and both are required.
            lamp |= f[0].contains("lamp_M_in_M_you") && f[1].contains("lamp_M_in_M_hall");
            key |= f[0].contains("key_M_in_M_you") && f[1].contains("key_M_in_M_hall");
            // $r ranges over Rooms, so among the expanded moves there must be one from hall to
            // cellar.
            you |= f[0].contains("you_M_in_M_hall") && f[1].contains("you_M_in_M_cellar");
        }
        assertTrue(out, lamp && key && you);
    }

    /**
     * Each call inlines its own copy of the function body: replacing the parameters of the first
     * call must not change the body that the second call gets.
     */
    @Test
    public void eachFunctionCallGetsItsOwnArguments() throws Exception
    {
        final Printer p = printer("commands = {take}\n"
                                  + "room you { }\n"
                                  + "room hall {\n"
                                  + "    (you, take, lamp) { carry(lamp); }\n"
                                  + "    (you, take, key) { carry(key); }\n"
                                  + "}\n"
                                  + "object lamp { }\n"
                                  + "object key { }\n"
                                  + "function carry(x) { move x from hall to you; }\n"
                                  + "start { move you from offscreen to hall; move lamp from offscreen to hall;"
                                  + " move key from offscreen to hall; }\n");
        String out = capture(false, new Body() { public void run() { p.nfgPrint(); } });
        boolean lamp = false, key = false;
        for (List<String>[] f : fragments(out)) {
            // If the key call saw the body already rewritten for lamp, no key fragment from hall
            // to you would exist, and key would stay false.
            lamp |= f[0].contains("lamp_M_in_M_hall") && f[1].contains("lamp_M_in_M_you");
            key |= f[0].contains("key_M_in_M_hall") && f[1].contains("key_M_in_M_you");
        }
        assertTrue(out, lamp && key);
    }
}
