/*
 * Runs the per-action analysis and then the chosen solver. The constructor runs a pre- and
 * post-condition analysis for each CFG in the graph, stores the results in resultMap, and marks
 * actions with an empty post-condition as useless. It then builds an ActionMatcher over resultMap,
 * shares that matcher's forward and backward maps, and picks the start node, optionally writing a
 * summary file and an ADG dot file along the way. runSolver must be called after construction
 * because it reads am and startNode. It picks a solver from Main's flags and prints each winning
 * command and the elapsed time. The overload taking action lists passes them to the brute-force
 * solver.
 */
package pnfg.dfa.app.adg;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import pnfg.HIR;
import pnfg.Main;
import pnfg.dfa.BruteForceAnalysis;
import pnfg.dfa.LocValue;
import pnfg.dfa.Play2Analysis;
import pnfg.dfa.Play3Analysis;
import pnfg.dfa.PlayAnalysis;
import pnfg.dfa.UnknownLoc;
import pnfg.dfa.app.PostConditionAnalysis;
import pnfg.dfa.app.PreConditionAnalysis;
import pnfg.dfa.app.winpath.WinningSet;
import pnfg.dfa.app.winpath.WinningSet2;
import pnfg.dfa.app.winpath.WinningSet3;
import pnfg.ir.CFG;
import pnfg.ir.Graph;
import pnfg.util.DotOutput;

/*
 * Runs the pre/post-condition analysis on every action, collects the
 * useless actions and the resultMap, builds the ADG (action dependency
 * graph) with ActionMatcher and runs the solvers on it.
 */
public class IntraAnalysisDriver {
    /**
     * One entry per analyzed CFG, in graph order. With Main.dfa_uselessActions on, actions whose
     * post-condition is empty are left out.
     */
    public LinkedHashMap<CFG, IntraResult> resultMap = new LinkedHashMap<CFG, IntraResult>();
    /**
     * Same object as am.matchedPair, assigned once the matcher is built, not a copy.
     */
    public LinkedHashMap<IntraResult, LinkedList<IntraResult>> matchedPair;
    public LinkedHashMap<IntraResult, LinkedList<IntraResult>> backwardMatchedPair;
    /**
     * Holds every action whose post-condition is empty, whether or not the useless-action filter
     * is on.
     */
    public HashSet<CFG> uselessAction = new HashSet<CFG>();
    public boolean won;

    /**
     * Set to the last source result that does not lose and whose action is null or named "start".
     * It stays null if there is none.
     */
    public IntraResult startNode = null;
    public ActionMatcher am = null;

    private HIR hir;

