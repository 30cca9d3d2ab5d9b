/*
 * Runs a forward pass over one action's graph and shrinks a caller-owned table of candidate
 * useless locations and states, editing it in place. When a statement writes a state or moves an
 * object, every condition on the current path stack that reads a different state or location
 * counts as a read, and that entry leaves the table. A move's destination also leaves the table.
 * The flow sets are not updated here; only the table changes.
 */
package pnfg.dfa.app;

import java.util.LinkedList;
import java.util.Stack;

import pnfg.HIR;
import pnfg.ast.CounterStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.dfa.AForwardAnalysis;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.PathInfo;
import pnfg.dfa.State;
import pnfg.dfa.VarValue;
import pnfg.ir.BranchNode;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;

public class ReadAnalysis extends AForwardAnalysis{

	protected IFlowSet uselessObjs;
	
	public ReadAnalysis(HIR g, CFG cfg, IFlowSet unRead){
		super(g, cfg, null);
		// This must be set before doAnalysis, because visitNode writes into it; it is the caller's
		// object, so the removals persist after the constructor returns.
		uselessObjs= unRead;
		doAnalysis();
	}
	
	@Override
	public void beforeAnalyze(CFGNode stmt) {
		
	}

	@Override
	public void initialize(IFlowSet initialFlow) {
		// outside initialization
		beforeFlow= new CommonFlowSet(hir);
	}


	@Override
	public void visitNode(CFGNode b, Stack<VarValue> sStack, Stack<PathInfo> pStack) {
		if(b.stmt==null) return;
		if(b.stmt instanceof SetStmt){
			SetStmt s= (SetStmt)b.stmt;
			removeReadObjs(new State(getValue(sStack, s.v), s.property), sStack, pStack);
		}else if(b.stmt instanceof CounterStmt){
			CounterStmt s= (CounterStmt)b.stmt;
			removeReadObjs(new State(getValue(sStack, s.v), s.property), sStack, pStack);
		}else if(b.stmt instanceof MoveStmt){
			MoveStmt ms= (MoveStmt)b.stmt;
			// Once something is moved into a location, that location stays in use.
			uselessObjs.getLoc().remove(this.getValue(sStack, ms.dest));	// loc can not be useless afterwards
			removeReadObjs(getValue(sStack, ms.subject), sStack, pStack);
		}
	}
	
	private void removeReadObjs(Object value, Stack<VarValue> sStack, Stack<PathInfo> pStack){
		// remove from useless objects table if check in conditionals
		LinkedList<Object> pending= new LinkedList<Object>();
		// With no enclosing branch, no condition reads anything here.
		if(pStack.isEmpty()) return;

		for(PathInfo pi: pStack){
			BranchNode cond= pi.branch;
			if(cond.c!=null){
				// A condition reading exactly the value being written is not counted as a read.
				// For example, writing (lamp, lit) inside branches testing (door, open) and (lamp,
				// lit) removes only (door, open).
				if(cond.c.lhs.property){
					State tmp= new State(getValue(sStack, cond.c.lhs.v), cond.c.lhs.w.toString());
					// still have read information in value
					if(value instanceof State && tmp.equals(value)) continue;
					
					pending.add(tmp);
				}else if(cond.c.lhs.contains){
					// A contains test reads a location name resolved through sStack.
					String tmp= getValue(sStack, cond.c.lhs.w);
					if(value instanceof String && tmp.equals(value)) continue;
					
					pending.add(tmp);
				}
				//may be integer comparison as well with no read related
			}else if(cond.counterCond!=null){
				State tmp= new State(getValue(sStack, cond.counterCond.lhs.v), cond.counterCond.lhs.w.toString());
				// still have read information in value
				if(value instanceof State && tmp.equals(value)) continue;
				
				pending.add(tmp);
			}
		}
		// State entries go to the state table, and location names go to the location table.
		for(Object o: pending){
			if(o instanceof State)	uselessObjs.getState().remove(o);
			else	uselessObjs.getLoc().remove(o);
		}
	}

}
