/*
 * Bundles a flow set, the branch path and local-variable stacks, and the next CFG node to visit
 * into one unit of analysis work.
 */
package pnfg.dfa.app.winpath;

import java.util.Stack;

import pnfg.dfa.IFlowSet;
import pnfg.dfa.PathInfo;
import pnfg.dfa.VarValue;
import pnfg.ir.CFGNode;

public class AnalysisInfo 
{
	public AnalysisInfo(IFlowSet flow, Stack<PathInfo> path, 
			Stack<VarValue> local, CFGNode node) 
	{
		this.flow = flow;
		this.path = path;
		this.local = local;
		this.nextNode = node;
	}
	public IFlowSet flow;
	public Stack<PathInfo> path;
	public Stack<VarValue> local;
	public CFGNode nextNode;
}
