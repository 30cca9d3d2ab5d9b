/*
 * Command-line entry point that turns a narrative source file into net output and, depending on
 * flags, into several analyses. parse reads the argument array once, left to right, into static
 * flags and records the options used and the narrative name in a GameInfo. main then either
 * reloads a saved game tree dump and reports on it, or lexes, parses and semantically analyses the
 * source, builds an HIR, and runs whichever analyses the flags select before building a Net and
 * printing it. Because every flag is static, parse must run before any stage reads them, and
 * values persist for the whole JVM. Several stages return early, so the order of the checks in
 * main decides which later stages still run.
 */
package pnfg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PushbackReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import pnfg.coa.WinPathAnalyser;
import pnfg.dataflow.Dataflow;
import pnfg.dfa.CfgPrinter;
import pnfg.dfa.app.PNFGPlayer;
import pnfg.dfa.app.adg.IntraAnalysisDriver;
import pnfg.dfa.app.winpath.WinPathFinderDriver;
import pnfg.ir.CFG;
import pnfg.lexer.Lexer;
import pnfg.metrics.GameTreeLoader;
import pnfg.metrics.HtmlPrinter;
import pnfg.metrics.MetricsAnalyser;
import pnfg.node.Start;
import pnfg.parser.Parser;
import pnfg.petri.Net;
import pnfg.petri.Printer;
import pnfg.solver.Solver;
import pnfg.util.DotOutput;
import pnfg.util.FilePrinter;
import pnfg.util.GameInfo;
import pnfg.util.GameTreeDump;


/**
 * All state lives in static fields and every method is static, so an instance carries nothing of
 * its own; callers use compile or main directly.
 */
public class Main
{
    /**
     * Set by parse to each argument that neither starts with "-" nor is consumed as an option
     * value, so the last such argument wins. main opens it as the source, and getShortFileName
     * derives output names from it.
     */
    public static String inFile; // name of file with sourcecode
    /**
     * Has the same length as the argument array. Slot i holds args[i] only when that argument
     * starts with "-"; bare file names and values consumed by options such as "-dfa_solve 8" are
     * skipped or never visited, so their slots stay null.
     */
    public static String[] options;
    /**
     * Derived from inFile at the end of parse, or replaced in main by the name stored in a loaded
     * game tree dump.
     */
    public static String narrativeName;
    /**
     * Set, together with nfgOut and mapOut, by parse: each of -dot, -nfg and -map sets its own
     * flag and clears the other two, so only the last of them given counts.
     */
    static boolean dotOut; // should output in dot format
    static boolean nfgOut; // should output in nfg format
    static boolean mapOut; // should output in map format
    public static boolean pnfgOut = false; // should also output in pnfg format
    public static boolean nfgMutex = true;
    public static boolean nfgTsets = false; // Generate transition sets in nfg output
    public static boolean generateHintAction; // create hint actions
    public static boolean verbose;        // Verbose output
    public static boolean veryverbose;    // Print absolutely everything interesting
    public static boolean timing;         // Print timing info
    public static boolean stats;          // Print solver stats
    public static boolean keep;           // Don't delete temporary files
    public static boolean inheritGlobal = true;
    /**
     * Set only by -O0, which also clears optAnd, optOutputs, optDeadCode, optSequence, optPairs,
     * optRedTrans and optNarrow but leaves optConstants as it was.
     */
    public static boolean noOpt;         // Do not do optimisation
    public static boolean noOutputs = false; // Do not generate output strings
    public static boolean noNotNodes = false; // Do not generate not nodes
    // optimization options
    public static boolean optAnd = true;        // optimise compound and
    public static boolean optOutputs = true;    // collapse sequences of output nodes
    public static boolean optDeadCode = true;   // Remove dead code
    /**
     * Turned on both by -optNarrow, which also prints an error, and by -showNarrow, and turned off
     * by -O0, so the result depends on which of these comes last.
     */
    public static boolean optNarrow = false;   // Narrow nodes
    public static boolean optSequence = true;   // Collapse sequences of context edges
    public static boolean optPairs = true;   // Collapse pairs of edges
    public static boolean optRedTrans = true; // Remove redundant transitions
    public static boolean optConstants = true; // Remove constants
    // Hint options
    public static boolean defaultActions = true; // generate default global actions
    public static boolean defaultLose = false; // set the default action to +game.lose
    // map options
    public static boolean mapEdgeLabels = true;
    public static boolean mapUnlabelledEdges = true;
    /**
     * Raw text of the value following -size, for example "7,10", stored without any checking.
     */
    public static String dotSize = null;
    public static boolean mapUseDirs = false;
    public static boolean mapBidi = false;
    public static boolean showDeadCode = false;
    public static boolean showSequence = false;
    public static boolean showRedTrans = false;
    public static boolean showPairs = false;
    public static boolean functionCommoning = true; // avoid duplication of the generated nodes in function calls
    public static boolean transCommoning = false; // Commoning of context nodes
    public static boolean dataFlowAnalysis = false;
    public static boolean onlyDataFlow = false;
    public static boolean formalDataFlowAnalysis = false;
    public static boolean simplify = false;
    public static boolean simplify_locals = false;
    public static boolean simplify_timers = false;
    public static boolean metrics = false;
    public static boolean nohtml = false; // html outputter
    public static boolean allowThreads = false;

