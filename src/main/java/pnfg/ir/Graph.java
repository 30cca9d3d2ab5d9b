package pnfg.ir;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import pnfg.HIR;
import pnfg.Main;
import pnfg.ast.Action;
import pnfg.ast.Conditional;
import pnfg.ast.CounterStmt;
import pnfg.ast.DeclStmt;
import pnfg.ast.ForStmt;
import pnfg.ast.FunctionCallStmt;
import pnfg.ast.IfStmt;
import pnfg.ast.MoveBlock;
import pnfg.ast.MoveStmt;
import pnfg.ast.OutputStmt;
import pnfg.ast.SetStmt;
import pnfg.ast.Stmt;
import pnfg.ast.StmtList;
import pnfg.ast.ThreadObject;

/**
 * This is the class that handles translating
 * the source program into the IR. It will have access to the HIR
 * and will need to keep data about all the PNFGs.
 */
public class Graph implements Cloneable {
	/**
	 * enterCFG and exitCFG are keyed by room name and kept out of cfg, so action lookups never
	 * return them.
	 */
	public HIR hir;
	public LinkedList<CFG> cfg = new LinkedList<CFG>();
	public HashMap<String, CFG> enterCFG = new HashMap<String, CFG>();
	public HashMap<String, CFG> exitCFG = new HashMap<String, CFG>();

