/*
 * A statement block headed by a type keyword, such as the enter and exit blocks that ObjectDecl
 * holds, rendered as "type {...}".
 */
package pnfg.ast;

public class MoveBlock extends Stmt {
    public java.lang.String type;
    public pnfg.ast.StmtList bodyStmts;

    public StmtList getBodyStmts() {
        return bodyStmts;
    }

    public String toString() {
        return toString("");
    }

    public String toString(String ind) {
        try {
            // The indent applies only to the body and the closing brace, not the header; a null
            // body lands in the catch and yields "ERROR".
            String all = type + " {\n" +
                    bodyStmts.toString(ind + "   ") + ind + "}\n";
            return all;
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    public String toDot() {
        return toString("");
    }

    public Object clone() {
        MoveBlock ns = new MoveBlock();

        ns.type = type;
        // A null body stays null in the copy.
        if (bodyStmts != null)
            ns.bodyStmts = (StmtList) bodyStmts.clone();

        return ns;
    }
}
