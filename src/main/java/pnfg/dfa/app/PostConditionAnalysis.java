/*
 * Runs a forward pass over one action from a new set and records each location and state that a
 * statement writes. The constructor then trims the result into a postcondition. With dfa_uremove
 * set, it keeps only written entries. It drops keys listed in hir.uselessInfo and defaults game
 * win and lose to FALSE for a start action when implyInfo is true. When implyInfo is false, it
 * removes "you" if it still equals the room the action starts in. The trimmed set replaces
 * afterFlow.
 */
package pnfg.dfa.app;

import java.util.HashSet;
import java.util.Stack;

import pnfg.HIR;
import pnfg.Main;
import pnfg.ast.CounterStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.OutputStmt;
import pnfg.ast.SetStmt;
import pnfg.dfa.AForwardAnalysis;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.LocValue;
import pnfg.dfa.PathInfo;
import pnfg.dfa.State;
import pnfg.dfa.StateValue;
import pnfg.dfa.VarValue;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;
import pnfg.ir.StartNode;

public class PostConditionAnalysis extends AForwardAnalysis {
	public HashSet<String> changedLocList;
	public HashSet<State> changedStateList;
	public boolean implyInfo = true;
	
	public PostConditionAnalysis(HIR hir, CFG cfg, IFlowSet state, boolean implyInfo) {
		super(hir, cfg, state);
	  // Must be set before doAnalysis, since beforeAnalyze reads it to decide whether to seed
	  // "you".
	  this.implyInfo = implyInfo;
		doAnalysis();
		IFlowSet postInfo = this.afterFlow.copy();
		
		// changedLocList and changedStateList are only non-null after beforeAnalyze has run during
		// doAnalysis.
		if(Main.dfa_uremove) {
			for(String key : this.afterFlow.getLoc().keySet()) {
				if(changedLocList.contains(key) == false) {
					postInfo.getLoc().remove(key);
				}
			}
			
			for(State key : this.afterFlow.getState().keySet()) {
				if(changedStateList.contains(key) == false) {
					postInfo.getState().remove(key);
				}
			}
		
		}
		if(hir.uselessInfo != null) {
		IFlowSet uselessInfo = hir.uselessInfo.uselessObjs;
			for(String key: uselessInfo.getLoc().keySet()) {
				if(postInfo.getLoc().containsKey(key)) {
					postInfo.getLoc().remove(key);
				}
			}
			for(State key : uselessInfo.getState().keySet()) {
				if(postInfo.getState().containsKey(key)) {
					postInfo.getState().remove(key);
				}
			}
		}
		if(CFG.isStartAction(cfg) && implyInfo) {
  		State win = new State("game", "win");
  		State lose = new State("game", "lose");
  		if(postInfo.getState().get(win)==null) {
    		postInfo.getState().put(win, new StateValue("FALSE")); 
    	}
    	if(postInfo.getState().get(lose)==null)
    		postInfo.getState().put(lose, new StateValue("FALSE"));
		}
		// Without implied info, a "you" equal to the action's own room is left out, so only a move
		// to another room remains.
		if(this.implyInfo == false) {
			LocValue value = postInfo.getLoc().get("you");
			if(value!=null && cfg.isGlobal()==false && value.equals(new LocValue(cfg.start.env))) {
				postInfo.getLoc().remove("you");
			}
		}
		this.afterFlow = postInfo;
	}
	
public PostConditionAnalysis(HIR hir, CFG cfg, IFlowSet state) {
  this(hir, cfg, state, true);
}

	@Override
	public void initialize(IFlowSet s) {
		// The passed state is not used; each run starts from a new CommonFlowSet.
		this.beforeFlow = new CommonFlowSet(hir);
	}

	@Override
	public void visitNode(CFGNode node, Stack<VarValue> local, Stack<PathInfo> cond) {
		if (node.stmt == null)
			return;
		if (node.stmt instanceof MoveStmt) {
			MoveStmt stmt = (MoveStmt) node.stmt;
			this.afterFlow.changeLocation(stmt, local, FORWARD, false);
			changedLocList.add(getValue(local, stmt.subject));
		} else if (node.stmt instanceof SetStmt) {
			SetStmt stmt = (SetStmt) node.stmt;
			this.afterFlow.changeState(stmt, local, FORWARD, false);
			State st = new State(getValue(local, stmt.v), stmt.property);
			// Local states are not recorded here, but counter writes below are recorded without
			// that check.
			if(!st.isLocal()) changedStateList.add(st);
		} else if(node.stmt instanceof CounterStmt) {
			CounterStmt stmt = (CounterStmt) node.stmt;
			this.afterFlow.changeState(node.stmt, local, FORWARD, false);
			changedStateList.add(new State(getValue(local, stmt.v), stmt.property));
		} else if (node.stmt instanceof OutputStmt) {
			// pass
		} else {
			if(Main.dfa_debug)
				System.out.println("Statements of type " + node.stmt.getClass()+ " not handled yet");
		}
	}

	@Override
	public void beforeAnalyze(CFGNode node) {
		// Resets both change sets on every run. For a non-global action with implyInfo, "you"
		// starts in the action's env.
		this.changedLocList = new HashSet<String>();
		this.changedStateList = new HashSet<State>();
		if(node instanceof StartNode) {
			StartNode sn = (StartNode) node;
			if(sn.global==false && this.implyInfo==true) {
				LocValue value = new LocValue(sn.env);
				if(value!=null)
				this.beforeFlow.getLoc().put("you", value);
			}
		}
	}

	@Override
	public String toString() {
		return this.afterFlow.toString();
	}

	/**
	 * Also true before any analysis has run, while the sets are still null.
	 */
	public boolean isEmpty() {
		return (changedLocList == null || changedLocList.size() == 0) &&
	  (changedStateList == null || changedStateList.size() == 0);
	}
	
}
