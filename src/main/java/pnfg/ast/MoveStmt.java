/*
 * Moves a subject from a source to a destination, each given by a variable, and renders as "move X
 * from A to B".
 */
package pnfg.ast;

public class MoveStmt extends Stmt {
    public Variable subject;
    public Variable src, dest;
    /**
     * Copied by clone but not shown in the rendered text.
     */
    public boolean ignoreBlocks; // Do not take into account room enter/exit
                                 // statements

    public String toString() {
        return "move " + subject + " from " + src + " to " + dest;
    }

    public String toString(String ind) {
        return ind + toString() + ";";
    }

    public String toDot() {
        String res = toString("");
        // Drops the trailing ";".
        return res.substring(0, res.length() - 1);
    }

    public Object clone() {
        MoveStmt ms = new MoveStmt();
        // All three variables must be non-null; each is cloned instead of shared.
        ms.subject = (Variable) subject.clone();
        ms.src = (Variable) src.clone();
        ms.dest = (Variable) dest.clone();
        ms.ignoreBlocks = ignoreBlocks;
        return ms;
    }
}