	/**
	 * CFGs are added in a fixed order: start action, global actions, then per room its action
	 * handlers. getStartCFG and getCFG return the first match in this order.
	 */
	public Graph(HIR hir) {
		this.hir = hir;

		// generate the CFG of the start action
		cfg.add(computeCFG(hir.startAction, null, "start", "", false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		//Create cfg for all global actions
		for (int i = 0; i < hir.actions.length; i++) {
			cfg.add(computeCFG(hir.actions[i],
					null , hir.actions[i].c.toString(),
					hir.actions[i].c.printFullTrigger(),
					true));
		}

		for (int i = 0; i < hir.rooms.length; i++){
			Room r = hir.rooms[i];
			// Handlers are taken from a copy in declaration order, so removing them below leaves
			// the room's list unchanged.
			LinkedList<Action> acts = (LinkedList<Action>)r.getActions().clone();

			// Generate the exit blocks and add them
			if (r.hasExitBlock()){
				// The colon in "[room:exit]" makes computeCFG mark the start node non-global with
				// env set to the room.
				CFG cg = computeCFG(r.getExitBlock().getBodyStmts(), "[" + r.getName() + ":exit]",false); //$NON-NLS-1$ //$NON-NLS-2$
				exitCFG.put(r.getName(), cg);
			}

			// generate the action handlers
			while(!acts.isEmpty()){
				Action a = acts.remove();
				CFG cg = computeCFG(a, r.getName(), "[" + r.getName() + "] " + a.c.toString(), a.c.printFullTrigger(), true);
				cfg.add(cg);
			}

			// generate the enter blocks and add them
			if (r.hasEnterBlock()){
				CFG cg = computeCFG(r.getEnterBlock().getBodyStmts(), "[" + r.getName() + ":enter]", false); //$NON-NLS-1$ //$NON-NLS-2$
				enterCFG.put(r.getName(), cg);
			}
		}	
	}

	protected Graph(){}

	public CFG getEnterBlock(String roomName){
		return enterCFG.get(roomName);
	}

	public CFG getExitBlock(String roomName){
		return exitCFG.get(roomName);
	}

	/**
	 * rName becomes the start node's room scope; it is null for global actions.
	 */
	private CFG computeCFG(Action a, String rName, String actionName, String triggerName, boolean withThreads) {
		StmtList body = a.stmts;
		if (withThreads) {
			body = addThreads(body);
		}
		LinkedList<CFGNode> cfgStmts = this.buildPseudoCFG(body);
		StartNode start = new StartNode(a.c, rName);
		FinishNode finish = new FinishNode(start);
		CFGBuilder(start, cfgStmts, finish);
		return new CFG(start, finish, actionName, triggerName); 
	}

	/**
	 * Appends copies of every thread's statements to a copy of body, so the action's own list is
	 * unchanged. Returns body itself when threads are off or none exist.
	 */
	private StmtList addThreads(StmtList body) {
		StmtList ret = body;
		if (Main.allowThreads && hir.threads.size() > 0) {
			ret = body.duplist();
			ThreadObject to;
			for (Iterator<ThreadObject> t = hir.threads.iterator(); 
			t.hasNext();) {
				to = t.next();
				if (to.stmts != null) {
					append(ret, to.stmts.duplist());
				}
			}
		}
		return ret;
	}

	private void append(StmtList first, StmtList second) {
		StmtList last;
		// Walks to the tail; first must be non-null.
		for (last = first; last.next != null; last = last.next);
		last.next = second;
	}

	private CFG computeCFG(StmtList sl, String actionName, boolean withThreads) {
		StmtList body = sl;
		if (withThreads) {
			body = addThreads(sl);
		}
		LinkedList<CFGNode> cfgStmts = this.buildPseudoCFG(body);
		StartNode start = new StartNode();
		// E.g. "[hall:exit]" gives env "hall". Without a colon the start node keeps its defaults.
		int index = actionName.indexOf(":"); //$NON-NLS-1$
		if(index != -1){//It is not start, empty action block, or go action block
			start.global = false; 
			start.env = actionName.substring(1, index);
		}

		FinishNode finish = new FinishNode(start);
		CFGBuilder(start, cfgStmts, finish);
		return new CFG(start, finish, actionName); 
	}

	/**
	 * Takes the AST for an action and creates a flat list of nodes,
	 * splitting infix conditionals into nested if statements
	 * and resolving function calls into the appropriate block.
	 */
	private LinkedList<CFGNode> buildPseudoCFG(StmtList stmts){
		LinkedList<CFGNode> acyclicCFG = new LinkedList<CFGNode>();
		StmtList curr = stmts;

		while(curr != null){
			if(curr.a instanceof IfStmt){
				if(((IfStmt) curr.a).c != null &&
					((IfStmt) curr.a).c.infix){

					// Operator 2 is the AND case; any other infix operator is handled as OR.
					if(((IfStmt) curr.a).c.operator == Conditional.AND){ //AND case
						IfStmt child = new IfStmt();
						child.c = new Conditional();
						child.c.infix = false;
						child.c.nofix = true;
						// A and B becomes if(A){ if(B) then else E } else E. The else part is
						// shared by both levels, not copied.
						child.c.lhs = ((IfStmt) curr.a).c.lhs;

						IfStmt child2 = new IfStmt();
						child2.c = new Conditional();
						child2.c.infix = false;
						child2.c.nofix = true;
						child2.c.lhs = ((IfStmt) curr.a).c.rhs;
						child2.thenStmts = ((IfStmt) curr.a).thenStmts;
						child2.elsePart = ((IfStmt) curr.a).elsePart;

						child.thenStmts = new StmtList();
						LinkedList<Stmt> thenStmts = new LinkedList<Stmt>();
						thenStmts.add(child2);
						child.thenStmts = StmtList.build(thenStmts);
						child.elsePart = ((IfStmt) curr.a).elsePart;

						acyclicCFG.add(new CFGNode(child));

					}else{ //OR case

						IfStmt child = new IfStmt();
						child.c = new Conditional();
						child.c.infix = false;
						child.c.nofix = true;
						// A or B becomes if(A) then else { if(B) then else E }. The then part is
						// shared by both levels.
						child.c.lhs = ((IfStmt) curr.a).c.lhs;
						child.thenStmts = ((IfStmt) curr.a).thenStmts;

						IfStmt child2 = new IfStmt();
						child2.c = new Conditional();
						child2.c.infix = false;
						child2.c.nofix = true;
						child2.c.lhs = ((IfStmt) curr.a).c.rhs;
						child2.thenStmts = ((IfStmt) curr.a).thenStmts;
						child2.elsePart = ((IfStmt) curr.a).elsePart;

						child.elsePart = new IfStmt();
						LinkedList<Stmt> thenStmts = new LinkedList<Stmt>();
						thenStmts.add(child2);
						child.elsePart.thenStmts = StmtList.build(thenStmts);
						acyclicCFG.add(new CFGNode(child));

					}
				}else{
					acyclicCFG.add(new CFGNode(curr.a));
				}
			}else if(curr.a instanceof FunctionCallStmt){
				// Calls are inlined.
				acyclicCFG.addAll(this.buildPseudoCFG(((FunctionCallStmt) curr.a).body(hir)));
			}else{
				acyclicCFG.add(new CFGNode(curr.a));
			}
			curr = curr.next;
		}

		return acyclicCFG;
	}

	/**
	 * Links the given nodes into a CFG between <code>s</code> and
	 * <code>afterS</code>, unrolling loops over the values of their set
	 * and turning if statements into branch and merge nodes.
	 * Discard nodes for declared locals are placed before <code>afterS</code>.
	 */
	private void CFGBuilder(CFGNode s, LinkedList<CFGNode> stmts, CFGNode afterS) {
		CFGNode curCfg = s;
		CFGNode next;

		// Works on a copy, so the caller's list is not consumed.
		LinkedList<CFGNode> source = (LinkedList<CFGNode>)stmts.clone();
		LinkedList<VarDeclNode> localStack = new LinkedList<VarDeclNode>();

		while (!source.isEmpty()) {
			next = source.remove();
			Stmt temp = null;

			if(next.stmt instanceof MoveBlock) temp = next.stmt;
			else if(next.stmt instanceof MoveStmt) temp = next.stmt;
			else if(next.stmt instanceof OutputStmt) temp = next.stmt;
			else if(next.stmt instanceof SetStmt)	temp = next.stmt;
			else if(next.stmt instanceof CounterStmt)	temp = next.stmt;
			else if(next.stmt instanceof DeclStmt){
				DeclStmt elem = (DeclStmt)next.stmt;
				VarDecl v = new VarDecl(elem);
				// Declared variables are themselves nodes. They are chained in and collected so
				// their discard nodes can be placed before afterS.
				localStack.addAll(v.vars);
				curCfg.postNode = v.vars.getFirst();
				v.vars.getFirst().preNode = curCfg;
				curCfg = v.vars.getLast();
				continue;
			}
			else if(next.stmt instanceof ForStmt){
				ForStmt elem = (ForStmt)next.stmt;
				SetDescriptor declSet = this.hir.findSet(elem.declType);
				// The loop is unrolled: one begin, body and end per set member, in set order. Each
				// body is rebuilt from the AST so copies share no nodes. An empty set adds
				// nothing.
				for(int i = 0; i < declSet.contents.size(); i++){
					LoopBeginNode loopBegin = new LoopBeginNode(elem);
					loopBegin.value = (String) declSet.contents.get(i);
					curCfg.postNode = loopBegin;
					loopBegin.preNode = curCfg;

					LinkedList<CFGNode> forStmt = this.buildPseudoCFG(elem.bodyStmts);

					CFGNode loopEnd = new LoopEndNode(loopBegin);

					this.CFGBuilder(loopBegin, forStmt, loopEnd);
					curCfg = loopEnd;
				}
				next = (source.isEmpty()) ? null : source.getFirst();
				curCfg.postNode = next;
				if(next != null) next.preNode = curCfg;
				continue;
			}else if(next.stmt instanceof IfStmt){
				BranchNode ifs = new BranchNode((IfStmt)next.stmt);
				curCfg.postNode = ifs;
				ifs.preNode = curCfg;

				// The merge node is the branch's postNode; both arms run from their dummy heads
				// and end at this merge node.
				MergeNode end = new MergeNode(ifs);
				ifs.postNode = end;
				end.preNode = ifs;

				LinkedList<CFGNode> target = this.buildPseudoCFG(((IfStmt)next.stmt).thenStmts);
				this.CFGBuilder(ifs.trueBranch, target, end);

				if(((IfStmt)next.stmt).elsePart != null){
					// Switches the merge node so the else arm's last node is stored in
					// fromFalseBranch.
					end.buildingTrueBranch = false;
					target = this.buildPseudoCFG(((IfStmt) next.stmt).elsePart.thenStmts);
					this.CFGBuilder(ifs.falseBranch, target, end);
				}else{
					// Without an else the false arm is null.
					ifs.falseBranch = null;
				}

				next = (source.isEmpty()) ? null : source.getFirst();
				end.postNode = next;
				if(next != null)	next.preNode = end;

				curCfg = end;
				continue;
			}else{
				// Other statement kinds are printed and left out of the graph.
				System.out.print("do nothing: " + next.stmt.getClass().getName()); //$NON-NLS-1$
			}

			if(temp != null){
				curCfg.postNode = next;
				next.preNode = curCfg;
				curCfg = next;
			}
		}

		if(afterS != null){
			curCfg.postNode = afterS;
			if(afterS instanceof MergeNode){
				MergeNode m = (MergeNode)afterS;
				// Records which arm ends here, based on the merge node's current flag.
				if(m.buildingTrueBranch)	m.fromTrueBranch = curCfg;
				else m.fromFalseBranch = curCfg;
			}
			afterS.preNode = curCfg;
		}
		// Discards go right before afterS, closing the scope built here: one loop iteration, one
		// arm, or the whole action.
		afterS.addLocals(localStack);
	}

	/**
	 * Get the start-up action's CFG.
	 * Returns null if none exists.
	 * @return CFG
	 */
	public CFG getStartCFG() {
		CFG cfg;
		for (int i = 0; i < this.cfg.size(); i++) {
			cfg = this.cfg.get(i);
			if (CFG.isStartAction(cfg)) {
				return cfg;
			}
		}
		return null;
	}

	/**
	 * Returns a list of CFG objects that
	 * match the specified room. If
	 * room is <b>null</b> the global actions
	 * are returned. Otherwise the global actions
	 * and the action handlers for objects in the <code>room</code>
	 * are returned.
	 * @param room
	 * @return LinkedList<CFG>
	 */
	public LinkedList<CFG> getActions(String room) {
		CFG cfg;
		LinkedList<CFG> ret = new LinkedList<CFG>();
		for (int i = 0; i < this.cfg.size(); i++) {
			cfg = this.cfg.get(i);
			// A null env marks a global handler, including start; others must match the room
			// exactly.
			if (cfg.start.env == null || cfg.start.env.equals(room)) {
				ret.add(cfg);
			}
		}
		return ret;
	}

	/**
	 * Gets the CFG that matches <code>name</code> and <code>room</code>
	 * If <code>room</code> is <b>null</b>, a global action is searched for.
	 * @param name
	 * @param room
	 * @return CFG
	 */
	public CFG getCFG(String name, String room) {
		CFG ret = null;
		CFG cfg;
		// Surrounding spaces are ignored, and "start" always means the start action.
		name = name.trim();
		if (name.equals("start"))  //$NON-NLS-1$
			return getStartCFG();
		for (int i = 0; i < this.cfg.size(); i++) {
			cfg = this.cfg.get(i);
			if (!CFG.isStartAction(cfg)) {
				if (room == null) {
					if (cfg.start.spec.cmd.equals(name) && cfg.start.global) {
						return cfg;
					}
				} else if (cfg.start.spec.cmd.equals(name)
						&& room.equals(cfg.start.env)) {
					return cfg;
				}
			}
		}
		return ret;
	}

	@Override
	public Graph clone() {
		// Shallow copy: the lists and maps are new, but the CFGs and the HIR are shared.
		Graph deepCopy = new Graph();
		deepCopy.hir = this.hir;
		deepCopy.cfg = (LinkedList)this.cfg.clone();
		deepCopy.enterCFG = (HashMap)this.enterCFG.clone();
		deepCopy.exitCFG = (HashMap)this.exitCFG.clone();
		return deepCopy;
	}
}
