package pnfg.ast;

/**
 * Represents a thread declaration. A conditional thread holds a single IfStmt whose then part is
 * the thread body.
 */
public class ThreadObject {
    public StmtList stmts;

    public String toString() {
        return "thread () {\n" + (stmts == null ? "" : stmts.toString("   ")) + "}\n";
    }
}