    public static boolean solver = false;
    public static boolean noEmptyActions = false;
    public static boolean noBackWardEdges = false;
    public static boolean gnuPlot = false;
    public static boolean metricsDot = false;
    public static boolean dfa_debug = false;
    public static boolean dfa_debug_ua = false;
    public static boolean dfa_debug_solve = false;
    public static boolean dfa_debug_match = false;
    public static boolean dfa_debug_deadend = false;
    public static boolean dfa_debug_winningset = false;
    public static boolean dfa_debug_text_only = false;
    public static boolean dfa_debug_flow = false;
    public static boolean dfa_debug_search = false;
    public static boolean dfa_debug_search_stats = false;
    //for intra analysis purpose
    public static boolean dfa_adg = false;
    public static boolean dfa_cfg = false;
    /**
     * Solve depth; 0 means no depth was requested. -dfa_solve sets it, with a non-numeric value
     * giving 0, and -dfa_solvep raises 0 to 1. In main, a non-zero value, a non-zero dfa_w_o or
     * dfa_w decides whether a solver runs.
     */
    public static int dfa_solve = 0;
    /**
     * The nfg game file named after -dfa_solvep.
     */
    public static String dfa_solve_p = null;
    /**
     * Label depth for the .dot output of the analysis; a non-numeric -dfa_labels value falls back
     * to 1, and no range check is made here.
     */
    public static int dfa_labels = 1;
    public static boolean dfa_cutmoves = false;
    public static boolean dfa_uremove = false;
    public static boolean dfa_solve_stop = false;
    public static boolean dfa_ignore_bad = false;
    public static boolean dfa_all_match = false;
    public static boolean dfa_solve_pnfg2analysis = false;
    public static boolean dfa_solve_play = false;
    public static boolean dfa_solve_play_emptiable = false;
    public static boolean dfa_solve_play_notbad = false;
    public static boolean dfa_solve_play_sort = false;
    public static boolean dfa_solve_play_rand = false;
    /**
     * Seed for randomised move order. It stays 0 unless -dfa_solve_rand takes it from the current
     * clock or -dfa_solve_rand_value supplies it.
     */
    public static long dfa_solve_play_rand_value = 0l;
    public static boolean dfa_solve_play2 = false;
    public static boolean dfa_solve_play2_nc = false; // don't cache bad data
    public static boolean dfa_solve_play3 = false;
    /**
     * A non-numeric value after -dfa_solveplaye3_cs leaves this default in place and prints a
     * message.
     */
    public static int dfa_solve_play3_cs = 10000; // default max size of the cache of bad moves
    public static boolean dfa_solve_winningset = false;
    public static boolean dfa_solve_accurate_match = false;
    public static boolean dfa_filter_text_only = false;
    public static boolean dfa_uselessActions = false;
    public static String dfa_solve_gen = null;
    /**
     * Held in milliseconds: the default is 60 * 1000 = 60000, which is one minute. -dfa_time takes
     * minutes, so "-dfa_time 2" stores 2 * 1000 * 60 = 120000. A bad value resets it to one
     * minute.
     */
    public static long timeOut = 60 * 1000;
    public static long timeStart;
    public static boolean dfa_w = false;
    public static boolean dfa_w2 = false;
    public static boolean dfa_w12 = false;
    public static boolean dfa_w3 = false;
    /**
     * Depth given with -dfa_w_o. Any non-zero value sends main into the winning-path branch even
     * without -dfa_w.
     */
    public static int dfa_w_o = 0;
    public static boolean dfa_w_dbg = false;
    public static boolean dfa_w_solve = false;
    public static boolean coa_winpath = false;
    public static boolean coa_dbg = false;
    /**
     * Resolution given with -coa_ifprofile; a value that is not a number stores 0 and prints an
     * error.
     */
    public static int coa_ifresolution = 0;
    public static boolean coa_objuse = false;
    public static boolean coa_actions = false;


    public static boolean loadGameTree = false;
    /**
     * File name joined to GameTreeDump.DUMPDIR when main loads a dump.
     */
    public static String loadGameTreeFileName;


  //for nfg->map options
  //data structure to keep track of ignored edges.
    public static LinkedHashSet mapIgnoreEdges = new LinkedHashSet();

    // colour options
    public static LinkedHashMap colourActions = new LinkedHashMap(); // colour of transitions per action
    /**
     * Keeps its trailing slash for building paths inside the directory; METRICSDIRNAME below holds
     * the bare name that main checks and creates.
     */
    public static String METRICSDIR = "metrics/";
    private static String METRICSDIRNAME = "metrics";
    /**
     * traceNode and traceColour are the two values that follow -dottrace, in that order.
     */
    public static String traceNode;
    public static String traceColour;
    public static String showNarrow; // colour for nodes that would be narrowed

    /**
     * parse creates a fresh GameInfo on every call; main replaces it with the one stored in a
     * loaded dump and adds HIR counts to it when compiling.
     */
    public static GameInfo info;
    public static boolean nolabels;      // Don't print node labels
    /**
     * fileOut and fileOutput are set only by compile. When fileOut is true, main builds the net
     * even without -dot, -nfg or -map and writes nfg output to fileOutput. Nothing clears fileOut,
     * so later calls in the same JVM also write to a file.
     */
    static boolean fileOut;
    static String fileOutput;

    public Main(){
    }

    /**
     * Runs a full compilation of one file with no command-line options: the input becomes the only
     * argument, so parse treats it as inFile. Flags already set by an earlier run in this JVM keep
     * their values, because parse only sets flags and never resets them. Errors inside main or
     * parse can still end the JVM through System.exit.
     */
    public static void compile(String fileInput, String _fileOutput){
        String[] args = new String[]{fileInput};
        fileOut = true;
        fileOutput = _fileOutput;
        main(args);
    }