    /**
     * Does all the work at construction: the per-action analysis, the optional summary file, the
     * matcher, the start node and the optional ADG dot file. An IOException stops the rest of the
     * try block and is thrown on as an UncheckedIOException.
     */
    public IntraAnalysisDriver(File file, HIR hir) {
        this.hir = hir;

        // Counts every CFG analyzed and is the divisor of the useless ratio. A graph with no CFGs
        // gives 0.0/0.0, which prints as NaN%.
        int count = 0;
        int stats_uselessActions = 0;
        int edges = 0;
        FileWriter f = null;
        long startTime = System.currentTimeMillis();
        try {
            if (file != null) {
                // The summary goes to the given path with "_IntraResult.txt" added. A null file
                // skips all summary writing.
                f = new FileWriter(file + "_IntraResult.txt");
                f.append("================START: Action Summary=================\n");
            }

            // analyze every action
            Graph g = hir.getGraph();
            for (int i = 0; i < g.cfg.size(); i++) {
                CFG currentAction = g.cfg.get(i);
                
                count++;
                
                if(Main.dfa_debug || Main.dfa_debug_flow){
                	System.out.print("==========> " + currentAction.actionName 
                		+ "(" + currentAction.size() + ")");
                	System.out.flush();
                }
                
                long t = System.currentTimeMillis();

                // PRE CONDITION
                PreConditionAnalysis pre =
                		new PreConditionAnalysis(hir, currentAction, null);

                if(Main.dfa_debug || Main.dfa_debug_flow){
                	System.out.print(" pre");
                	System.out.flush();
                }

                // POST CONDITION
                PostConditionAnalysis post =
                		new PostConditionAnalysis(hir, currentAction, null);
                
                if(Main.dfa_debug || Main.dfa_debug_flow){
                	System.out.print(" post");
                	System.out.flush();
                }

                // This condition keeps the action unless filtering is on and the post-condition is
                // empty. So with the filter off, even useless actions become results and later
                // nodes.
                if( !Main.dfa_uselessActions ||
                    (Main.dfa_uselessActions && !post.isEmpty()) ){
                    IntraResult ir = new IntraResult(
                            currentAction,
                            post.afterFlow,
                            pre.afterFlow);

                    // add this action to the result map
                    resultMap.put(currentAction, ir);
                }

                if( Main.dfa_debug || Main.dfa_debug_flow ){
                    if(Main.timing){
                        System.out.println(" mapped "
                                               + (System.currentTimeMillis() - t) + "ms");
                    }else{
                        System.out.println(" mapped");
                    }
                }

                // The builder exists only when a summary file is open. Every later append to it is
                // guarded by the same f != null test.
                StringBuilder sb = null;
                if (f != null) {
                    sb = new StringBuilder(currentAction.start.toString() +"\n");
                    sb.append("PreCondition: \n"+pre.afterFlow.toString(4) +"\n");
                    sb.append("PostCondition: \n"+post.afterFlow.toString(4)
                                  + "\n" + "\n");
                }

                if (Main.dfa_debug) {
                    
                    System.out.println("PreCondition:");
                    System.out.println(pre.afterFlow.toString(4));
                    
                    System.out.println("PostCondition:");
                    System.out.println(post.afterFlow.toString(4));
                }

                // Useless marking depends only on the post-condition being empty, not on the
                // filter flag. Counting and recording happen even when the action was kept in
                // resultMap.
                if( post.isEmpty() ){
                    ++stats_uselessActions;
                    this.uselessAction.add(currentAction);
                    if (f != null)
                        sb.append("==========> Useless Action: "+ currentAction.actionName +"\n\n");
                    if(Main.dfa_debug || Main.dfa_debug_flow){
                        System.out.println("==========> Useless Action: "
                                               + currentAction.actionName);
                    }
                }else{
                    if( Main.dfa_debug || Main.dfa_debug_flow ){
                        System.out.println("==========> Done: "
                                               + currentAction.actionName);
                    }
                    if (f != null)
                        sb.append("==========> Usefull Action: "+ currentAction.actionName +"\n\n");
                }
                // Each action's block is written after its useful or useless line, so the file
                // stays in graph order.
                if (f != null)
                    f.append(sb);
            }
            if(Main.timing){
                System.out.println("Pre/Post-condition analysis stage1: "
                                       + (System.currentTimeMillis() - startTime) + "ms");
                startTime = System.currentTimeMillis();                
            }

            if (f != null) {
                f.append("=================End: Action Summerary==================\n");
                f.close();
            }

            if(Main.dfa_debug){
                System.out.println("Actions analyzed: " + count);
                System.out.println("Actions useless: " + stats_uselessActions);
                // Ratio in percent. For example, 2 useless out of 8 analyzed prints 25.0%.
                System.out.println("Ratio: "+ (double)stats_uselessActions/(double)count*100 + "%");
            }
            if(Main.stats) {
            	System.out.println("[Stats] uselessActions: "+stats_uselessActions);
            	System.out.println("[Stats] uselessActionsRatio: "+(double)stats_uselessActions/(double)count*100+"%");
            }

            // Generate ADG
            am = new ActionMatcher(resultMap, hir);
            this.matchedPair = am.matchedPair;
            this.backwardMatchedPair = am.backwardMatchedPair;
            
            if( Main.timing ){
                System.out.println("Pre/Post-condition analysis done: "
                                   + (System.currentTimeMillis() - startTime) + "ms");
                startTime = System.currentTimeMillis();
            }
            
            // output action dependence graph
            if (Main.dfa_adg) { 
                DotOutput output = new DotOutput(false);
                HashSet<String> visited = new HashSet<String>();
                Iterator<IntraResult> ite = matchedPair.keySet().iterator();
                while( ite.hasNext() ){
                    IntraResult cir = ite.next();
                    // Results that lose are skipped entirely. They can neither become the start
                    // node nor contribute edges.
                    if( cir.rt == ResultType.loses )
                        continue;
                    
                    // if action is null, assuming start node
                    if ( cir.action == null || cir.action.toString().equals("start") ){
                        if (startNode != null)
                            System.err.println("Warning: duplicate start detected...");
                        startNode = cir;
                        if( Main.dfa_debug )
                            System.out.println("Start: " + cir.irName());
                        
                        // The start node's style is stored statically on IntraResult and is
                        // written into the dot output after all edges.
                        IntraResult.addNodeStyles("\""+cir.irName()+
                                      "\" [label=\"start\",color=black,style=filled,fillcolor=orange,bold];\n");
                    }

                    LinkedList<IntraResult> ll = am.matchedPair.get(cir);
                    for(int i = 0; i<ll.size(); i++){
                        IntraResult ir1 = ll.get(i);
                        // The check is skipped in all-match mode. containsValue scans the whole of
                        // resultMap for each candidate edge.
                        if( !Main.dfa_all_match && ! resultMap.containsValue(ir1) ){
                            // prune these actions
                            if( Main.dfa_debug )
                                System.out.println("pruning: " + ir1.irName());
                            continue;
                        }
                        if (!Main.dfa_all_match) {
                            // Drops an edge when the player's known location after the source
                            // differs from the known location the follower needs.
                            if (fromCannotReachTo(cir, ir1)) {
                            	continue;
                            }
                        }
                        // visited removes edges to the same irName from one source. It is cleared
                        // after each source, so different sources can each draw an edge to the
                        // same target. The edge count rises only for edges actually written.
                        if( !visited.contains(ir1.irName()) ){
                            String attr= " [label=\""+ ir1.action.toString() + "\""
                                + ",fontsize=9 ] ";
                            output.addEdge(cir.irName(), ir1.irName(), attr);
                            ++edges;
                        }
                        visited.add(ir1.irName());
                    }
                    visited.clear();
                }
                
                // add properties, fillcolor, label, etc, nodes to output
                Iterator<String> i = IntraResult.nodeStyles();
                while (i.hasNext())
                	output.insertArbitraryString(i.next());
                
                output.done();

                // write to file
                try (FileWriter fw = new FileWriter(file + "_ADG.dot")) {
                    fw.append(output.toString());
                }
            }
            else{
                // When no ADG is written, only the start detection runs, with the same rules as
                // the branch above, and the edge count stays 0.
                Iterator<IntraResult> ite = matchedPair.keySet().iterator();
                while( ite.hasNext() ){
                    IntraResult cir = ite.next();
                    if( cir.rt == ResultType.loses )
                        continue;
                    
                    // if action is null, assuming start node
                    if ( cir.action == null || cir.action.toString().equals("start") ){
                        if (startNode != null)
                            System.err.println("Warning: duplicate start detected...");
                        startNode = cir;
                    }
                }                
            }
        } catch (IOException e) {
            // Any IOException from the summary or dot file ends the constructor before the debug
            // and verbose reports.
            throw new UncheckedIOException(e);
        }


        if (Main.dfa_debug) {
            System.out.println("- Remaining actions -");
            count = 0;
            Iterator<IntraResult> it = am.matchedPair.keySet().iterator();
            while( it.hasNext() ){
                IntraResult ir = it.next();
                if (Main.dfa_debug)
                    System.out.println(count + ": " + ir.action.actionName);
                ++count;
            }
        }
        
        if (Main.dfa_debug)
            System.out.println("IntraAnalysis complete");

        // Nodes are the matcher's source keys. The edge count is 0 whenever Main.dfa_adg was off.
        if (Main.verbose)
            System.out.println("Nodes: "+am.matchedPair.keySet().size()+
                               ", edges: "+edges);
    }

