package pnfg.dfa.app.winpath;

import java.util.LinkedHashSet;

import pnfg.HIR;
import pnfg.ir.CFG;

/**
 * Collects the actions that can help reach game.win, searching backward from it: each goal is
 * traced to the actions whose statements can make it hold, and their conditions, and the rooms of
 * those actions, become new goals until none is new; the start CFG is added last. WinningSet3 was
 * derived from it and adds a trace of every CFG.
 */
public class WinningSet2 extends WinningSet3 {

    public WinningSet2(HIR hir) {
        LinkedHashSet<StateEntry> g = new LinkedHashSet<StateEntry>();
        g.add(new StateEntry("game", "win"));
        LinkedHashSet<CFG> removedCFGs = new LinkedHashSet<CFG>(hir.getGraph().cfg);
        removedCFGs.remove(hir.getGraph().getStartCFG());
        search(hir, g, new LinkedHashSet<StateEntry>(), removedCFGs);
        winningSet.add(hir.getGraph().getStartCFG());
        report(removedCFGs);
    }
}