    /**
     * Prints usage text to standard output and returns; each caller chooses the exit status (0
     * after -?, 1 after bad input).
     */
    public static void help() {
        System.out.println("java pnfg.Main [options] file [options]");
        System.out.println("options are: ");
        System.out.println("  -nfg               Generate .nfg output.");
        System.out.println("  -?                 Emit this help and exit.");
        System.out.println("  ---- nfg generation ----");
        System.out.println("  -noDefaultActions  Do not generate default global actions.");
        System.out.println("  -defaultLose       Make the default global action \"+game.lose\".");
        System.out.println("  -noInheritGlobal   Turns off global code commoning.");
        System.out.println("  -noFunctionCommon  Turns off function commoning.");
        System.out.println("  -noOutputs         Discard all output strings in transitions.");
        System.out.println("  -noNotNodes        Generate state/containment/counter tests without using not-nodes.");
        System.out.println("  -tsets             Generate transition sets in nfg output..");
        System.out.println("  -h                 Generate hint actions.");
        System.out.println("  -thread            Temporary option, include threads in CFG processing.");
        System.out.println("  ---- Optimization control (default is optimized) ----");
        System.out.println("  -O0                Do not perform any nfg optimisations.");
        System.out.println("  -noOptAnd          Do not optimise compound-and generation.");
        System.out.println("  -noOptDeadCode     Do not remove dead code.");
        System.out.println("  -noOptOutputs      Do not collapse sequences of output transitions.");
        System.out.println("  -noOptPairs        Do not collapse sequences of transitions.");
        System.out.println("  -noOptRedTrans     Do not delete redundant transitions.");
        System.out.println("  -noOptSequences    Do not collapse sequences of context transitions.");
        System.out.println("  -noOptConstants    Do not do constant elimination.");
        System.out.println("  ---- Formal DFA solver ----");
        System.out.println("  -dfa               Formal verification using Data Flow Analysis.");
        System.out.println("  -dfa_solve n       Generate solutions up to depth n.");
        System.out.println("  -dfa_solvep fn     Use internal calls to nfg interpreter assuming game fn.");
        System.out.println("  -dfa_solveplay     Use faster using internal calls.  Requires dfa_solvep.");
        System.out.println("  -dfa_solveplaye    Same as solveplay but consider null moves failures.");
        System.out.println("  -dfa_solveplaye2   Same as solveplaye but also disallow cycles.");
        System.out.println("  -dfa_solveplaye3   Faster solver.");
        System.out.println("  -dfa_solve_stop    Terminate once a winning solution is found.");
        System.out.println("  -dfa_time m        Limit dfa search time to m minutes (0 for unlimited).");
        System.out.println("  -simplify          Simplify CFG for dataflow analysis.");
        System.out.println("  -simplify_locals   Simplify locals in above.");
        System.out.println("  -simplify_timers   Simplify timers in above.");
        System.out.println("  -dfa_solveplaye_nb         Not bad elimination for solveplaye.");
        System.out.println("  -dfa_solveplaye_st         Sort moves in solveplaye[2] alphabetically by action name.");
        System.out.println("  -dfa_solveplaye2_nc        Don't cache of bad entries in solveplaye2.");
        System.out.println("  -dfa_solveplaye3_cs n      Set max size of bad cache in solveplaye3.");
        System.out.println("  -dfa_solve_rand            Randomize moves in solveplaye2.");
        System.out.println("  -dfa_solve_rand_value n    Randomize moves in solveplaye2 based on a given seed.");
        System.out.println("  -dfa_nobad                 Don't prune nfg Player searches.");
        System.out.println("  -dfa_allmatch              Don't use pre/post-condition matching.");
        System.out.println("  -dfa_ua                    Ignore useless actions. Implies -dfa.");
        System.out.println("  -dfa_solve_winningset      Use winningset when solving the game. Requires -dfa_ua.");
        System.out.println("  -dfa_solve_accurate_match  Use a more accurate match when solving the game.");
        System.out.println("  -dfa_filter_text_only      Filter out text-only actions. Requires -dfa_solveplaye2 or -dfa_solveplaye3.");
        System.out.println("  -dfa_solve_pnfg2analysis   Solve the game by analyzing pnfg only.");
        System.out.println("  -dfa_cutmoves      Check action reachability in analysis.");
        System.out.println("  -dfa_uremove       Remove unchanged items from output in dfa.");
        System.out.println("  -dfa_w             Search for winning paths (presumes -dfa).");
        System.out.println("  -dfa_w2            Search for winning paths using winningset2.");
        System.out.println("  -dfa_w12           Use both winning set calculations (for comparison purposes).");
        System.out.println("  -dfa_w3            Search for winning paths using winningset3.");
        System.out.println("  -dfa_w_o n         Search for winning paths within depth of n, without playing the solution (presumes -dfa).");
        System.out.println("  -dfa_w_solve       Combined dfa_w and solving.");
        System.out.println("  ---- Debugging info ----");
        System.out.println("  -t                 Show timing info.");
        System.out.println("  -stats             Show stats on solver performance.");
        System.out.println("  -v                 Verbose output.");
        System.out.println("  -vv                Very verbose output.");
        System.out.println("  -keep              Do not delete temporary files used in preprocessing.");
        System.out.println("  -dfa_dbg           Print debug information in dfa.");
        System.out.println("  -dfa_dbg_ua        Print actions and states found useless by -dfa_ua.");
        System.out.println("  -dfa_dbg_m         Debug matching data in dfa.");
        System.out.println("  -dfa_dbg_s         Debug solve data in dfa_solve.");
        System.out.println("  -dfa_dbg_d         Debug dead ends in solve data.");
        System.out.println("  -dfa_dbg_w         Show winning set in dfa_solve_winningset.");
        System.out.println("  -dfa_dbg_flow      Show flow analysis progress.");
        System.out.println("  -dfa_dbg_search    Show searching progress (playe3).");
        System.out.println("  -dfa_dbg_search_stats    Show searching progress (playe3) but just show summary stats.");
        System.out.println("  -dfa_dbg_to        Debug text-only filter.");
        System.out.println("  -dfa_adg           Save intra analysis result and action dependency graph into files");
        System.out.println("  -dfa_cfg           build the control flow graph and save it into a .dot file with the same name of the narrative");
        System.out.println("  -dfa_labels x      Set dfa (.dot) label depth to x (1-3).");
        System.out.println("  -dfa_w_dbg         Show found winning paths in dfa_w.");
        System.out.println("  -dfa_solve_gen dir Save solution as ../nfg/`basename $file.sol`. Requires -dfa");
        System.out.println("  -oldOptions        Show help for older, little-used options.");

        System.out.println(" One of -dot or -nfg must be specified along with a filename.");
        System.out.println(" Output is to stdout.");
        System.out.println(" Order of args is unimportant unless conflicting options are used.");
        System.out.println("examples:");
        System.out.println(" java pnfg.Main -nfg mygame.pnfg > mygame.nfg");
        System.out.println(" java -cp .:../nfg pnfg.Main -dfa -dfa_ua -dfa_time 2 -dfa_solvep ../nfg/examples/cod.nfg -dfa_solve 8 -dfa_solveplaye2 examples/cod.pnfg");
        System.out.println(" java -cp .:../nfg pnfg.Main -dfa -dfa_ua -dfa_time 2 -dfa_solvep ../nfg/examples/cod.nfg -dfa_solve 8 -dfa_solveplaye2 -dfa_solve_rand_value 17 -dfa_solve_stop -dfa_solve_winningset examples/cod.pnfg");

    }

