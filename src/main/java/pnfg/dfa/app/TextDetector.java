/*
 * Runs a forward pass that applies move, set and counter statements to afterFlow, starting from a
 * copy of the input flow. getCond answers TRUE, FALSE or UNKNOWN for each branch. Object
 * conditions are evaluated against beforeFlow and, when the answer is unknown, compared with
 * constraints from the enclosing branches on the path stack. Counter conditions are decided by
 * parsing the counter's stored value. An InvalidCondEval during traversal stops the analysis and
 * clears finish, which isFinish reports.
 */
package pnfg.dfa.app;

import java.util.Stack;

import nfg.BatchRecPlayer;

import pnfg.HIR;
import pnfg.Main;
import pnfg.ast.Counter;
import pnfg.ast.CounterConditional;
import pnfg.ast.CounterStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.OutputStmt;
import pnfg.ast.SetStmt;
import pnfg.ast.Value;
import pnfg.dfa.AForwardAnalysis;
import pnfg.dfa.CounterValue;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.InvalidCondEval;
import pnfg.dfa.PathInfo;
import pnfg.dfa.State;
import pnfg.dfa.VarValue;
import pnfg.ir.BranchNode;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;

public class TextDetector extends AForwardAnalysis {
	
	protected boolean finish= true;
	BatchRecPlayer player;
	
	public TextDetector(HIR g, CFG cfg, IFlowSet inputFlow) {
		super(g, cfg, inputFlow);
		doAnalysis();
	}

	@Override
	public void beforeAnalyze(CFGNode stmt) {
		
	}
	
	@Override
	public void initialize(IFlowSet initialFlow){
		beforeFlow= initialFlow.copy();
	}
	
	@Override
	public void visitNode(CFGNode b, Stack<VarValue> sStack, Stack<PathInfo> pStack) {
		if(Main.dfa_debug) System.out.print(b.toString()+"\t");
		if(Main.dfa_debug) System.out.println(b.getClass().getSimpleName()+"\n");
		if(b.stmt==null) return;
		
		if(b.stmt instanceof MoveStmt){
			afterFlow.changeLocation((MoveStmt)b.stmt, sStack, FORWARD, false);
		}else if(b.stmt instanceof SetStmt || b.stmt instanceof CounterStmt){
			// Set and counter statements both go through changeState.
			afterFlow.changeState(b.stmt, sStack, FORWARD, false);
		}else if(b.stmt instanceof OutputStmt){
			// output statements do not change the flow
		}else{
			// Other statement kinds leave the flow unchanged and are only reported in debug mode.
			if(Main.dfa_debug || Main.dfa_debug_text_only) System.out.println("Statements of type "+b.stmt.getClass()+" not handled yet");
		}
	}
	
	@Override
	public void doAnalysis(){
		try{
			doAnalysis(cfg.start);
		}catch(InvalidCondEval e){
			// The exception is not rethrown, so the constructor returns normally and callers must
			// check isFinish.
			finish= false;
		}
	}
	
	@Override
	protected int getCond(BranchNode cond, Stack<VarValue> sStack, Stack<PathInfo> pStack){
		// 2: unknown, 1: true, 0: false
		int result= UNKNOWN;
		if(cond.c!=null){
			result= evalCond(beforeFlow, cond.c, sStack);
			// Path constraints are used only when direct evaluation gives UNKNOWN and at least one
			// branch encloses this one.
			if(result==UNKNOWN && !pStack.isEmpty()){
				// check value range with path constraints
				IFlowSet trueF= new CommonFlowSet(hir);
				// trueF holds what this condition being true implies.
				changeAccordingtoCond(trueF, cond, true, sStack, false);
				// The loop walks from the most recently pushed branch back to the first.
				for(int i=pStack.size()-1;i>=0;i--){
					IFlowSet tmp= new CommonFlowSet(hir);
					PathInfo pi= pStack.get(i);
					changeAccordingtoCond(tmp, pi.branch, pi.whichPath, sStack, false);
					// When the combined set holds exactly one entry, the result is TRUE if that
					// set equals the enclosing branch's own constraint and FALSE otherwise. The
					// first branch that narrows to one entry decides; if none does, the result
					// stays UNKNOWN.
					IFlowSet intersect= tmp.copy().copyFrom(trueF);
					if(intersect.size()==1){
						// has one value left means only this path value can be considered correct
						if(intersect.equals(tmp))	return TRUE;
						else 	return FALSE;
					}
				}
			}

		}else if(cond.counterCond!=null){
			// integer condition
			boolean result_boolean= false;
			CounterConditional ccond= cond.counterCond;
			int lval= getCounterVal(beforeFlow, ccond.lhs, sStack);
			// The right-hand side is always a constant integer.
			int rval= ccond.rhs.getIntValue();
			switch(ccond.operator){
			case CounterConditional.SMALLER:	result_boolean= lval<rval;break;
			case CounterConditional.BIGGER:	result_boolean= lval>rval;break;
			case CounterConditional.SMALLER_EQ:	result_boolean= lval<=rval;break;
			case CounterConditional.BIGGER_EQ:	result_boolean= lval>=rval;break;
			case CounterConditional.NOT_EQ:	result_boolean= lval!=rval;break;
			case CounterConditional.EQUALS:	result_boolean= lval==rval;break;
			// An unknown operator ends the whole process.
			default:System.err.println("ERROR: Unknown counterconditional: "+ccond);System.exit(1);
			}
			// Counter conditions are never UNKNOWN; for example, lval 3 SMALLER rval 5 gives TRUE.
			// An INVALID lval is also compared as a plain int.
			if(result_boolean) result= TRUE;
			else	result= FALSE;
		}
		return result;
	}
	
	private int getCounterVal(IFlowSet flow, Value v, Stack<VarValue> sStack){
		// A simple value names a timer, which timer statements keep under Counter.GLOBAL.
		State counterSt= v.simple ? new State(Counter.GLOBAL, v.v.id) : new State(getValue(sStack, v.v), v.w.id); 
		// The stored counter value is read from afterFlow in its string form and parsed below.
		String counterStVal= afterFlow.getState().get(counterSt).toString();
		// set default value
		int currVal= CounterValue.INVALID;
		// get the string besides [
		int start= counterStVal.indexOf('[');
		// Without a '[' followed later by a ':', there is nothing to parse, and INVALID is
		// returned.
		if(start<0)	return currVal;
		if(counterStVal.indexOf(':', start)<0)	return currVal;
		try{
			// Splitting on '[' or ':' takes the first number. For example, "c[3:5]" splits into
			// "c", "3", "5]" and yields 3; non-numeric text leaves INVALID.
			currVal= Integer.parseInt((counterStVal.split("[\\[:]"))[1]);
		}catch(NumberFormatException e){
			// nothing, return directly
		}
		return currVal;
	}

	public boolean isFinish() {
		return finish;
	}
	
}
