/*
 * Collects, by backward search from game.win=TRUE, the actions that can help reach a win. The
 * conditions in cond form a worklist. Each condition not yet checked goes to findActions, which
 * runs ConditionFinder on every CFG not in driver.uselessAction. Each matching action joins
 * winningSet and leaves remainingCFG, and the requirements of a non-start action are queued as new
 * conditions. The loop ends when no conditions remain or every non-start CFG has been found. The
 * start CFG is then added unconditionally, and the LinkedHashSet keeps discovery order for
 * printing.
 */
package pnfg.dfa.app.winpath;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import pnfg.HIR;
import pnfg.Main;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.State;
import pnfg.dfa.StateValue;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.dfa.app.adg.IntraAnalysisDriver;
import pnfg.ir.CFG;

public class WinningSet {
	public LinkedHashSet<CFG> winningSet;
	public LinkedHashSet<CFG> remainingCFG;
	private LinkedList<IFlowSet> cond;
	private LinkedList<IFlowSet> checkedCond;
	
	public WinningSet(HIR hir, IntraAnalysisDriver driver) {
		winningSet = new LinkedHashSet<CFG>();
		remainingCFG = new LinkedHashSet<CFG>();
		
		cond = new LinkedList<IFlowSet>();
		checkedCond = new LinkedList<IFlowSet>();
		
		// find all accepted actions which could lead to "game.win"
		IFlowSet init = new CommonFlowSet(hir);
		State s = new State("game", "win");
		StateValue sv = new StateValue("TRUE");
		init.getState().put(s, sv);
		
		cond.add(init);
		
		remainingCFG.addAll(hir.getGraph().cfg);
		
		if (Main.dfa_debug || Main.dfa_debug_solve ||
				Main.dfa_debug_winningset || Main.dfa_w12) {
			System.out.println("[WinningSet] inputsize: "+remainingCFG.size());
		}
		// Taking the start CFG out first lets remainingCFG reach zero once every other action is
		// found; it is added to winningSet after the loop.
		remainingCFG.remove(hir.getGraph().getStartCFG());
		
		// Stops as soon as remainingCFG is empty, even with unchecked conditions still queued.
		while(!cond.isEmpty() && remainingCFG.size() > 0) {
			IFlowSet condition = cond.remove(0);
			
			// Equal conditions queued more than once are expanded only once, since contains
			// compares with equals.
			if (!checkedCond.contains(condition)) {
				if (Main.dfa_debug || Main.dfa_debug_solve ||
						Main.dfa_debug_winningset ) { 
					System.out.println("[WinningSet] checking condition: " + condition);
				}
				
				// A condition no action can satisfy is only reported when debugging; the search
				// goes on with the rest.
				boolean allc = findActions(hir, condition, driver);
				checkedCond.add(condition);
				if (allc == false) {
							if (Main.dfa_debug || Main.dfa_debug_solve ||
									Main.dfa_debug_winningset ) {
								System.out.println("[WinningSet] Unable to fulfill requirement: " + condition.toString(0));
							}
				}
				if (Main.dfa_debug || Main.dfa_debug_solve ||
						Main.dfa_debug_winningset ) {
					System.out.println("[WinningSet] condition set size: " + cond.size());
				}
			}
		}
		
		// Add action which does not need any condition -- start
		winningSet.add(hir.getGraph().getStartCFG());
		if (Main.dfa_debug || Main.dfa_debug_solve || 
				Main.dfa_debug_winningset  || Main.dfa_w12)  {
			CFG tt = null;
			System.out.println("[WinningSet] size: " + winningSet.size());
			System.out.println("@START WinningSet");
			Iterator<CFG> cfgs = winningSet.iterator();
			while (cfgs.hasNext()) {
				tt = cfgs.next();
				System.out.println(tt.actionName);
			}
			System.out.println("@FINISH WinningSet");
		}
	}
	
	private boolean findActions(HIR hir, IFlowSet con, IntraAnalysisDriver driver ) {
		boolean found = false;
		
		LinkedList<CFG> cfgs = hir.getGraph().cfg; 

		for (int i = 0; i < cfgs.size(); i++) {
			CFG cfg = cfgs.get(i);
			if (driver.uselessAction.contains(cfg)) {
				continue;
			}
			
			// Passes null as the previous state, where PathFinder passes an empty CommonFlowSet.
			ConditionFinder cf = new ConditionFinder(con, hir, cfg, null);
			if (cf.foundCond) {
				if (!cfg.isStartAction()) {
					// An action already in winningSet can match again and queue more conditions;
					// the set itself ignores the duplicate add.
					cond.addAll(cf.reqSet);
				} // We do not need to add a condition for action which just need to "win"
				winningSet.add(cfg);
				found = true;
				remainingCFG.remove(cfg);
				if (Main.dfa_debug || Main.dfa_debug_solve || 
						Main.dfa_debug_winningset) {
					System.out.println("[WinningSet] adding action: " + cfg.actionName + " due to condition: " + con);
					System.out.println("[WinningSet] remaining actions: " + remainingCFG.size());
				}
			}
		}
		
		return found;
	}
}