    /**
     * Prints the older options in the same way as help; -oldOptions prints this and exits with
     * status 0.
     */
    public static void oldHelp() {

        System.out.println("old, mostly obsolete options are: ");
        System.out.println("  -dot | -map Generate a .dot file of the CFG or the room map.");
        System.out.println("  ---- dot mode ----");
        System.out.println("  -dotl              Do not generate node labels.");
        System.out.println("  -dotactColour n c  Specify colour of transitions in action n to be c.");
        System.out.println("  -dottrace n c      Specify colour of all steps that reach node n.");
        System.out.println("  -noBackWardEdges   Ignores backward edges when outputing .dot file.");
        System.out.println("  -size x,y          Insert the given size option to the .dot file.");
        System.out.println("  -showDeadCode      Do not remove dead code,");
        System.out.println("                     but show them in the .dot file.");
        System.out.println("  -showPairs         Do not collapse sequences of transitions,");
        System.out.println("                     but show them in the .dot file.");
        System.out.println("  -showRedTrans      Do not delete redundant transitions,");
        System.out.println("                     but show them in the .dot file.");
        System.out.println("  -showNarrow c      Show nodes that would be narrowed in colour c,");
        System.out.println("                     in the .dot file.");
        System.out.println("  -showSequences     Do not collapse sequences of context transitions,");
        System.out.println("                     but show them in the .dot file.");
        System.out.println("  ---- map mode ----");
        System.out.println("  -noMapEdge x       Ignore edges labelled x.");
        System.out.println("                     (use option multiple times for multiple edges).");
        System.out.println("  -noMapEdgeLabels   Do not generate edge labels.");
        System.out.println("  -noMapUnlabelled   Do not generate edges that do not have labels.");
        System.out.println("  -mapUseDirs        Try to preserve relative direction.");
        System.out.println("  -mapBidi           Generate map with bidirectional edges.");
        System.out.println("  ---- Old heuristic solver and metrics ----");
        System.out.println("  -solver            Run Dana's home-made solver.");
        System.out.println("  -df                Run DataFlow Analysis.");
        System.out.println("  -dfo               Only Run DataFlow Analysis.");
        System.out.println("  -metrics           Show some metrics.");
        System.out.println("  -nohtml            Ignore html output for metrics.");
        System.out.println("  -gnuPlot           Outputs convexity metrics graph in GnuPlot format.");
        System.out.println("  -metricsDot        Outputs dot representation of game paths.");
        System.out.println("  -loadGameTree f    Loads Gametree from file f (Assumes it is in /dump/).");
        System.out.println("  -noEmptyActions    Ignores empty actions when computing metrics.");
        System.out.println("  ---- Partial solver? ----");
        System.out.println("  -coa_winpath       Perform analyses on winning paths through the game (uses dfa techniques).");
        System.out.println("  -coa_dbg           Print debug messages during \"coa\" analysis.");
        System.out.println("  -coa_ifprofile n   Print out the narrative's if-profile, with the given resolution.");
        System.out.println("  -coa_objuse        Print out information on the narrative's object usage.");


    }

    /**
     * Walks the arguments once, left to right, testing each one against a chain of exact string
     * matches. An option that takes a value advances i, so its value is never tested as an option
     * itself. Several value options check that i < args.length - 1 first; when the value is
     * missing, for example "-dfa_solve" as the last argument, that check fails, no later match
     * applies, and the catch-all branch reports "unrecognized option" and exits with status 1.
     */
    private static void parse(String[] args) {
        // With no arguments at all, usage is printed and the JVM exits with status 1 before any
        // flag is touched.
        if(args.length==0){
            help();
            System.exit(1);
        }
        // Filled during the same loop; parse turns it into the "Options used" property once all
        // arguments have been read.
        options = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                options[i] = args[i];
            }
            if ("-dot".equals(args[i])) {
                dotOut = true;
                mapOut = false;
                nfgOut = false;
            }
            else if ("-nfg".equals(args[i])) {
                nfgOut = true;
                dotOut = false;
                mapOut = false;
            }
            else if ("-map".equals(args[i])) {
                mapOut = true;
                dotOut = false;
                nfgOut = false;
            }
            else if ("-pnfg".equals(args[i])) {
                pnfgOut = true; // output in pnfg as well
            }
            else if ("-dotl".equals(args[i])) {
                nolabels = true;
            }
            else if ("-dotactColour".equals(args[i])) {
                // Consumes two values: "-dotactColour take red" maps "take" to "red" in
                // colourActions and leaves i on "red", so the loop's own increment moves on to the
                // next option.
                i++;
                colourActions.put(args[i], args[i + 1]);
                i++;
            }
            else if ("-dottrace".equals(args[i])) {
                i++;
                traceNode = args[i];
                i++;
                traceColour = args[i];
            }
            else if ("-solver".equals(args[i])) {
                solver = true;
            }
            else if ("-metrics".equals(args[i])) {
                metrics = true;
            }
            else if ("-nohtml".equals(args[i])) {
                nohtml = true;
            }
            else if ("-gnuPlot".equals(args[i])) {
                gnuPlot = true;
            }
            else if ("-metricsDot".equals(args[i])) {
                metricsDot = true;
            }
            else if ("-loadGameTree".equals(args[i])) {
                // Setting this makes inFile optional: parse does not require a source file, and
                // main reads the dump instead of compiling.
                loadGameTree = true;
                i ++;
                loadGameTreeFileName = args[i];
            }
            else if ("-noEmptyActions".equals(args[i])) {
                noEmptyActions = true;
            }
            else if ("-noBackWardEdges".equals(args[i])) {
                noBackWardEdges = true;
            }
            else if ("-df".equals(args[i])) {
                dataFlowAnalysis = true;
            }
            else if ("-dfo".equals(args[i])) {
                dataFlowAnalysis = true;
                onlyDataFlow = true;
            }
            else if ("-dfa".equals(args[i])) { //for intra analysis
                formalDataFlowAnalysis = true;
            }
            else if ("-dfa_w".equals(args[i])) {
                // -dfa_w, -dfa_w2, -dfa_w12, -dfa_w3, -dfa_ua, -dfa_cfg, -dfa_cutmoves,
                // -dfa_solvep, -dfa_solve and -dfa_labels all switch on formalDataFlowAnalysis
                // themselves; the debug, solveplay and winningset flags do not, and take effect
                // only alongside one of those.
                dfa_w = true;
                formalDataFlowAnalysis = true;
            }
            else if ("-dfa_w2".equals(args[i])) {
                dfa_w2 = true;
                formalDataFlowAnalysis = true;
            }
            else if ("-dfa_w12".equals(args[i])) {
                dfa_w12 = true;
                formalDataFlowAnalysis = true;
            }
            else if ("-dfa_w3".equals(args[i])) {
                dfa_w3 = true;
                formalDataFlowAnalysis = true;
            }
            else if ("-dfa_w_o".equals(args[i])&& i<args.length-1) {
                i++;
                dfa_w_o = Integer.parseInt(args[i]);
                formalDataFlowAnalysis = true;
            } else if ("-dfa_w_solve".equals(args[i])) {
                // Also sets dfa_w, so main takes the winning-path branch and then passes the found
                // paths to the solver.
                dfa_w_solve = true;
                dfa_w = true;
                formalDataFlowAnalysis = true;
            } else if ("-dfa_w_dbg".equals(args[i]) ||
                       "-dfa_w_debug".equals(args[i])) {
                dfa_w_dbg = true;
            }
            else if ("-thread".equals(args[i])) {
                allowThreads = true;
            } else if ("-dfa_ua".equals(args[i])) {
                dfa_uselessActions = true;
                formalDataFlowAnalysis = true;
            }
            else if ("-dfa_dbg".equals(args[i]) ||
                     "-dfa_debug".equals(args[i])) {
                dfa_debug = true;
            }
            else if ("-dfa_uremove".equals(args[i])) {
                dfa_uremove = true;
            }
            else if ("-dfa_nobad".equals(args[i])) {
                dfa_ignore_bad = true;
            }
            else if ("-dfa_allmatch".equals(args[i])) {
                dfa_all_match = true;
            }
            else if ("-dfa_dbg_s".equals(args[i])) {
                dfa_debug_solve = true;
            }
            else if ("-dfa_dbg_flow".equals(args[i])) {
                dfa_debug_flow = true;
            }
            else if ("-dfa_dbg_search".equals(args[i])) {
                dfa_debug_search = true;
            }
            else if ("-dfa_dbg_search_stats".equals(args[i])) {
                dfa_debug_search_stats = true;
            }
            else if ("-dfa_dbg_ua".equals(args[i])) {
                dfa_debug_ua = true;
            }
            else if ("-dfa_dbg_d".equals(args[i])) {
                dfa_debug_deadend = true;
            }
            else if ("-dfa_dbg_m".equals(args[i])) {
                dfa_debug_match = true;
            }
            else if ("-dfa_dbg_w".equals(args[i])) {
                dfa_debug_winningset = true;
            }
             else if ("-dfa_dbg_to".equals(args[i])) {
                dfa_debug_text_only = true;
            }
            else if ("-dfa_adg".equals(args[i])) { //for intra analysis
                dfa_adg = true;
            }
            else if ("-dfa_solve_pnfg2analysis".equals(args[i])) {
                dfa_solve_pnfg2analysis = true;
            }
            else if ("-dfa_cfg".equals(args[i])) { //for intra analysis
                dfa_cfg = true;
                formalDataFlowAnalysis = true;
            }
            else if ("-simplify".equals(args[i])) {
                simplify = true;
            }
            else if ("-simplify_locals".equals(args[i])) {
                simplify_locals = true;
            }
            else if ("-simplify_timers".equals(args[i])) {
                simplify_timers = true;
            }
            else if ("-dfa_solve_accurate_match".equals(args[i])) {
                dfa_solve_accurate_match = true;
            }

