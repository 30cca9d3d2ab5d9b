package pnfg.dfa;

import java.util.Stack;

import pnfg.HIR;
import pnfg.ast.Conditional;
import pnfg.ast.Counter;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.ast.Value;
import pnfg.ast.Variable;
import pnfg.ast.VirtualCounterStmt;
import pnfg.ir.BranchNode;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;
import pnfg.ir.Graph;

/**
 * Base for analyses over a CFG. Subclasses own the traversal and the before and after flow sets.
 * Conditions and expressions evaluate to three values: 1 true, 0 false, 2 unknown.
 */
public abstract class AFlowAnalysis implements IDefinition {
	public HIR hir;
	public Graph g;
	public CFG cfg;
	public IFlowSet beforeFlow;
	public IFlowSet afterFlow;
	
	public AFlowAnalysis()
	{
		
	}
	
	/**
	 * h must be non-null. g and cfg are set before initialize runs, so subclasses may use them
	 * there.
	 */
	public AFlowAnalysis(HIR h, CFG c, IFlowSet init)
	{
		hir = h;
		g = hir.getGraph();
		cfg = c;

		// initialize the before and after flow
		initialize(init);
	}
	
	public abstract void initialize(IFlowSet init);
	
	/**
	 * function before analyze a node
	 */
	public abstract void beforeAnalyze(CFGNode cur);
	
	/**
	 * function to do the analysis
	 */
	public abstract void doAnalysis() throws InvalidCondEval;
	
	/**
	 * Analyze a CFG node
	 */
	protected abstract void doAnalysis(CFGNode cur) throws Exception;
	
	/**
	 * small traversal function
	 */
	public abstract void visitNode(CFGNode cur, Stack<VarValue> bindings, Stack<PathInfo> path);
	
	/**
	 * small helper function
	 */
	public static String getValue(Stack<VarValue> bindings, Variable x)
	{
		// A non-generic variable resolves to its own id. A generic one resolves to the most
		// recently pushed binding with that name, or null if there is none. For example, bindings
		// [x=lamp, x=key] give key for x.
		String val = null;
		if(!x.generic)
			return x.id;
		else
		{
			// Popping from a clone scans from the top, so inner bindings shadow outer ones and the
			// caller's stack keeps its contents.
			Stack<VarValue> temp = (Stack<VarValue>) bindings.clone();
			while(!temp.isEmpty())
			{
				VarValue b = temp.pop();
				if(b.name.equals(x.id))
				{
					val = b.value;
					break;
				}
			}
		}
		return val;
	}
	
	/**
	 * Evaluates the condition against the given flow set.
	 */
	public int evalCond(IFlowSet cur, Conditional cond, Stack<VarValue> bindings)
	{
		// Three-valued logic: for "and", a false operand wins over an unknown one; for "or", a
		// true operand wins. For example, and(FALSE,UNKNOWN)=FALSE, or(TRUE,UNKNOWN)=TRUE, or(FALSE,UNKNOWN)=UNKNOWN.
		int cresult = UNKNOWN;
		// For nofix conditions only lhs is evaluated, and its result is returned as is.
		int left = evalExpr(cur,cond.lhs,bindings);
		int right = UNKNOWN;
		// shall we continue?
		if(cond.nofix)
			return left;
		else
			right = evalExpr(cur,cond.rhs,bindings);
		
		// now second eval result
		switch(cond.operator)
		{
		case Conditional.AND: // and
			if(left==TRUE && right==TRUE)
				cresult = TRUE;
			else if(left==FALSE || right==FALSE)
				cresult = FALSE;
			else
				cresult = UNKNOWN;
			break;
		case Conditional.OR: // or
			if(left==TRUE || right==TRUE)
				cresult = TRUE;
			else if(left==UNKNOWN || right==UNKNOWN)
				cresult = UNKNOWN;
			else
				cresult = FALSE;
			break;
		// Operators other than 1 and 2 yield unknown.
		default:
			cresult = UNKNOWN;
			break;
		}
		
		// return result
		return cresult;
	}
	
