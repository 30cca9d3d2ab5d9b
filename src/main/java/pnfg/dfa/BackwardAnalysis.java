package pnfg.dfa;

import java.util.Stack;

import pnfg.HIR;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;

/**
 * Backward dataflow over a CFG, the twin of ForwardAnalysis. Subclasses walk the nodes from the
 * finish node through their preNode links.
 */
public abstract class BackwardAnalysis extends FlowAnalysis {

	protected CFG cfg;

	public BackwardAnalysis(HIR hir, CFG cfg, IFlowSet init) {
		super(hir, init);
		this.cfg = cfg;
	}

	protected abstract void flowThrough(CFGNode finish, Stack<CFGNode> nodes, Stack<IFlowSet> snapshot, Stack<VarValue> local, Stack<PathInfo> paths);
}
