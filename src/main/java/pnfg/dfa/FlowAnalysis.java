package pnfg.dfa;

import java.util.Stack;

import pnfg.HIR;
import pnfg.ast.Conditional;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.ast.Value;
import pnfg.ast.Variable;
import pnfg.ast.VirtualCounterStmt;
import pnfg.ir.BranchNode;
import pnfg.ir.CFGNode;
import pnfg.ir.Graph;

public abstract class FlowAnalysis implements IDefinition {
  public HIR hir;
  public Graph g;

  public IFlowSet beforeFlow;
  public IFlowSet afterFlow;

  public FlowAnalysis() {}

  public FlowAnalysis(HIR hir, IFlowSet init) {
    this.hir = hir;
    g = hir.getGraph();
    initialize(init);
  }

  public abstract void initialize(IFlowSet init);

  public abstract void beforeAnalyze(CFGNode node);

  public abstract void doAnalysis();

  protected abstract void doAnalysis(CFGNode cfgNode);

  public abstract void visitNode(IFlowSet in, CFGNode node, IFlowSet out, Stack<VarValue> varStack, Stack<PathInfo> autoStack);

  /** This is used for generic variables in the forward analysis
   * @param varStack contains the hypothesized variable value assignment seen so far on this path.
   * @param var is the variable in question, e.g. @a
   */
  public static String getValue(Stack<VarValue> varStack, Variable var) {
    if(!var.generic) return var.id;
    Stack<VarValue> vs=(Stack<VarValue>)varStack.clone();
    while(!vs.isEmpty()) {
      VarValue v = vs.pop();
      if(v.name.equals(var.id)) {
        return v.value;
      }
    }
    return null;
  }

	public int evalCond(IFlowSet in, Conditional c, Stack<VarValue> s) {
    int l = evalExpr(in, c.lhs, s);
		if(c.nofix)
			return l;

		int r = evalExpr(in, c.rhs, s);
    switch(c.operator) {
      case Conditional.OR:
        if(l == TRUE || r == TRUE)
          return TRUE;
        else if(l == FALSE && r == FALSE)
          return FALSE;
        else return UNKNOWN;
      case Conditional.AND:
        if(l == TRUE && r == TRUE)
          return TRUE;
        else if(l == FALSE || r == FALSE)
          return FALSE;
        else return UNKNOWN;
      default:
        return UNKNOWN;
    }
	}

  public int evalExpr(IFlowSet in, Value c, Stack<VarValue> s) {
    // Property tests look up the state keyed by the bound subject and the property name; a missing
    // entry is unknown, and invert flips only known results.
    if(c.property) {
      String key = getValue(s,c.v);
      String property = c.w.id;
      State s2 = new State(key,property);
      StateValue sv = in.getState().get(s2);
      if(sv==null) return UNKNOWN;
      else if(sv.equals("TRUE")) { // LEARNED something = at this point it's truth
        if(c.invert) return FALSE;
        else return TRUE;
      }
      else if(sv.equals("FALSE")) {
        if(c.invert) return TRUE;
        else return FALSE;
      }
      else return UNKNOWN;
    }
    else if(c.contains) {
      String key = getValue(s,c.w);
      String location = getValue(s,c.v);
      LocValue sv = in.getLoc().get(key);
      // check to see if it is an unknown location, then dont worry, not applicable, return unknown
      if (sv==null || sv instanceof UnknownLoc) return UNKNOWN;
      else if(sv.location.equals(location)) {
        if(c.invert)  return FALSE;
        else return TRUE;
      } else {
        if(c.invert)  return TRUE;
        else return FALSE;
      }
    }
		else return UNKNOWN;
  }

  protected boolean isMoveYou(CFGNode lastnode) {
    if(lastnode==null || lastnode.stmt == null) return false;
    // True only for a move whose subject is "you".
    return (lastnode.stmt instanceof MoveStmt) && (((MoveStmt)lastnode.stmt).subject.id.equals("you"));
  }


  /** This is for the branch condition.
   * @param negated is set to true if we are taking the false branch
   * Ideally, this interface should be invoked with a path value to detect diverse paths,
   * but since the branch condition is relative simple, we assume a certain pattern of "conjunctional"
   * conditions! The problem is more complicated than just disjunctional/conjunctional clauses!
   * but loops are indeed special case
   * Does not know when the inverse means the same thing: the use of "not" in the conjuncts should
   * be allowed but this seems to make things too complicated!
   */
  public static void changeAccordingtoCond(IFlowSet in, BranchNode lastnode, boolean negated, Stack<VarValue> s) {
    // A counter condition is applied to the flow set as a virtual counter statement built from the
    // branch condition.
    if(lastnode.usesCounters) {
      Value c = lastnode.counterCond.lhs;
      if(c.invert) negated = !negated;

      VirtualCounterStmt v;
      v = new VirtualCounterStmt();
			v.v = c.v;
			v.property = c.w.id;
			v.operator = lastnode.counterCond.operator;
			v.number = lastnode.counterCond.rhs.value;
			in.changeState(v,s,FORWARD);
    } else {
      Value c = lastnode.c.lhs;
      // An inverted condition swaps which branch counts as negated.
      if(c.invert) negated = !negated;
      if(c.contains) {
        MoveStmt m = new MoveStmt();
        m.subject = c.w;
        m.dest = c.v;
   	    // A plain containment condition is applied as a move of w into v.
   	    if(c.invert==false)
          in.changeLocation(m,s,FORWARD);
        else { // If location!=corresponding location, assume it is in other location
          // other location options are not taken into account
          String obj = getValue(s,m.subject);
          String loc = getValue(s,m.dest);
          // Records the location together with the negated flag instead of performing a move.
          LocValue lv = new LocValue(loc,negated);
          in.getLoc().put(obj,lv);
        }
      } else if(c.property) {
        SetStmt sts;
        sts = new SetStmt();
        sts.v = c.v;
        sts.property = c.w.id;
        sts.inverse = negated;
        sts.maybe = false;
        sts.negative = false;
        sts.positive = false;
        // Exactly one flag is set: positive on the negated branch, negative on the other; maybe
        // stays false.
        if(sts.inverse) sts.positive = true;
        else sts.negative = true;
        in.changeState(sts,s,FORWARD);
      }
    }
  }

  public void testOut(String s) {
    System.out.println(s);
  }
}
