/*
 * Runs a RequirementsFinder for each CFG of the graph and keeps it in reqs keyed by that CFG, also
 * computing and printing each CFG's post-condition, which is not stored.
 */
package pnfg.dfa.app.winpath;

import java.util.HashMap;

import pnfg.HIR;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.app.PostConditionAnalysis;
import pnfg.ir.CFG;
import pnfg.ir.Graph;

public class RequirementsCollector {
	HashMap<CFG, RequirementsFinder> reqs = new HashMap<CFG, RequirementsFinder>();
	
	public RequirementsCollector(HIR hir) {
		Graph graph = hir.getGraph();
		for (int i = 0; i < graph.cfg.size(); i++) {
			reqs.put(graph.cfg.get(i), new RequirementsFinder(hir, graph.cfg.get(i), null));
			IFlowSet post = new PostConditionAnalysis(hir, graph.cfg.get(i), null).afterFlow;
			System.out.println("POST: " + post);
			
		}
		
	}

}
