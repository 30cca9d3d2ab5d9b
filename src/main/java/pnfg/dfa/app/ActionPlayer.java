/*
 * Replays one action forward from a given flow set, applying each move, set and counter statement
 * to afterFlow and printing the text of output statements. The constructor makes the run stop at a
 * game end and then runs the whole analysis, so the result is ready once the object exists.
 * initialize takes the supplied flow as beforeFlow as it is.
 */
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
import pnfg.dfa.PathInfo;
import pnfg.dfa.VarValue;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;

/**
 * Emulate an action given flow at the start
 *
 */
public class ActionPlayer extends AForwardAnalysis {

	public ActionPlayer(HIR hir, CFG cfg, IFlowSet initial) {
		super(hir, cfg, initial);
		// Must be set before doAnalysis, which runs right here in the constructor.
		setStopAtGameEnd(true);
		doAnalysis();
	}
	
	@Override
	public void visitNode(CFGNode cfgnode, Stack<VarValue> envStack,
			Stack<PathInfo> contextStack) {
		if (cfgnode.stmt == null) return;
		if (cfgnode.stmt instanceof MoveStmt) {
			MoveStmt ms = (MoveStmt) cfgnode.stmt;
			this.afterFlow.changeLocation(ms, envStack, FORWARD, false);
		} else if (cfgnode.stmt instanceof SetStmt) {
			SetStmt ss = (SetStmt) cfgnode.stmt;
			this.afterFlow.changeState(ss, envStack, FORWARD, false);
		} else if (cfgnode.stmt instanceof CounterStmt) {
			this.afterFlow.changeState(cfgnode.stmt, envStack, FORWARD, false);
		} else if (cfgnode.stmt instanceof OutputStmt) {
			OutputStmt os = (OutputStmt) cfgnode.stmt;
			System.out.println(os.s);
		} else {
			if (Main.dfa_debug) System.out.println("Statements of type "+ cfgnode.stmt.getClass() + " not handled yet");
		}
	}
	
	@Override
	public void beforeAnalyze(CFGNode node) {}
	
	@Override
	public void initialize(IFlowSet initial) {
		beforeFlow = initial;
	}
}
