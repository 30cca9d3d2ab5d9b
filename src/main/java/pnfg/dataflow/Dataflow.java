package pnfg.dataflow;

import java.util.LinkedHashSet;

import pnfg.HIR;
import pnfg.Main;
import pnfg.ast.CounterStmt;
import pnfg.ast.ForStmt;
import pnfg.ast.FunctionCallStmt;
import pnfg.ast.IfStmt;
import pnfg.ast.MoveBlock;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.ast.StatementBlock;
import pnfg.ast.Stmt;
import pnfg.ast.StmtList;
import pnfg.ast.Value;
import pnfg.ast.Variable;
import pnfg.util.ActionWrapper;

/**
 * Builds the read and write sets of every action (start, global, room actions, enter and exit
 * blocks). Names have the form "object.property", and "object.location" for what a move changes
 * or a contains test looks at.
 */
public class Dataflow {

	public HIR hir;
	protected ActionWrapper[] aws;

	public Dataflow(){
	}

	/**
	 * Fills the sets afresh on each call; the statements themselves are left as they are (called
	 * function bodies are walked on a copy).
	 */
	public void analyse(HIR hir){
		this.hir = hir;
		aws = ActionWrapper.loadArrayActions(hir);
		for(int i=0;i<aws.length;i++){
			StatementBlock b = aws[i].a;
			b.readSet.clear();
			b.writeSet.clear();
			walk(aws[i].a.stmts, b);
		}
	}

	private void walk(StmtList sl, StatementBlock b){
		while(sl != null){
			walk(sl.a, b);
			sl = sl.next;
		}
	}

	private void walk(Stmt s, StatementBlock b){
		if(s instanceof SetStmt){
			SetStmt ss = (SetStmt) s;
			b.writeSet.add(name(ss.v, ss.property));
		}else if(s instanceof CounterStmt){
			CounterStmt cs = (CounterStmt) s;
			b.writeSet.add(name(cs.v, cs.property));
		}else if(s instanceof MoveStmt){
			MoveStmt ms = (MoveStmt) s;
			b.readSet.add(ms.subject + ".location");
			b.writeSet.add(ms.subject + ".location");
		}else if(s instanceof IfStmt){
			// each link of the else chain tests its own condition, if any
			for(IfStmt is = (IfStmt) s; is != null; is = is.elsePart){
				if(is.c != null){
					read(is.c.lhs, b);
					if(is.c.infix) read(is.c.rhs, b);
				}else if(is.counterCond != null){
					read(is.counterCond.lhs, b);
				}
				walk(is.thenStmts, b);
			}
		}else if(s instanceof ForStmt){
			walk(((ForStmt) s).bodyStmts, b);
		}else if(s instanceof MoveBlock){
			walk(((MoveBlock) s).bodyStmts, b);
		}else if(s instanceof FunctionCallStmt){
			walk(((FunctionCallStmt) s).body(hir), b);
		}
	}

	private void read(Value val, StatementBlock b){
		if(val.property)
			b.readSet.add(val.v + "." + val.w);
		else if(val.contains)
			b.readSet.add(val.w + ".location");
		else
			b.readSet.add(val.v.toString());
	}

	/**
	 * A bare local or timer has no property: its name alone is used.
	 */
	private static String name(Variable v, String property){
		if(property == null) return v.toString();
		return v + "." + property;
	}

	/**
	 * Prints each pair of actions where one writes what the other reads or writes, with the names
	 * they share; under -v also the read and write sets of both.
	 */
	public void conflictSetsPairs(){
		for(int i=0;i<aws.length;i++){
			for(int j=i+1;j<aws.length;j++){
				StatementBlock a = aws[i].a;
				StatementBlock b = aws[j].a;
				LinkedHashSet<String> shared = new LinkedHashSet<String>();
				for(String n : a.writeSet)
					if(b.readSet.contains(n) || b.writeSet.contains(n)) shared.add(n);
				for(String n : b.writeSet)
					if(a.readSet.contains(n)) shared.add(n);
				if(shared.isEmpty()) continue;
				System.err.println("Conflict: " + aws[i].name + " <-> " + aws[j].name + " on " + shared);
				if(Main.verbose){
					aws[i].a.printReadWrite();
					aws[j].a.printReadWrite();
				}
			}
		}
	}
}
