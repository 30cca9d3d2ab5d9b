package pnfg.coa;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Stack;

import pnfg.HIR;
import pnfg.Main;
import pnfg.ast.CounterStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.ast.Value;
import pnfg.dfa.AForwardAnalysis;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.PathInfo;
import pnfg.dfa.VarValue;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.dfa.app.PNFGPlayer;
import pnfg.dfa.app.adg.IntraAnalysisDriver;
import pnfg.dfa.app.winpath.WinPathFinderDriver;
import pnfg.ir.BranchNode;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;
import pnfg.ir.MergeNode;

/**
 * Analyses on the winning paths through a game (-coa_winpath). The paths are found as
 * -dfa_solve_pnfg2analysis finds them (IntraAnalysisDriver's matched pairs, then
 * WinPathFinderDriver), and each path is replayed from the start action with PNFGPlayer to map
 * its commands back to the actions (CFGs) they fire. Everything is printed on stdout.
 */
public class WinPathAnalyser {

    private static WinPathAnalyser theInstance = new WinPathAnalyser();

    public static WinPathAnalyser instance() {
        return theInstance;
    }

    private WinPathAnalyser() {}

    /**
     * Keeps no state between calls: every result is local to one call.
     */
    public void performAnalyses(HIR hir) {
        if (Main.coa_dbg) System.out.println("[coa] pre/post conditions of the actions");
        IntraAnalysisDriver driver = new IntraAnalysisDriver(null, hir);

        if (Main.coa_dbg) System.out.println("[coa] searching for winning paths");
        WinPathFinderDriver winPathDriver = new WinPathFinderDriver(
                new File(Main.getShortFileName() + "_path.dot"), hir,
                driver.backwardMatchedPair, driver.resultMap);
        HashSet<LinkedList<String>> found = winPathDriver.getWinPaths();

        LinkedList<LinkedList<CFG>> paths = new LinkedList<LinkedList<CFG>>();
        // getWinPaths gives null, not an empty set, when no path was found.
        if (found == null) {
            System.out.println("No winning path found");
        } else {
            // Each path is replayed from the start action to map its commands to the actions they
            // fire.
            for (LinkedList<String> cmds : found) {
                paths.add(new PNFGPlayer(hir, cmds).played);
            }
        }

        int n = 1;
        for (LinkedList<CFG> path : paths) {
            String cmds = "";
            for (CFG cfg : path) {
                cmds += (cmds.length() == 0 ? "" : ", ") + cfg.triggerName;
            }
            System.out.println("Winning path " + n + ": \"" + cmds + "\"");
            if (Main.coa_ifresolution > 0) {
                ifProfile(path);
            }
            n++;
        }

        if (Main.coa_objuse) {
            objectUse(hir, paths);
        }
        if (Main.coa_actions) {
            actionUse(hir, paths);
        }
    }

    /**
     * The if statements of each action along the path, summed in Main.coa_ifresolution equal
     * slices of the path: with 2 slices and 5 actions, actions 0-2 go to the first slice.
     */
    private void ifProfile(LinkedList<CFG> path) {
        int[] slices = new int[Main.coa_ifresolution];
        for (int i = 0; i < path.size(); i++) {
            int ifs = countIfs(path.get(i).start);
            if (Main.coa_dbg) System.out.println("[coa] " + path.get(i).actionName + ": " + ifs + " if statements");
            slices[i * slices.length / path.size()] += ifs;
        }
        String profile = "If-profile:";
        for (int i = 0; i < slices.length; i++) {
            profile += " " + slices[i];
        }
        System.out.println(profile);
    }

    /**
     * Branch nodes from curr to the end of its arm (walked like CFG.sizeR), so loops count once
     * per unrolled copy and called functions are counted in the caller.
     */
    private static int countIfs(CFGNode curr) {
        int count = 0;
        while (curr != null) {
            if (curr instanceof BranchNode) {
                count++;
                count += countIfs(((BranchNode) curr).trueBranch);
                count += countIfs(((BranchNode) curr).falseBranch);
                // skip the merge node
                curr = curr.postNode;
            } else if (curr instanceof MergeNode) {
                return count;
            }
            curr = curr.postNode;
        }
        return count;
    }