            else if ("-dfa_filter_text_only".equals(args[i])) {
                dfa_filter_text_only = true;
            }
            else if ("-dfa_cutmoves".equals(args[i])) {
                dfa_cutmoves = true;
                formalDataFlowAnalysis = true;
            }
            else if ("-dfa_solvep".equals(args[i])&& i<args.length-1) {
                i++;
                dfa_solve_p = args[i];
                if (dfa_solve == 0) dfa_solve = 1; // Minimal search depth
                formalDataFlowAnalysis = true;
            }
            else if ("-dfa_solveplay".equals(args[i])) {
                dfa_solve_play = true;
            }
            else if ("-dfa_solveplaye2".equals(args[i])) {
                dfa_solve_play = false;
                dfa_solve_play2 = true;
                dfa_solve_play3 = false;
                dfa_solve_play_emptiable = true;
            }
            else if ("-dfa_solveplaye3".equals(args[i])) {
                dfa_solve_play = false;
                dfa_solve_play2 = false;
                dfa_solve_play3 = true;
            }
            else if ("-dfa_solveplaye2_nc".equals(args[i])) {
                dfa_solve_play2_nc = true;
            }
            else if ("-dfa_solveplaye".equals(args[i])) {
                dfa_solve_play = true;
                dfa_solve_play_emptiable = true;
            }
            else if ("-dfa_solveplaye_nb".equals(args[i])) {
                dfa_solve_play_notbad = true;
            }
            else if ("-dfa_solveplaye_st".equals(args[i])) {
                dfa_solve_play_sort = true;
            }
            else if ("-dfa_solve_rand".equals(args[i])) {
                // Only the first randomising option fixes the seed: a repeated -dfa_solve_rand, or
                // one given after -dfa_solve_rand_value, finds the flag already set and keeps the
                // existing seed.
                if (!dfa_solve_play_rand) {
                    dfa_solve_play_rand = true;
                    dfa_solve_play_rand_value = System.currentTimeMillis();
                    System.out.println("Setting seed to: " + dfa_solve_play_rand_value);
                }
            }
            else if ("-dfa_solve_rand_value".equals(args[i]) && i < args.length - 1) {
                // A non-numeric seed is replaced by 0 with a message. When randomising was already
                // on, the new value overrides the earlier seed and "Resetting" is printed;
                // otherwise this option switches randomising on itself.
                i++;
                try {
                    dfa_solve_play_rand_value = Long.parseLong(args[i]);
                } catch (NumberFormatException e) {
                    System.out.println("NFE in " + args[i] + ", using 0 instead.");
                    dfa_solve_play_rand_value = 0;
                }
                if (dfa_solve_play_rand)
                    System.out.println("Resetting seed to: " + dfa_solve_play_rand_value);
                else
                    dfa_solve_play_rand = true;
            }
            else if ("-dfa_solve".equals(args[i])&& i<args.length-1) {
                i++;
                try {
                    // A non-numeric depth stores 0, which main treats as "no depth requested", but
                    // formal analysis is still switched on.
                    dfa_solve = Integer.parseInt(args[i]);
                } catch (NumberFormatException e) {
                    dfa_solve = 0;
                }
                formalDataFlowAnalysis = true;
            }
            else if ("-dfa_solveplaye3_cs".equals(args[i])&& i<args.length-1) {
                i++;
                try {
                    dfa_solve_play3_cs = Integer.parseInt(args[i]);
                } catch (NumberFormatException e) {
                    System.out.println("NFE in " + args[i] + ", using " + dfa_solve_play3_cs + " instead.");
                }
            }
            else if ("-dfa_solve_stop".equals(args[i])) {
                dfa_solve_stop = true;
            }
            else if ("-dfa_solve_gen".equals(args[i])&& i<args.length-1) { // Generate gamefiles
                i++;
                // Naming a directory for generated solutions also sets dfa_solve_stop, so the
                // search ends at the first winning solution.
                dfa_solve_gen = args[i];
                dfa_solve_stop = true;
            }
            else if ("-dfa_solve_winningset".equals(args[i])) {
                dfa_solve_winningset = true;
            }
            else if ("-dfa_labels".equals(args[i])&& i<args.length-1) {
                i++;
                try {
                    dfa_labels = Integer.parseInt(args[i]);
                } catch (NumberFormatException e) {
                    dfa_labels = 1;
                }
                formalDataFlowAnalysis = true;
            }
            else if ("-dfa_time".equals(args[i])&& i<args.length-1) {
                i++;
                try {
                    // The value is in minutes and is converted to milliseconds, for example 3
                    // becomes 180000; a bad value resets the limit to one minute and reports the
                    // text that failed.
                    timeOut = Long.parseLong(args[i]) * 1000 * 60;
                } catch (NumberFormatException e) {
                    timeOut = 1000 * 60;
                    System.out.println("Error in timeout specification: \"" + args[i] + "\"");
                }
            }
            else if ("-coa_winpath".equals(args[i])) {
                coa_winpath = true;
            }
            else if ("-coa_dbg".equals(args[i])) {
                coa_dbg = true;
            }
            else if ("-coa_ifprofile".equals(args[i])) {
                // i is advanced inside the try, so the catch can print the bad text from args[i].
                // This option sets only the resolution and does not turn on coa_winpath.
                try {
                    i++;
                    coa_ifresolution = Integer.parseInt(args[i]);
                } catch (NumberFormatException nfe) {
                    coa_ifresolution = 0;
                    System.out.println("ERROR: Bad if-profile resolution: \"" + args[i] + "\"");
                }
            }
            else if ("-coa_objuse".equals(args[i])) {
                coa_objuse = true;
            }
            else if ("-coa_actions".equals(args[i])) {
                coa_actions = true;
            }
            else if ("-noInheritGlobal".equals(args[i])) {
                inheritGlobal = false;
            }
            else if ("-noFunctionCommon".equals(args[i])) {
                functionCommoning = false;
            }
            else if ("-noOptAnd".equals(args[i])) {
                optAnd = false;
            }
            else if ("-noOptDeadCode".equals(args[i])) {
                optDeadCode = false;
            }
            else if ("-noOptSequences".equals(args[i])) {
                optSequence = false;
            }
            else if ("-noOptPairs".equals(args[i])) {
                optPairs = false;
            }
            else if ("-noOptRedTrans".equals(args[i])) {
                optRedTrans = false;
            }
            else if ("-optNarrow".equals(args[i])) {
                // The message is printed, but the flag is still set.
                System.out.println("ERROR: optNarrow doesn't work yet.");
                optNarrow = true;
            }
            else if ("-noOptConstants".equals(args[i])) {
                optConstants = false;
            }
            else if ("-noDefaultActions".equals(args[i])) {
                defaultActions = false;
            }
            else if ("-defaultLose".equals(args[i])) {
                defaultLose = true;
            }
            else if ("-noOptOutputs".equals(args[i])) {
                optOutputs = false;
            }
            else if ("-transCommoning".equals(args[i])) {
                transCommoning = true;
            }
            else if ("-noOutputs".equals(args[i])) {
                noOutputs = true;
            }
            else if ("-noNotNodes".equals(args[i])) {
                noNotNodes = true;
            }
            else if ("-showDeadCode".equals(args[i])) {
               showDeadCode = true;
            }
            else if ("-showNarrow".equals(args[i])) {
                // Takes a colour value and also turns narrowing on, so a later -O0 clears
                // optNarrow again while showNarrow keeps the colour.
                i++;
                optNarrow = true;
                showNarrow = args[i];
            }
            else if ("-showSequences".equals(args[i])) {
               showSequence = true;
            }
            else if ("-showRedTrans".equals(args[i])) {
               showRedTrans = true;
            }
            else if ("-showPairs".equals(args[i])) {
               showPairs = true;
            }
            else if ("-noMapEdge".equals(args[i])) {
               // May be repeated; each value is added to a LinkedHashSet, so edges keep their
               // first-seen order and a repeated label is stored once.
               i++;
               mapIgnoreEdges.add(args[i]);
            }
            else if ("-noMapEdgeLabels".equals(args[i])) {
               mapEdgeLabels = false;
            }
            else if ("-noMapUnlabelled".equals(args[i])) {
               mapUnlabelledEdges = false;
            }
            else if ("-mapUseDirs".equals(args[i])) {
               mapUseDirs = true;
            }
            else if ("-mapBidi".equals(args[i])) {
               mapBidi = true;
            }
            else if ("-size".equals(args[i])) {
                i++;
                dotSize = args[i];
            }
            else if ("-m".equals(args[i])) {
                nfgMutex = true;
            }
            else if ("-tsets".equals(args[i])) {
                nfgTsets = true;
            }
            else if ("-t".equals(args[i])) {
                timing = true;
            }
            else if ("-stats".equals(args[i])) {
                stats = true;
            }
            else if ("-keep".equals(args[i])) {
                keep = true;
            }
            else if ("-O0".equals(args[i])) {
                // Switches off every listed optimisation at once; individual -noOpt options given
                // before or after have no further effect, but optConstants stays as it was unless
                // -noOptConstants is also given.
                noOpt = true;
                optAnd = false;
                optOutputs = false;
                optDeadCode = false;
                optSequence = false;
                optPairs = false;
                optRedTrans = false;
                optNarrow = false;
            }
            else if ("-h".equals(args[i])) {
                generateHintAction = true;
            }
            else if ("-v".equals(args[i])) {
                verbose = true;
            }
            else if ("-vv".equals(args[i])) {
                // -vv implies -v, so code that checks only verbose also prints under -vv.
                verbose = true;
                veryverbose = true;
            }
            else if ("-?".equals(args[i])) {
                // Help requested explicitly exits with status 0, even if other options come later
                // in the argument list.
                help();
                System.exit(0);
            }
            else if ("-oldOptions".equals(args[i])) {
                oldHelp();
                System.exit(0);
            }
            else if (args[i].startsWith("-")) {
                // Reached by any unknown argument starting with "-", and also by a known value
                // option whose value is missing; either way the program exits with status 1.
                System.out.println("ERROR: unrecognized option: \"" + args[i] + "\"");
                help();
                System.exit(1);
            }
            else {
                // Each bare argument overwrites inFile, so "a.pnfg b.pnfg" compiles only b.pnfg.
                inFile = args[i];
            }
        }

        // Created only after the loop, so options that call System.exit never reach it.
        info = new GameInfo();

        // "Options used" lists the recorded options, skipping the null entries where the
        // arguments not starting with "-" sit. For "-nfg game.pnfg -v" it lists "-nfg, -v".
        String optionsUsed = "";
        if(options.length>0){
            for(int i = 0; i < options.length;i++){
                if(options[i]!=null) optionsUsed += (optionsUsed.isEmpty() ? "" : ", ")+options[i];
            }
        }else{
            optionsUsed = "";
        }
        info.addProperty("Options used", optionsUsed);
        // A run needs either a source file or -loadGameTree; without both it prints help and exits
        // with status 1. When a dump is loaded, the narrative name is left for main to take from
        // the dump.
        if (inFile == null && ! loadGameTree) {
            help();
            System.exit(1);
        }
        else if (! loadGameTree){
            // Drops everything up to and including the last '/', then everything from the first
            // '.' after it. "examples/cod.pnfg" and "a/b/cod.pnfg" give "cod"; a name with no '.'
            // is kept whole.
            narrativeName = inFile.substring(inFile.lastIndexOf('/') + 1);
            // The test is "> 0", not ">= 0", so a name whose only dot is its first character, such
            // as ".pnfg", is kept whole rather than cut to an empty string.
            if (narrativeName.indexOf('.') > 0)
                narrativeName = narrativeName.substring(0, narrativeName.indexOf('.'));
            info.addProperty("Narrative Name", narrativeName);
        }
    }

    /**
     * Runs the stages in a fixed order: parse the options, then either load a dump and report, or
     * read, analyse and build the HIR, then optional dataflow, formal DFA, heuristic solver,
     * metrics and winning-path analyses, and finally net building and printing. The solver and
     * metrics stages and -dfo return early, so output is produced only when none of them ran.
     */
    public static void main(String[] args) {
        // Runs outside the try, so argument errors end the JVM through System.exit inside parse
        // rather than through the catch below.
        parse(args);
        try {

            // overallStart stays fixed for the total time printed after net.build(); start is
            // reset before each timed stage.
            long overallStart = System.currentTimeMillis();
            long start = overallStart;

            // Skips compiling entirely: the dump supplies the GameInfo, the narrative name and the
            // game tree nodes, which are then passed to the HTML printer unless -nohtml was given
            // and to the metrics analyser when -metrics was given.
            if (loadGameTree){
                //Load and process
                GameTreeDump gd;
                try{
                    gd = GameTreeDump.load(GameTreeDump.DUMPDIR+loadGameTreeFileName);
                }catch(FileNotFoundException e){
                    // A missing dump is reported on standard error and main returns normally
                    // instead of exiting with an error status.
                    System.err.println(GameTreeDump.DUMPDIR+loadGameTreeFileName +" does not exist. Aborting");
                    return;
                }
                info = gd.info;
                narrativeName = gd.narrativeName;
                if(verbose)System.err.println("Successfully loaded "+narrativeName+" ("+gd.date+" version)");
                if(!nohtml){
                    //Html Printer
                    new HtmlPrinter().printToHtml(gd.nodes);
                }
                if(metrics){
                    //Metrics Analyser
                    new MetricsAnalyser(gd.nodes).evaluateMetrics();
                }
                //Done..
                return;
            }

            // The PushbackReader is given a 1024-character pushback buffer, so up to that many
            // characters read from the source can be unread again.
            PushbackReader in = new PushbackReader(new BufferedReader(new FileReader(inFile)), 1024);
            Lexer lexer =
                new Lexer(in);
            Start ast       = new Parser(lexer).parse();
            in.close();
            // Covers both lexing and parsing, since the parser drives the lexer while it reads.
            long readTime   = System.currentTimeMillis() - start;
            if (timing) System.err.println("Reading: " + readTime + "ms");

            start = System.currentTimeMillis();
            // Walks the whole syntax tree; the analyser's results are then handed to the HIR
            // constructor, so this must finish before the HIR is built.
            SemanticAnalyser sp = new SemanticAnalyser();
            ast.apply(sp);
            long semTime    = System.currentTimeMillis() - start;
            if (timing) System.err.println("Semantic Analysis: " + semTime + "ms");

            // start is not reset again until the output stage, so "Code preparation" below covers
            // HIR building, all analyses that ran, and the Net constructor, but not net.build().
            start       = System.currentTimeMillis();
            HIR hir     = new HIR(sp);
            hir.build();
            if (stats) {
                hir.printStats();
            }
            // Counts are stored as strings in info, which is also what a metrics dump saves.
            info.addProperty("Number of Objects (Total)", ""+hir.things.length);
            info.addProperty("Number of Rooms (Total)", ""+hir.rooms.length);
            info.addProperty("Number of Threads", ""+hir.threads.size());
            info.addProperty("Number of Timers", ""+hir.timers.size());
            info.addProperty("Number of Functions", ""+hir.functions.size());
            info.addProperty("Number of Global Actions", ""+hir.actions.length);


            // -df runs dataflow analysis and then carries on with the later stages; with -dfo,
            // main returns here and produces no further output.
            if (dataFlowAnalysis) {
                System.err.println("DataFlow Analysis Begins");
                Dataflow df = new Dataflow();
                df.analyse(hir);
                df.conflictSetsPairs();
                if (onlyDataFlow) {
                    return;
                }
            }

            // Formal analysis is skipped whenever -coa_winpath is given, even if -dfa options
            // asked for it; the winning-path analysis further down runs instead.
            if (formalDataFlowAnalysis && !coa_winpath) {
                //prepare the driver for intra analysis
                String fileNameShort = getShortFileName() ;
                if (dfa_debug) System.out.println("Formal Verification using DFA");
                // Collects every CFG of the HIR's graph into one dot document and writes it to the
                // short file name plus ".dot", for example "cod.dot" for "examples/cod.pnfg".
                if (dfa_cfg) {
                    DotOutput dot = new DotOutput(false);
                    for (CFG cfg : hir.getGraph().cfg) {
                        new CfgPrinter(hir, cfg, dot);
                    }
                    dot.done();
                    FilePrinter fp = new FilePrinter(fileNameShort + ".dot");
                    fp.p(dot);
                    fp.done();
                }
                IntraAnalysisDriver driver = null;
                // The intra-analysis driver gets a File named after the source only under
                // -dfa_adg, which the help text ties to saving the analysis results and dependency
                // graph; otherwise it gets null.
                if(dfa_adg) {
                    driver = new IntraAnalysisDriver(new File(fileNameShort), hir);
                } else {
                    driver = new IntraAnalysisDriver(null, hir);
                }

                // Taken when no solve depth, no -dfa_w_o depth and no -dfa_w search were
                // requested; the else branch below handles every case that asks for solving or for
                // winning paths.
                if (dfa_solve ==0 && dfa_w_o==0 && !dfa_w) {
                    if (dfa_w_o!=0) {
                        if (dfa_w_dbg) System.err.println("Searching for winpaths...");
                        new WinPathFinderDriver(new File(fileNameShort),
                                                hir,
                                                driver.backwardMatchedPair,
                                                driver.resultMap);
                    }
                }
                else {
                    if (dfa_w || dfa_w_o != 0) {
                      if (dfa_w_dbg)
                        System.err.println("Searching for winpaths...");

                      // Without -dfa_solve_pnfg2analysis, winning-path mode falls back to the
                      // driver's plain solver. With it, winning paths are found from the driver's
                      // matched pairs and result map, and the dot output goes to the short name
                      // plus "_path.dot".
                      if (!dfa_solve_pnfg2analysis) {
                        driver.runSolver();
                      }
                      else {
                        WinPathFinderDriver winPathDriver = new WinPathFinderDriver(new File(fileNameShort +
                                "_path.dot"), hir,
                                driver.backwardMatchedPair,
                                driver.resultMap);
                        System.err.println("==========Start Playing game==========");
                        HashSet paths = winPathDriver.getWinPaths();
                        // getWinPaths returns null when it finds no path; then nothing is played.
                        Iterator it = (paths == null ? new HashSet() : paths).iterator();
                        while (it.hasNext()) {
                          // Each found path is cast to LinkedList and given to a new PNFGPlayer
                          // along with the HIR; the player object is not kept.
                          PNFGPlayer player = new PNFGPlayer(hir, (LinkedList) it.next());
                        }
                        System.err.println("==========Stop Playing game==========");
                        if (dfa_w_dbg && paths != null) {
                          winPathDriver.printLikelyWins(paths);
                        }
                        // Receives the same set of paths that was just played, which may be null
                        // when no path was found.
                        if (dfa_w_solve) {
                          driver.runSolver(paths);
                        }
                      }
                    } else {
                      // Reached when a solve depth is set but neither -dfa_w nor -dfa_w_o was
                      // given.
                      driver.runSolver();
                    }
                }
            }

            // The heuristic solver ends the run: main returns after printing its time, so metrics
            // and net output never follow it.
            if (solver) {
                start = System.currentTimeMillis();
                new Solver().findWinState(hir);
                long solveTime = System.currentTimeMillis() - start;
                System.err.println("Solver took " + solveTime + "ms");
                return;
            }

            // Builds read/write sets with a fresh dataflow pass, creates the metrics directory in
            // the working directory if it is missing, loads the game tree, saves it as a dump,
            // then produces HTML and metrics and returns. Because of that return, no net is built
            // in the same run.
            if (metrics){
                System.err.println("Augmenting HighLevel Intermediate Representation");
                System.err.println("    Building read/write sets on actions");
                Dataflow df = new Dataflow();
                df.analyse(hir);

                if(!new File(METRICSDIRNAME).exists()){
                    new File(METRICSDIRNAME).mkdir();
                }
                GameTreeLoader loader = new GameTreeLoader();
                loader.loadGameTree(df.hir);

                System.err.println("Created "+loader.id+" nodes");
                info.addProperty("MetricsGraph - Number of nodes",""+(loader.id-1));

                //Serialize Data
                GameTreeDump gt = new GameTreeDump(loader.nodes,info);
                // If saving the dump throws, the stack trace is printed and main returns before
                // any HTML or metrics are produced.
                try{
                    gt.save();
                }catch(Exception e){
                    e.printStackTrace();
                    return;
                }
                //Html Printer
                if(!nohtml){
                    new HtmlPrinter().printToHtml(loader.nodes);
                }
                //Metrics Analyser
                new MetricsAnalyser(loader.nodes).evaluateMetrics();
                return;
            }

            // Winning Path Analyses (Narrative Optimisation work) //
            if(coa_winpath) {
              // Unlike the solver and metrics stages, this one does not return, so net output can
              // still follow in the same run.
              WinPathAnalyser wpa = WinPathAnalyser.instance();
              wpa.performAnalyses(hir);
            }

            // The net is built only when an output mode was chosen or compile asked for a file;
            // otherwise the run ends after the analyses.
            if (dotOut || nfgOut || mapOut || fileOut) {
                Net net       = new Net(hir);
                // start was last reset before HIR building, unless the heuristic solver ran, so
                // this figure spans the HIR, every analysis that ran and the Net constructor.
                long prepTime = System.currentTimeMillis() - start;
                if (timing) System.err.println("Code preparation: " + prepTime + "ms");
                net.build();
                // This figure is the total time since startup, including net.build().
                if (timing) System.err.println((System.currentTimeMillis() - overallStart) + "ms");

                start = System.currentTimeMillis();

                Printer p = new Printer(net);
                // Only one output is written, chosen in this order: a file from compile first,
                // then dot, nfg and map; so compile writes nfg even if an earlier run set dotOut.
                if (fileOut) {
                    p.nfgPrintToFile(fileOutput);
                }else if (dotOut) {
                    p.dotPrint();
                } else if (nfgOut) {
                    p.nfgPrint();
                } else if (mapOut) {
                    p.mapPrint();
                }

                long printTime = System.currentTimeMillis() - start;
                if (timing) System.err.println("Output time: " + printTime + "ms");
                if (transCommoning) {
                    // Reports the transition count only when context-node commoning was asked for,
                    // after printing is done.
                    System.err.println(net.transitions.size() + " Transitions");
                }
                if (metrics){
                    info.outputHtml();
                }
            }
        } catch (Exception e) {
            // Any exception thrown by a stage is printed twice, as a stack trace on standard error
            // and as text on standard output, and then the JVM exits with status 1.
            e.printStackTrace();
            System.out.println(e);
            System.exit(1);
        }
    }

    //The short filename has no slash and has no extension.
    public static String getShortFileName(){
        // Cuts at the last '/' and the last '.' in the whole path, so "examples/cod.pnfg" gives
        // "cod" but "a/my.game.pnfg" gives "my.game", while narrativeName gives "my". The path
        // must hold a '.' after its last '/'; with no dot at all, lastIndexOf returns -1,
        // substring throws StringIndexOutOfBoundsException, and main's catch ends the run with
        // status 1.
        int startSlash = inFile.lastIndexOf('/');
        int startDot = inFile.lastIndexOf('.');
        return inFile.substring(startSlash + 1, startDot);
    }

}
