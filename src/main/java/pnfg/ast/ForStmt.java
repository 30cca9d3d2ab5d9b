/*
 * Loop over a typed variable, in for or forall form, with a body of statements; it renders itself
 * as source text and clones itself.
 */
package pnfg.ast;

/**
 * Represents a for statement. E.g.
 * for(Person $p) {}
 * forall(Person $p) {}
 *
 */
public class ForStmt extends Stmt {
    public java.lang.String declType;
    public java.lang.String declName;
    public StmtList bodyStmts;
    public boolean forall;

    public String toString() {
        return toString("");
    }

    public String toString(String ind) {
        // Any exception while rendering, such as a null body, is printed and the text "ERROR" is
        // returned.
        try {
            String allstr = forall ? "forall" : "for";
            return ind + allstr + " (" + declType + " $" + declName + ") {\n" +
                    bodyStmts.toString(ind + "   ") + ind + "}\n";
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    public String toDot() {
        return toString("");
    }

    public Object clone() {
        ForStmt ns = new ForStmt();

        ns.declType = declType;
        ns.declName = declName;
        // A null body stays null in the copy.
        if (bodyStmts != null)
            ns.bodyStmts = (StmtList) (bodyStmts.clone());
        ns.forall = forall;

        return ns;
    }
}