    /**
     * For each object, the number of actions along the winning paths that read or change it,
     * then the objects none of them touches.
     */
    private void objectUse(HIR hir, LinkedList<LinkedList<CFG>> paths) {
        HashMap<String, Integer> uses = new HashMap<String, Integer>();
        for (LinkedList<CFG> path : paths) {
            for (CFG cfg : path) {
                HashSet<String> objects = new ObjectUse(hir, cfg).objects;
                if (Main.coa_dbg) System.out.println("[coa] " + cfg.actionName + " uses " + objects);
                for (String o : objects) {
                    uses.put(o, uses.containsKey(o) ? uses.get(o) + 1 : 1);
                }
            }
        }
        String unused = "";
        for (int i = 0; i < hir.things.length; i++) {
            String name = hir.things[i].getName();
            if (uses.containsKey(name)) {
                System.out.println("Object use: " + name + " " + uses.get(name));
            } else {
                unused += " " + name;
            }
        }
        System.out.println("Objects on no winning path:" + unused);
    }

    /**
     * The actions on winning paths, then the others. The start action runs before every path and
     * is in neither list.
     */
    private void actionUse(HIR hir, LinkedList<LinkedList<CFG>> paths) {
        LinkedList<CFG> on = new LinkedList<CFG>();
        LinkedList<CFG> off = new LinkedList<CFG>();
        for (CFG cfg : hir.getGraph().cfg) {
            if (cfg.isStartAction()) continue;
            boolean onPath = false;
            for (LinkedList<CFG> path : paths) {
                onPath |= path.contains(cfg);
            }
            if (onPath) on.add(cfg); else off.add(cfg);
        }
        System.out.println("Actions on winning paths:");
        for (CFG cfg : on) System.out.println("  " + cfg.actionName);
        System.out.println("Actions on no winning path:");
        for (CFG cfg : off) System.out.println("  " + cfg.actionName);
    }

    /**
     * The objects one action reads (in its conditions) or changes (set, counter and move
     * statements), with generic variables bound as the forward analysis binds them. Enter and
     * exit blocks are left out, as they are in the if-profile.
     */
    private static class ObjectUse extends AForwardAnalysis {
        HashSet<String> objects = new HashSet<String>();

        ObjectUse(HIR hir, CFG cfg) {
            super(hir, cfg, null);
            setSkipEnterAndExitBlock(true);
            doAnalysis();
        }

        @Override
        public void initialize(IFlowSet initialFlow) {
            beforeFlow = new CommonFlowSet(hir);
        }

        @Override
        public void beforeAnalyze(CFGNode node) {}

        @Override
        public void visitNode(CFGNode n, Stack<VarValue> values, Stack<PathInfo> path) {
            if (n instanceof BranchNode) {
                BranchNode b = (BranchNode) n;
                if (b.usesCounters) {
                    read(b.counterCond.lhs, values);
                } else {
                    read(b.c.lhs, values);
                    if (b.c.infix) read(b.c.rhs, values);
                }
            } else if (n.stmt instanceof SetStmt) {
                objects.add(getValue(values, ((SetStmt) n.stmt).v));
            } else if (n.stmt instanceof CounterStmt) {
                objects.add(getValue(values, ((CounterStmt) n.stmt).v));
            } else if (n.stmt instanceof MoveStmt) {
                objects.add(getValue(values, ((MoveStmt) n.stmt).subject));
            }
        }

        /**
         * v is the object of "v.w" and the container of "v contains w"; w is a property name
         * except in "contains".
         */
        private void read(Value value, Stack<VarValue> values) {
            objects.add(getValue(values, value.v));
            if (value.contains) objects.add(getValue(values, value.w));
        }
    }
}