    /**
     * Needs a fully built driver, since every solver reads am and startNode. Main.dfa_solve_play
     * wins first. Otherwise play2 or play3 uses the optional winning set. Otherwise the
     * brute-force solver runs. The start time is stored in the shared Main.timeStart.
     */
    public void runSolver() {
        Main.timeStart = System.currentTimeMillis();
        if (Main.dfa_solve_play) {
            if (Main.dfa_debug || Main.dfa_debug_solve)
                System.out.println("Running PlayAnalysis solver");
            PlayAnalysis playanalysis = new PlayAnalysis(
                    am.matchedPair, startNode, Main.dfa_solve);
            if(playanalysis.winningCommands.size()>0){
                Iterator<String> it = playanalysis.winningCommands.iterator();
                while( it.hasNext() ){
                    System.out.println("WIN: \""+it.next()+"\"");
                }
            }
        } else if (Main.dfa_solve_play2 || Main.dfa_solve_play3) {
            // Stays null when Main.dfa_solve_winningset is off, and then null is passed on to
            // Play2Analysis or Play3Analysis.
            LinkedHashSet<CFG> winningSet = null;
            if (Main.dfa_solve_winningset){
                if (Main.dfa_debug || Main.dfa_debug_solve)
                    System.out.println("Running WinningSet Analysis");
                int total_cfg = hir.getGraph().cfg.size();
                long t = System.currentTimeMillis();
                // dfa_w2 is checked before dfa_w3. Only the default WinningSet is given this
                // driver as well as the HIR.
                if (Main.dfa_w2) {
                    WinningSet2 winningset = new WinningSet2(hir);
                    winningSet = winningset.winningSet;
                } else if (Main.dfa_w3) {
                    WinningSet3 winningset = new WinningSet3(hir);
                    winningSet = winningset.winningSet;
                } else {
                	// default to original
                    WinningSet winningset = new WinningSet(hir, this);
                    winningSet = winningset.winningSet;
                    // With dfa_w12 set, WinningSet2 is run after the default set and then the JVM
                    // exits with status 0. No solver or timing line follows.
                    if (Main.dfa_w12) {
                    	// test code for now to run a new WinningSet
                    	// along with the old one...
                    	System.out.println("------ WinningSet2------");
                    	WinningSet2 winningset2 = new WinningSet2(hir);
                    	System.exit(0);
                    }
                }
                if (Main.timing)
                    System.out.println("WinningSet analysis took: "
                                         + (System.currentTimeMillis() - t)
                                         + "ms");
                
                // The ratio is taken over every CFG in the graph, not only over those kept in
                // resultMap.
                if (Main.stats) {
                	System.out.println("[Stats] winningActions: "+winningSet.size());
                	System.out.println("[Stats] winningActionsRatio: "+(double)winningSet.size()/(double)total_cfg*100+"%");
                }
            }

            HashSet<String> winningCommands = null;
            if (Main.dfa_solve_play3) {
                if (Main.dfa_debug || Main.dfa_debug_solve)
                    System.out.println("Running Play3Analysis solver");
                Play3Analysis play3analysis = new Play3Analysis(hir, am,
                        winningSet, startNode, Main.dfa_solve);
                winningCommands = play3analysis.winningCommands;
            } else {
                if (Main.dfa_debug || Main.dfa_debug_solve)
                    System.out.println("Running Play2Analysis solver");
                Play2Analysis play2analysis = new Play2Analysis(hir, am,
                        winningSet, startNode, Main.dfa_solve);
                winningCommands = play2analysis.winningCommands;
            }

            if (winningCommands.size() > 0) {
                Iterator<String> it = winningCommands.iterator();
                while (it.hasNext()) {
                    System.out.println("WIN: \"" + it.next() + "\"");
                }
            }

            // The file is written only for exactly one winning string, split on ", " into one
            // command per line. For example, "go north, take key" gives the two lines "go north"
            // and "take key".
            if (Main.dfa_solve_gen != null
                    && winningCommands.size() == 1) {
                // only output if there is a unique solution
                String[] a = winningCommands.iterator().next().split(", ");
                try (FileWriter fw = new FileWriter(Main.dfa_solve_gen)) {
                    for (int k=0; k<a.length; k++) {
                        fw.write(a[k]+"\n");
                    }
                } catch (IOException e) {
                    // Unlike in the constructor, a write failure here is only reported, and the
                    // timing line still prints.
                    System.out.println("IOException writing " + Main.dfa_solve_gen);
                    e.printStackTrace();
                }
            }
        } else {
            if (Main.dfa_debug || Main.dfa_debug_solve)
                System.out.println("Running BruteForceAnalysis solver");
            BruteForceAnalysis bruteforce = new BruteForceAnalysis(
                    am.matchedPair, startNode, Main.dfa_solve);
            if(bruteforce.actualWins.size() != 0){
                Iterator<String> it = bruteforce.actualWins.iterator();
                while( it.hasNext() ){
                    System.out.println("WIN: \""+it.next()+"\"");
                }
            }
        }
        long timeDiff = System.currentTimeMillis() - Main.timeStart;
        // Elapsed time as seconds with three-digit milliseconds. For example, 12345 ms prints
        // "12.345s" and 5 ms prints "0.005s".
        System.out.println("Solver completed in "+timeDiff/1000+"."+String.format("%03d", timeDiff%1000)+"s");
    }
    
