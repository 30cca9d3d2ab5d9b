package pnfg.dfa.app;

import java.util.Stack;

import pnfg.HIR;
import pnfg.Main;
import pnfg.ast.CounterStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.OutputStmt;
import pnfg.ast.SetStmt;
import pnfg.dfa.AForwardAnalysis;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.InvalidCondEval;
import pnfg.dfa.PathInfo;
import pnfg.dfa.VarValue;
import pnfg.ir.BranchNode;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;

/*
 * path sensitive implemented here is used as a kind of assertion checking. It
 * means that we run forward data flow analysis, when we meet a conditional
 * branch, we know whether current path is valid from static prospect.
 * 
 * Return the finish node's in state
 */
public class ForwardPathSensitiveAnalysis extends AForwardAnalysis {
	/*
	 * Store condition context: conditional branches and the path taken at each.
	 */
	protected Stack<PathInfo> context;
	// false when a branch condition could not be evaluated on this path
	protected boolean finish = true;

	/**
	 * Runs no analysis and leaves hir, cfg and context unset.
	 */
	public ForwardPathSensitiveAnalysis() {
	}
	
	public ForwardPathSensitiveAnalysis(HIR hir, CFG cfg, IFlowSet state, Stack<PathInfo> context) {
		super(hir, cfg, state);
		this.context = context;
		doAnalysis();
	}

	/**
	 * Returns 1 or 0 for a context branch whose recorded path agrees with the flow. Returns 3 when
	 * it disagrees or when the branch is not in the context.
	 */
	@Override
	protected int getCond(BranchNode b, Stack<VarValue> local,
			Stack<PathInfo> cond) {
		for (int i = 0; context != null && i < context.size(); i++) {
			if (context.get(i).branch == b) {
				if (this.accordWithFlow(context.get(i).branch,
						context.get(i).whichPath, local)) {
					return context.get(i).whichPath == true ? TRUE : FALSE;
				} else {
					return INVALID; // not accord with spec
				}
			}
		}
		// no path contradict with us
		return INVALID;
	}

	@Override
	public void beforeAnalyze(CFGNode node) {
		
	}

	@Override
	public void initialize(IFlowSet s) {
		if (s == null)
			this.beforeFlow = new CommonFlowSet(hir);
		else
			this.beforeFlow = s.copy();
	}

	@Override
	public void visitNode(CFGNode node, Stack<VarValue> local, Stack<PathInfo> cond) {
		if (node.stmt == null)
			return;
		if (node.stmt instanceof MoveStmt) {
			MoveStmt stmt = (MoveStmt) node.stmt;
			// Mode 0 is used in every forward transfer here. The backward analysis uses 1.
			this.afterFlow.changeLocation(stmt, local, FORWARD, false);
		} else if (node.stmt instanceof SetStmt || node.stmt instanceof CounterStmt) {
			this.afterFlow.changeState(node.stmt, local, FORWARD, false);
		} else if (node.stmt instanceof OutputStmt) {
			// pass
		} else {
			if(Main.dfa_debug) {
				System.out.println("Statements of type " + node.stmt.getClass()+ " not handled yet");
			}
		}
	}

	@Override
	public void doAnalysis() {
		// InvalidCondEval marks the path infeasible, and isFinish then returns false.
		try {
			this.doAnalysis(this.cfg.start);
		}
		// this path is infeasible
		catch (InvalidCondEval e) {
			finish = false;
		}
	}
	
	public boolean isFinish() {
		return this.finish;
	}
	
	private boolean accordWithFlow(BranchNode b, boolean whichPath, Stack<VarValue> local) {
		// Checks against a copy, so the test leaves the live state unchanged.
		IFlowSet tmpFlow = this.beforeFlow.copy();
		return AForwardAnalysis.changeAccordingtoCond(tmpFlow, b, whichPath, local, true);
	}
}
