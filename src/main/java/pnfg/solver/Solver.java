package pnfg.solver;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import pnfg.HIR;
import pnfg.ast.Conditional;
import pnfg.ast.CounterConditional;
import pnfg.ast.CounterStmt;
import pnfg.ast.ForStmt;
import pnfg.ast.FunctionCallStmt;
import pnfg.ast.IfStmt;
import pnfg.ast.MoveBlock;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.ast.Stmt;
import pnfg.ast.StmtList;
import pnfg.ast.Value;
import pnfg.ast.Variable;
import pnfg.util.ActionWrapper;
import pnfg.util.RoomWrapper;
import pnfg.util.SolutionNode;

/**
 * Home-made solver: a backward search from the goal +game.win. A goal is met by the actions whose
 * statements reach it; the conditions guarding that statement become sub-goals, and an action in
 * a room needs the player ("you") in that room first. Goals are SolutionNodes: a leaf holds a
 * value (with operator set to the comparison for a counter test), an && / || node its two sides
 * in left and right.
 */
public class Solver {

	protected HIR hir;
	protected ActionWrapper[] aws;
	protected RoomWrapper[] rws;
	/** the steps found, in the order they are to be done */
	protected Vector steps = new Vector();
	/** goals already met, and goals being worked on (a goal cannot help meet itself) */
	protected LinkedHashSet<String> met = new LinkedHashSet<String>();
	protected LinkedHashSet<String> open = new LinkedHashSet<String>();
	/** the room the player was last put in by the steps */
	protected String here;

	public Solver(){
	}

	public void findWinState(HIR hir){
		this.hir = hir;
		aws = ActionWrapper.loadArrayActions(hir);
		rws = RoomWrapper.loadArrayRooms(hir);

		SolutionNode win = new SolutionNode();
		win.value = value("game", "win");
		if(!solve(win)){
			System.out.println("No way to win found: no action leads to +game.win");
			return;
		}

		System.out.println("Solution steps:");
		for(int i=0;i<steps.size();i++){
			SolutionNode s = (SolutionNode) steps.get(i);
			System.out.println((i+1) + ". " + s);
			markUseful(s);
			if(s.ors != null)
				for(int j=0;j<s.ors.size();j++) markUseful((SolutionNode) s.ors.get(j));
		}
		System.out.println("Useless actions:");
		for(int i=0;i<aws.length;i++)
			if(aws[i].useless) System.out.println("  " + aws[i].name);
		System.out.println("Useless rooms:");
		for(int i=0;i<rws.length;i++)
			if(rws[i].useless) System.out.println("  " + rws[i]);
	}

	/**
	 * Adds to steps what meets the goal, after what meets its sub-goals; false, with steps as
	 * they were, when it cannot be met. The first action that can be used is the step, the
	 * other actions that reach the goal go into its ors.
	 */
	protected boolean solve(SolutionNode goal){
		if(goal.left != null){
			if("||".equals(goal.operator)) return solve(goal.left) || solve(goal.right);
			return solve(goal.left) && solve(goal.right);
		}
		String g = goal.value + (goal.operator == null ? "" : goal.operator);
		if(met.contains(g)) return true;
		if(open.contains(g)) return false;
		open.add(g);

		SolutionNode step = null;
		boolean reached = false;
		for(int i=0;i<aws.length;i++){
			LinkedList<SolutionNode> guards = reaches(aws[i].a.stmts, goal, new LinkedList<SolutionNode>());
			if(guards == null) continue;
			reached = true;
			if(step != null){
				step.addToOrs(node(aws[i], goal));
				continue;
			}
			int mark = steps.size();
			String room = here;
			boolean ok = true;
			for(SolutionNode c : guards)
				if(!solve(c)){
					ok = false;
					break;
				}
			if(ok && aws[i].parent != null) ok = enter(aws[i]);
			if(ok){
				step = node(aws[i], goal);
				if(step.enterBlock) here = step.room;
				steps.add(step);
			}else{
				steps.setSize(mark);
				here = room;
			}
		}
		open.remove(g);
		// a negated state nothing reaches stays as it is at the start
		if(step != null || (!reached && goal.value.invert)){
			met.add(g);
			return true;
		}
		return false;
	}

	/**
	 * Puts the player in the action's room: the goal "room contains you", then the step of
	 * entering it, unless the player is there already. An enter block is itself that step.
	 */
	protected boolean enter(ActionWrapper aw){
		String room = aw.parent.getName();
		if(room.equals(here)) return true;
		SolutionNode in = new SolutionNode();
		in.value = new Value();
		in.value.contains = true;
		in.value.v = variable(room);
		in.value.w = variable("you");
		if(!solve(in)) return false;
		if(!aw.name.startsWith(ActionWrapper.ENTERBLOCK)){
			steps.add(SolutionNode.enterBlock(room));
			here = room;
		}
		return true;
	}

