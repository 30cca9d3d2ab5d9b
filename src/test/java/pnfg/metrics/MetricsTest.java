/*
 * These tests run the program with -metrics and its companion flags on the lamp example, using the
 * main and lampDir helpers. They check three things: the exit code, which files appear under
 * metrics/, and the "Metrics - " lines written to stderr. figures reduces a run to those lines so
 * that two runs can be compared as plain strings, either for equality or for one extracted number.
 */
package pnfg.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pnfg.PnfgTestCase;

/**
 * -metrics and its companions, run as pnfg.Main in a fresh JVM in a temporary working directory,
 * since they write metrics/ there.
 */
public class MetricsTest extends PnfgTestCase
{
    /**
     * JUnit makes a new folder before each test and deletes it afterwards, so metrics/ left by one
     * test cannot satisfy another test's exists checks.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The "Metrics - " lines MetricsAnalyser prints. */
    private static String figures(Run r)
    {
        // The kept lines stay in order, each with its newline, so equal results mean the same
        // figures in the same order; a run that prints none gives the empty string.
        StringBuilder sb = new StringBuilder();
        for (String l : r.err.split("\n")) {
            if (l.startsWith("Metrics - ")) sb.append(l).append("\n");
        }
        return sb.toString();
    }

    @Test
    public void metricsWritesDumpAndHtmlAndFindsTheShortestWin() throws Exception
    {
        File dir = lampDir(tmp);
        Run r = main(dir, "-metrics", "lamp.pnfg");
        // r.err is the failure message, so a nonzero exit shows what the program printed.
        assertEquals(r.err, 0, r.exit);
        assertTrue(new File(dir, "metrics/gametreedump/lamp.gtd").exists());
        assertTrue(new File(dir, "metrics/html/lamp/lamp.html").exists());
        assertTrue(new File(dir, "metrics/html/lamp/lamp-info.html").exists());
        // The example's header: take lamp, light lamp, go down, open chest.
        assertTrue(r.err, r.err.contains("Metrics - Depth of nearest win: 4\n"));
    }

    @Test
    public void loadGameTreeGivesTheSameFiguresWithoutTheSource() throws Exception
    {
        File dir = lampDir(tmp);
        String made = figures(main(dir, "-metrics", "lamp.pnfg"));
        // With the source gone, the second run can only get its figures from the dump written by
        // the first run.
        new File(dir, "lamp.pnfg").delete();
        Run r = main(dir, "-loadGameTree", "lamp.gtd", "-metrics");
        assertEquals(r.err, 0, r.exit);
        // Without this guard, two runs that print no figures would give two empty strings that
        // compare equal.
        assertFalse(made.isEmpty());
        assertEquals(made, figures(r));
    }

    @Test
    public void nohtmlWritesNoHtml() throws Exception
    {
        File dir = lampDir(tmp);
        Run r = main(dir, "-metrics", "-nohtml", "lamp.pnfg");
        assertEquals(r.err, 0, r.exit);
        assertTrue(new File(dir, "metrics/gametreedump/lamp.gtd").exists());
        // The whole html directory must be absent, not merely empty.
        assertFalse(new File(dir, "metrics/html").exists());
    }

    @Test
    public void noEmptyActionsLowersTheEdgeCount() throws Exception
    {
        // "look" only prints, so it changes nothing in every state.
        File dir = lampDir(tmp);
        String all = figures(main(dir, "-metrics", "lamp.pnfg"));
        String some = figures(main(dir, "-metrics", "-noEmptyActions", "lamp.pnfg"));
        // (?s) lets .* cross newlines, so the whole text is replaced by the captured digits;
        // "...Number of edges: 12\n..." gives "12". When there is no match, replaceAll returns the
        // text unchanged and parseInt throws.
        int allEdges = Integer.parseInt(all.replaceAll("(?s).*Number of edges: (\\d+).*", "$1"));
        int someEdges = Integer.parseInt(some.replaceAll("(?s).*Number of edges: (\\d+).*", "$1"));
        // The message holds both sets of figures, so a failure shows the two counts side by side.
        assertTrue(all + some, someEdges < allEdges);
    }
}
