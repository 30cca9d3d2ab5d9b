/*
 * Runs a backward flow analysis over one action's graph and keeps in afterFlow only the locations
 * and states that some move, set or counter statement on the way changes. beforeAnalyze resets the
 * two change sets and, when the node is a finish node whose start is not global, seeds "you" with
 * a location built from the start node's env. visitNode applies each statement backward to
 * afterFlow and records what it touched. The constructor then filters afterFlow by those sets,
 * defaults the game win/lose states to FALSE for start actions, and puts the seeded "you" value
 * back.
 */
package pnfg.dfa.app;

import java.util.HashSet;
import java.util.Stack;

import pnfg.HIR;
import pnfg.ast.CounterStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.dfa.ABackwardAnalysis;
import pnfg.dfa.AFlowAnalysis;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.LocValue;
import pnfg.dfa.PathInfo;
import pnfg.dfa.State;
import pnfg.dfa.StateValue;
import pnfg.dfa.VarValue;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;
import pnfg.ir.FinishNode;

public class PreConditionAnalysis extends ABackwardAnalysis {

	public LocValue globalCons;
	public HashSet<String> changedLocList;
	public HashSet<State> changedStateList;
	
	public PreConditionAnalysis(HIR g, CFG cfg, IFlowSet initialFlow){
		super(g, cfg, initialFlow);
		// doAnalysis must run first, because it fills afterFlow and both change sets that the
		// filtering loops read.
		doAnalysis();
		
		// remove all non-changed loc and state
		IFlowSet filterAfterFlow= afterFlow.copy();
		for(String locName: afterFlow.getLoc().keySet()){
			if( !changedLocList.contains(locName) ) filterAfterFlow.getLoc().remove(locName);
		}
		for(State stt: afterFlow.getState().keySet()){
			if( !changedStateList.contains(stt) ) filterAfterFlow.getState().remove(stt);
		}

		// hack: add win/lose condition in
		if(CFG.isStartAction(cfg)){
			State winState= new State("game", "win");
			State loseState= new State("game", "lose");
			if(filterAfterFlow.getState().get(winState)==null) filterAfterFlow.getState().put(winState, new StateValue("FALSE"));
			if(filterAfterFlow.getState().get(loseState)==null) filterAfterFlow.getState().put(loseState, new StateValue("FALSE"));
		}

		afterFlow= filterAfterFlow;
		
		// This goes in after filtering, so the seeded "you" location is kept even if no move
		// changed it, and it replaces any filtered entry for "you".
		if(globalCons!=null) afterFlow.getLoc().put("you", globalCons);
	}
	
	@Override
	public void initialize(IFlowSet initialFlow) {
		// The passed flow is ignored; the before flow always starts from a fresh CommonFlowSet.
		beforeFlow = new CommonFlowSet(hir);
	}

	@Override
	public void visitNode(CFGNode b, Stack<VarValue> sStack, Stack<PathInfo> pStack2) {
		if(b.stmt==null) return;
		if(b.stmt instanceof MoveStmt){
			MoveStmt ms= (MoveStmt)b.stmt;
			afterFlow.changeLocation(ms, sStack, BACKWARD, false);
			// The subject is resolved through sStack, so the recorded name is the concrete object,
			// not the variable.
			changedLocList.add(AFlowAnalysis.getValue(sStack, ms.subject));
		}else if(b.stmt instanceof SetStmt){
			SetStmt s= (SetStmt)b.stmt;
			afterFlow.changeState(s, sStack, BACKWARD, false);
			State stt= new State(AFlowAnalysis.getValue(sStack, s.v), s.property);
			// Local states are never recorded, so the constructor filters them out; counter states
			// below are recorded without this check.
			if(!stt.isLocal())	changedStateList.add(stt);
		}else if(b.stmt instanceof CounterStmt){
			CounterStmt cs= (CounterStmt)b.stmt;
			afterFlow.changeState(cs, sStack, BACKWARD, false);
			changedStateList.add(new State(AFlowAnalysis.getValue(sStack, cs.v), cs.property));
		}
	}
	
	@Override
	public void beforeAnalyze(CFGNode stmt){
		// Fresh sets for each analysis, so names recorded by an earlier run do not survive this
		// run's filtering.
		changedLocList= new HashSet<String>();
		changedStateList= new HashSet<State>();
		
		if(stmt instanceof FinishNode && !((FinishNode)stmt).start.global){
			// add location construct("you")
			globalCons= new LocValue(((FinishNode)stmt).start.env);
			beforeFlow.getLoc().put("you", globalCons);
		}
	}
}