    public void runSolver(HashSet<LinkedList<String>> env) {
        // With a null list nothing runs, and Main.timeStart is left unchanged.
        if (env == null) {
            System.err.println("no action list available");
            return;
        }
        Main.timeStart = System.currentTimeMillis();
        if (Main.dfa_solve_play) {
        	// With play mode set, the error is printed but PlayAnalysis still runs, and the given
        	// action lists are not passed to it.
        	System.out.println("ERROR: unsupported combination");
            PlayAnalysis playanalysis = new PlayAnalysis(
                    am.matchedPair, startNode, Main.dfa_solve);
            if(playanalysis.winningCommands.size()>0){
                Iterator<String> it = playanalysis.winningCommands.iterator();
                while( it.hasNext() ){
                    System.out.println("WIN: \""+it.next()+"\"");
                }
            }
        } else {
            // Only this brute-force path hands the action lists to the solver.
            BruteForceAnalysis bruteforce = new BruteForceAnalysis(
                    am.matchedPair, startNode, Main.dfa_solve, env);
            if(bruteforce.actualWins.size() != 0){
                Iterator<String> it = bruteforce.actualWins.iterator();
                while( it.hasNext() ){
                    System.out.println("WIN: \""+it.next()+"\"");
                }
            }
        }
        long timeDiff = System.currentTimeMillis() - Main.timeStart;
        System.out.println("Solver completed in "+timeDiff/1000+"."+String.format("%03d", timeDiff%1000)+"s");
    }

    /**
     * Returns true only when Main.dfa_cutmoves is on and both "you" locations are known and
     * unequal. For example, an action ending in the kitchen and a follower starting in the hall
     * give true, and the edge is cut. If either side is missing or unknown, the result is false.
     */
    boolean fromCannotReachTo(IntraResult ir1, IntraResult ir2) {
        if( !Main.dfa_cutmoves )
            return false;

        LocValue ir1_after = ir1.postCond.getLoc().get("you");
        LocValue ir2_before = ir2.preCond.getLoc().get("you");

        // Despite its name, conflict is true when both locations are usable for comparison: not
        // null, with a non-null location, and not an UnknownLoc.
        boolean conflict =
            ir1_after != null && ir1_after.location != null && !(ir1_after instanceof UnknownLoc) &&
            ir2_before != null && ir2_before.location != null && !(ir2_before instanceof UnknownLoc);

        if( !conflict )
            return false;

        if( (ir1_after.equals(ir2_before) )){
            return false;
        }
        
        // does NOT overlap!
        return true;        
    }    
    
}