	public int evalExpr(IFlowSet cur, Value expr, Stack<VarValue> bindings)
	{
		// Only property and containment expressions are evaluated; any other form is unknown.
		// invert flips a known result but leaves UNKNOWN as is.
		int result = UNKNOWN;
		
		// CASE 1 - foo.state
		if(expr.property)
		{
			// first try to fetch the instance and state
			String obj = getValue(bindings,expr.v);
			String state = expr.w.id;
			
			// now search the current state
			State cstate = new State(obj,state);
			StateValue sv = cur.getState().get(cstate);

			// A missing state entry counts as unknown, not false.
			if(sv==null)
			{
				result = UNKNOWN;
			}
			else if(sv.equals("TRUE"))
			{
				if(expr.invert)
					result = FALSE;
				else
					result = TRUE;
			}
			else if(sv.equals("FALSE"))
			{
				if(expr.invert)
					result = TRUE;
				else
					result = FALSE;
			}
			else
				result = UNKNOWN;
		}
		// case 2 - isIn(foo, bar)
		// also handles...
		//			foo is in bar
		else if(expr.contains)
		{
			// fetch values..
			String obj = getValue(bindings,expr.w);
			// For containment, w is the contained object and v the container.
			String ref = getValue(bindings,expr.v);
			
			// now search the current location info
			LocValue sv = cur.getLoc().get(obj);
			// An unknown location never decides containment. A known location other than ref gives
			// false.
			if(sv==null || sv instanceof UnknownLoc)
			{
				result = UNKNOWN;
			}
			else if(sv.location.equals(ref))
			{
				if(expr.invert)
					result = FALSE;
				else
					result = TRUE;
			}
			else
			{
				if(expr.invert)
					result = TRUE;
				else
					result = FALSE;
			}
		}
		else
		{
			result = UNKNOWN;
		}
		
		return result;
	}
	
	protected boolean isMoveYou(CFGNode cur)
	{
		if(cur==null || cur.stmt==null)
			return false;

		// return if we are 'you' move stmt
		return cur.stmt instanceof MoveStmt && ((MoveStmt)cur.stmt).subject.id.equals("you");
	}
	
	/**
	 * Narrows data to what must hold on one edge of the branch: inverse is true for the true edge
	 * (the callers' whichPath) and false for the false edge. For infix conditions only "and" is
	 * applied, because both operands must hold. "or" leaves data unchanged and returns false.
	 */
	public static boolean changeAccordingtoCond(IFlowSet data, BranchNode cur, boolean inverse, Stack<VarValue> bindings, boolean annotation)
	{
		// first test if timer!!
		if(cur.usesCounters)
		{
			// create virtual stmt
			Value v = cur.counterCond.lhs;
			if(v.invert)
				inverse = !inverse;
			
			// now build new cond
			VirtualCounterStmt stmt = new VirtualCounterStmt();
			stmt.v = v.v;
			// A simple value names a timer, which timer statements keep under Counter.GLOBAL.
			if(v.simple) {
				stmt.v = new Variable();
				stmt.v.id = Counter.GLOBAL;
			}
			stmt.property = v.simple ? v.v.id : v.w.id;
			// the false edge takes the inverted comparison
			stmt.operator = inverse ? cur.counterCond.operator : cur.counterCond.invertOp();
			stmt.number = cur.counterCond.rhs.value;
			
			// update the state
			return data.changeState(stmt, bindings, FORWARD, annotation);
		}
		else
		{
			if(cur.c.nofix)
			{
				return changeAccordingtoCondTest(data,cur,inverse, bindings, annotation, cur.c.lhs);
			}
			else if(cur.c.infix)
			{
				// only 'and' conditions are applied
				if(cur.c.operator==Conditional.AND)
				{
					// The lhs result is dropped; the returned value reflects only the rhs update.
					changeAccordingtoCondTest(data,cur,inverse, bindings, annotation, cur.c.lhs);
					return changeAccordingtoCondTest(data,cur,inverse, bindings, annotation, cur.c.rhs);			
				}
			}
		}
		
		return false;
	}

	/**
	 * Applies one atom to data in place. A property atom becomes a definite set statement:
	 * positive on the edge where the atom holds, negative on the other. A containment atom
	 * overwrites the location but still returns false.
	 */
	public static boolean changeAccordingtoCondTest(IFlowSet data, BranchNode cur, boolean inverse, Stack<VarValue> bindings, boolean annotation, Value v)
	{
		// apply inversion
		if(v.invert)
			inverse = !inverse;
		
		// first check 'is in' will have the form:
		//		v1 is in v0 
		if(v.contains)
		{
			// create a move stmt
			MoveStmt stmt = new MoveStmt();
			stmt.subject = v.w;
			stmt.dest = v.v;
			
			// fetch object names
			String obj = getValue(bindings,stmt.subject);
			String ref = getValue(bindings,stmt.dest);
			
			// update the object
			LocValue value = new LocValue(ref, !inverse);
			data.getLoc().put(obj, value);
		}
		// second check if the form is like
		//			v1.state is STATE
		else if(v.property)
		{
			// create a set statement
			SetStmt stmt = new SetStmt();
			stmt.v = v.v;
			stmt.property = v.w.id;
			stmt.inverse = inverse;
			stmt.maybe = false; // is sure
			stmt.negative = false;
			stmt.positive = false; 
			if(stmt.inverse)
				stmt.positive = true;
			else
				stmt.negative = true;
			
			// now play with these statements
			return data.changeState(stmt, bindings, FORWARD, annotation);
		
		}	
		
		return false;
	}
	
	
	public void testOut(String msg)
	{
		System.out.println(msg);
	}
}
