package pnfg.ast;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A singly linked list of statements. An empty list is represented by null.
 */
public class StmtList implements Cloneable {
    public Stmt a;
    public StmtList next;

    /**
     * Links the statements of l in order. An empty list gives null.
     */
    public static StmtList build(LinkedList l) {
        StmtList first = null, last = null;
        Iterator it = l.iterator();
        while (it.hasNext()) {
            StmtList sl = new StmtList();
            sl.a = (Stmt) it.next();
            if (first == null) first = sl;
            else last.next = sl;
            last = sl;
        }
        return first;
    }

    /**
     * Deep copy: every statement is cloned, so changing the copy leaves this list intact.
     */
    public StmtList duplist() {
        StmtList first = null, last = null;
        for (StmtList s = this; s != null; s = s.next) {
            StmtList sl = new StmtList();
            sl.a = (Stmt) s.a.clone();
            if (first == null) first = sl;
            else last.next = sl;
            last = sl;
        }
        return first;
    }

    public Object clone() {
        return duplist();
    }

    /**
     * Replaces, in place, every variable named formals[k] by actuals[k], including the bodies of
     * if/else, for and move blocks. Used on a copy of a function body at a call.
     */
    public void replaceParams(String[] formals, String[] actuals) {
        for (StmtList s = this; s != null; s = s.next)
            replaceParams(s.a, formals, actuals);
    }

    private static void replaceParams(Stmt stmt, String[] formals, String[] actuals) {
        if (stmt instanceof MoveStmt) {
            MoveStmt ms = (MoveStmt) stmt;
            replaceParam(ms.subject, formals, actuals);
            replaceParam(ms.src, formals, actuals);
            replaceParam(ms.dest, formals, actuals);
        } else if (stmt instanceof SetStmt) {
            replaceParam(((SetStmt) stmt).v, formals, actuals);
        } else if (stmt instanceof CounterStmt) {
            replaceParam(((CounterStmt) stmt).v, formals, actuals);
        } else if (stmt instanceof IfStmt) {
            // The else part is itself an IfStmt, so the else chain is handled by recursion.
            IfStmt is = (IfStmt) stmt;
            if (is.c != null) {
                replaceParam(is.c.lhs, formals, actuals);
                replaceParam(is.c.rhs, formals, actuals);
            }
            if (is.counterCond != null)
                replaceParam(is.counterCond.lhs, formals, actuals);
            if (is.thenStmts != null)
                is.thenStmts.replaceParams(formals, actuals);
            replaceParams(is.elsePart, formals, actuals);
        } else if (stmt instanceof ForStmt) {
            if (((ForStmt) stmt).bodyStmts != null)
                ((ForStmt) stmt).bodyStmts.replaceParams(formals, actuals);
        } else if (stmt instanceof MoveBlock) {
            if (((MoveBlock) stmt).bodyStmts != null)
                ((MoveBlock) stmt).bodyStmts.replaceParams(formals, actuals);
        }
    }

    private static void replaceParam(Value val, String[] formals, String[] actuals) {
        if (val == null) return;
        replaceParam(val.v, formals, actuals);
        replaceParam(val.w, formals, actuals);
    }

    /**
     * Only the first matching formal is applied, so an actual that is also a formal name is not
     * replaced again.
     */
    private static void replaceParam(Variable v, String[] formals, String[] actuals) {
        if (v == null) return;
        for (int k = 0; k < formals.length; k++)
            if (formals[k].equals(v.id)) {
                v.id = actuals[k];
                return;
            }
    }

    public String toString() {
        return toString("");
    }

    /**
     * Each statement in source syntax, indented by ind and followed by a newline.
     */
    public String toString(String ind) {
        StringBuffer s = new StringBuffer();
        for (StmtList l = this; l != null; l = l.next)
            s.append(l.a.toString(ind)).append("\n");
        return s.toString();
    }
}
