/*
 * Walks an action's CFG backwards from a post-condition and collects one requirement set at each
 * branch reached after a set, move or counter statement. Each set holds the path conditions in
 * force at that branch. The constructor runs the analysis, so req is already filled when
 * construction returns.
 */
package pnfg.dfa.app.adg;

import java.util.LinkedList;
import java.util.Stack;

import pnfg.HIR;
import pnfg.ast.CounterStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.dfa.ABackwardAnalysis;
import pnfg.dfa.AFlowAnalysis;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.PathInfo;
import pnfg.dfa.VarValue;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.ir.BranchNode;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;

public class ReqCollector extends ABackwardAnalysis
{
	public LinkedList<IFlowSet> req = new LinkedList<IFlowSet>();
	private boolean needSave = false;

	public ReqCollector(HIR hir, CFG cfg, IFlowSet postCond)
	{
		super(hir, cfg, postCond);
		this.setSkipEnterAndExitBlock(true);
		doAnalysis();
	}

	public void beforeAnalyze(CFGNode node)
	{
	}

	public void initialize(IFlowSet flow)
	{
		// Ignores the given flow and starts from a fresh CommonFlowSet built from hir.
		beforeFlow = new CommonFlowSet(hir);
	}

	public void visitNode(CFGNode node, Stack<VarValue> local, Stack<PathInfo> path)
	{
		IFlowSet tmp;
		if(node.stmt != null)
		{
			if(node.stmt instanceof SetStmt || node.stmt instanceof MoveStmt || node.stmt instanceof CounterStmt)
			{
				needSave = true;
			}
		}
		else if(node instanceof BranchNode)
		{
			// needSave is cleared after saving, so a run of several statements yields one set at
			// the next branch.
			if(needSave)
			{
				tmp = new CommonFlowSet(hir);

				// put path conditions into the requirement set
				Stack<PathInfo> new_stack = (Stack<PathInfo>)path.clone();
				while (new_stack.isEmpty() == false)
				{
					PathInfo pi = new_stack.pop();
					AFlowAnalysis.changeAccordingtoCond(tmp, pi.branch, pi.whichPath, local, false);
				}
				req.add(tmp);
				needSave = false;
			}
		}
	}		
}
