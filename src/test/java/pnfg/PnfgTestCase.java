package pnfg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.rules.TemporaryFolder;

import pnfg.lexer.Lexer;
import pnfg.node.Start;
import pnfg.parser.Parser;
import pnfg.util.GameInfo;

/**
 * Base of the tests: joins the stages as Main.main does, and puts back every static field of
 * Main after each test, since Main keeps its settings for the life of the JVM.
 */
public abstract class PnfgTestCase
{
    private static final Map<Field, Object> DEFAULTS = new LinkedHashMap<Field, Object>();

    static {
        for (Field f : Main.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                try {
                    DEFAULTS.put(f, f.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @After
    public void restoreMainFlags() throws IllegalAccessException
    {
        for (Map.Entry<Field, Object> e : DEFAULTS.entrySet()) {
            e.getKey().set(null, e.getValue());
            if (e.getValue() instanceof Collection) ((Collection) e.getValue()).clear();
            if (e.getValue() instanceof Map) ((Map) e.getValue()).clear();
        }
    }

    /** The text of examples/name.pnfg. */
    protected static String example(String name) throws IOException
    {
        return new String(Files.readAllBytes(new File("examples/" + name + ".pnfg").toPath()),
                          StandardCharsets.UTF_8);
    }

    /** The example's shortest winning command sequence, as its header comment names it. */
    protected static String win() throws IOException
    {
        String game = example("lamp");
        int from = game.indexOf("sequence: ") + "sequence: ".length();
        return game.substring(from, game.indexOf('\n', from));
    }

    /** A new folder in tmp holding a copy of examples/lamp.pnfg, to run the program in. */
    protected static File lampDir(TemporaryFolder tmp) throws IOException
    {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "lamp.pnfg").toPath(), example("lamp").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /** Lexer and Parser over the source, as Main.main runs them. */
    protected static Start parse(String source) throws Exception
    {
        return new Parser(new Lexer(new PushbackReader(new StringReader(source), 1024))).parse();
    }

    /**
     * Parsing, SemanticAnalyser and HIR.build, as Main.main runs them, with Main's flags as the
     * test has set them; the narrative is called "test".
     */
    protected static HIR hir(String source) throws Exception
    {
        Main.inFile = "test.pnfg";
        Main.narrativeName = "test";
        Main.info = new GameInfo();
        SemanticAnalyser sa = new SemanticAnalyser();
        parse(source).apply(sa);
        HIR hir = new HIR(sa);
        hir.build();
        return hir;
    }

    /** What body prints on System.out, or on System.err when err is set. */
    protected static String capture(boolean err, Body body) throws Exception
    {
        PrintStream old = err ? System.err : System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bytes, true, "UTF-8");
        if (err) System.setErr(ps); else System.setOut(ps);
        try {
            body.run();
        } finally {
            if (err) System.setErr(old); else System.setOut(old);
        }
        return bytes.toString("UTF-8");
    }

    protected interface Body
    {
        void run() throws Exception;
    }

    /** The result of one run of the program in a fresh JVM. */
    protected static class Run
    {
        public int exit;
        public String out;
        public String err;
    }

    /**
     * Runs "java pnfg.Main args" in a fresh JVM in directory dir, as a user runs the program, so
     * that its static flags and System.exit stay out of the test JVM.
     */
    protected static Run main(File dir, String... args) throws Exception
    {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        cmd.add("pnfg.Main");
        for (String a : args) cmd.add(a);
        File out = File.createTempFile("pnfg", ".out");
        File err = File.createTempFile("pnfg", ".err");
        Process p = new ProcessBuilder(cmd).directory(dir).redirectOutput(out).redirectError(err).start();
        Run r = new Run();
        r.exit = p.waitFor();
        r.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        r.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
        out.delete();
        err.delete();
        return r;
    }
}