	protected SolutionNode node(ActionWrapper aw, SolutionNode goal){
		SolutionNode n;
		if(aw.name.startsWith(ActionWrapper.ENTERBLOCK))
			n = SolutionNode.enterBlock(aw.parent.getName());
		else if(aw.name.startsWith(ActionWrapper.EXITBLOCK))
			n = SolutionNode.exitBlock(aw.parent.getName());
		else
			n = new SolutionNode(aw, goal);
		return n;
	}

	/**
	 * The conditions guarding the first statement of sl that reaches the goal, after those in
	 * guards; null when none reaches it.
	 */
	protected LinkedList<SolutionNode> reaches(StmtList sl, SolutionNode goal, LinkedList<SolutionNode> guards){
		for(; sl != null; sl = sl.next){
			Stmt s = sl.a;
			LinkedList<SolutionNode> found = null;
			if(s instanceof IfStmt){
				for(IfStmt is = (IfStmt) s; is != null && found == null; is = is.elsePart){
					LinkedList<SolutionNode> inner = new LinkedList<SolutionNode>(guards);
					if(is.c != null) inner.add(condition(is.c));
					else if(is.counterCond != null) inner.add(condition(is.counterCond));
					found = reaches(is.thenStmts, goal, inner);
				}
			}else if(s instanceof ForStmt){
				found = reaches(((ForStmt) s).bodyStmts, goal, guards);
			}else if(s instanceof MoveBlock){
				found = reaches(((MoveBlock) s).bodyStmts, goal, guards);
			}else if(s instanceof FunctionCallStmt){
				found = reaches(((FunctionCallStmt) s).body(hir), goal, guards);
			}else if(sets(s, goal)){
				found = guards;
			}
			if(found != null) return found;
		}
		return null;
	}

	/**
	 * Whether statement s can make the leaf goal true: a set (+, ^, or - for a negated state) of
	 * the state, a move of the object into (or, negated, out of) the container, or any change of
	 * the counter.
	 */
	protected boolean sets(Stmt s, SolutionNode goal){
		Value val = goal.value;
		if(goal.operator != null){
			if(!(s instanceof CounterStmt)) return false;
			CounterStmt cs = (CounterStmt) s;
			return name(cs.v, cs.property).equals(name(val));
		}
		if(s instanceof SetStmt && !val.contains){
			SetStmt ss = (SetStmt) s;
			boolean way = val.invert ? ss.negative : ss.positive;
			return (way || ss.inverse) && name(ss.v, ss.property).equals(name(val));
		}
		if(s instanceof MoveStmt && val.contains){
			MoveStmt ms = (MoveStmt) s;
			Variable to = val.invert ? ms.src : ms.dest;
			return ms.subject.id.equals(val.w.id) && to.id.equals(val.v.id);
		}
		return false;
	}

	protected SolutionNode condition(Conditional c){
		SolutionNode n = new SolutionNode();
		if(!c.infix){
			n.value = c.lhs;
			return n;
		}
		n.operator = c.operator == Conditional.OR ? "||" : "&&";
		n.left = new SolutionNode(n);
		n.left.value = c.lhs;
		n.right = new SolutionNode(n);
		n.right.value = c.rhs;
		return n;
	}

	protected SolutionNode condition(CounterConditional c){
		SolutionNode n = new SolutionNode();
		n.value = c.lhs;
		n.operator = CounterConditional.operatorString(c.operator);
		return n;
	}

	/**
	 * Marks the step's action, its room and the room's enter or exit block as taking part.
	 */
	protected void markUseful(SolutionNode s){
		if(s.aw != null) s.aw.useless = false;
		for(int i=0;i<aws.length;i++){
			if(s.enterBlock && aws[i].name.equals(ActionWrapper.ENTERBLOCK + s.room)) aws[i].useless = false;
			if(s.exitBlock && aws[i].name.equals(ActionWrapper.EXITBLOCK + s.room)) aws[i].useless = false;
		}
		for(int i=0;i<rws.length;i++)
			if(rws[i].room.getName().equals(s.room)) rws[i].useless = false;
	}

	private static String name(Variable v, String property){
		if(property == null) return v.id;
		return v.id + "." + property;
	}

	private static String name(Value val){
		if(val.property) return val.v.id + "." + val.w.id;
		return val.v.id;
	}

	private static Variable variable(String id){
		Variable v = new Variable();
		v.id = id;
		return v;
	}

	private static Value value(String obj, String property){
		Value val = new Value();
		val.property = true;
		val.v = variable(obj);
		val.w = variable(property);
		return val;
	}
}
