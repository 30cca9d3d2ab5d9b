/*
 * Tests the -coa_winpath report on the example lamp game. Each test sets Main flags, then run()
 * builds the HIR and captures what WinPathAnalyser prints on System.out, and the assertions match
 * lines of that text. The base class puts the flags back after each test, and the dot files the
 * search leaves in the working directory are deleted here.
 */
package pnfg.coa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import pnfg.HIR;
import pnfg.Main;
import pnfg.PnfgTestCase;

public class WinPathAnalyserTest extends PnfgTestCase
{
    /** -coa_winpath on examples/lamp.pnfg, as Main.main runs it; -dfa_w_o bounds the search. */
    private static String run() throws Exception
    {
        Main.coa_winpath = true;
        Main.dfa_w_o = 6;
        final HIR hir = hir(example("lamp"));
        return capture(false, new Body() {
            public void run() { WinPathAnalyser.instance().performAnalyses(hir); }
        });
    }

    /** The path search writes these into the working directory. */
    @After
    public void removeDotFiles()
    {
        // Runs even when the test fails; File.delete returns false without error when a file is
        // absent.
        new File("test_path.dot").delete();
        new File("test_out.dot").delete();
    }

    @Test
    public void printsTheExampleGamesWinningSequence() throws Exception
    {
        String out = run();
        assertTrue(out, out.contains(
            "Winning path 1: \"take lamp, light lamp, go down, open chest\"\n"));
    }

    @Test
    public void ifProfileSlicesAddUpToTheConditionalsOnThePath() throws Exception
    {
        // With resolution 2 the profile line holds exactly two counts, which the pattern below
        // requires.
        Main.coa_ifresolution = 2;
        String out = run();
        Matcher m = Pattern.compile("If-profile: (\\d+) (\\d+)\n").matcher(out);
        assertTrue(out, m.find());
        // light lamp and go down have one if statement each; take lamp and open chest none
        assertEquals(2, Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)));
    }

    @Test
    public void objectUseNamesTheObjectsThePathNeverTouches() throws Exception
    {
        Main.coa_objuse = true;
        String out = run();
        assertTrue(out, out.contains("Object use: lamp 3\n"));
        Matcher m = Pattern.compile("Objects on no winning path:(.*)\n").matcher(out);
        assertTrue(out, m.find());
        // The leading space matches the start of a name in the space-separated list, so "up" must
        // be listed as untouched and lamp, which the path uses, must not be.
        assertTrue(m.group(1), m.group(1).contains(" up"));
        assertFalse(m.group(1), m.group(1).contains(" lamp"));
    }
}
