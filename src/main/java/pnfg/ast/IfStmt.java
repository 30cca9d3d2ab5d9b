/*
 * If, elseif and else form a chain of IfStmt nodes linked through elsePart. Each node holds either
 * a Conditional or a CounterConditional, chosen by usesCounters, and a final else node has
 * neither. toString renders the head node, and toStringElse renders each later node. clone copies
 * the whole chain recursively.
 */
package pnfg.ast;

/**
 * Represents a conditional statement. Can be used for both counters-free and counters-using conditionals. If <tt>elsePart</tt> is not null, then this is an <tt>if ... else</tt>
 * construct, as opposed to a simple <tt>if ...</tt> statement.
 *
 */
public class IfStmt extends Stmt {
    /**
     * Picks the condition to print; reify in Action instead checks c first, whatever this flag
     * says.
     */
    public boolean usesCounters;

    public Conditional c;
    public CounterConditional counterCond;

    public StmtList thenStmts;
    /**
     * A linked node with no condition is the plain else.
     */
    public IfStmt elsePart;

    public String toString() {
        return toString("");
    }


    public String toString(String ind) {
        try {
            // The rest of the chain is rendered first and then appended after this node's closing
            // brace, so "if (a) {..} elseif (b) {..} else {..}" comes out as a single string.
            String elsePartStr = (elsePart == null) ? "" : elsePart.toStringElse(ind);
            if (usesCounters)
                return ind + "if (" + counterCond.toString() + ") {\n" +
                        (thenStmts == null ? "" : thenStmts.toString(ind + "   ")) + ind + "}" + elsePartStr;
            else
                return ind + "if (" + c.toString() + ") {\n" +
                        (thenStmts == null ? "" : thenStmts.toString(ind + "   ")) + ind + "}" + elsePartStr;
        } catch (Exception e) {
            // On failure the returned text lists which parts are null instead of giving code, and
            // that text ends up in the output.
            String error = "";
            if (c == null) error += "c is null\n";
            if (counterCond == null) error += "counterCond is null\n";
            if (elsePart == null) error += "elsePart is null\n";
            if (thenStmts == null) error += "thenStmts is null\n";
            if (thenStmts != null) {
                error += "thenStmts is not null\n";
                error += thenStmts.toString();
            }
            return error;
        }
    }

    public String toStringElse(String ind) {
        try {
            String elsePartStr = (elsePart == null) ? "" : elsePart.toStringElse(ind);

            // A node with neither condition is the final else; its own elsePart text, normally
            // empty, is placed before " else {", and only this form ends with a newline.
            if (c == null && counterCond == null)
                return elsePartStr + " else {\n" +
                        (thenStmts == null ? "" : thenStmts.toString(ind + "   ")) + ind + "}\n";
            else {
                if (usesCounters)
                    return " elseif (" + counterCond.toString() + ") {\n" +
                            (thenStmts == null ? "" : thenStmts.toString(ind + "   ")) + ind + "}" + elsePartStr;
                else
                    return " elseif (" + c.toString() + ") {\n" +
                            (thenStmts == null ? "" : thenStmts.toString(ind + "   ")) + ind + "}" + elsePartStr;
            }
        } catch (Exception e) {
            // Errors are printed and the text "ERROR" is returned.
            e.printStackTrace();
            return "ERROR";
        }
    }

    public String toDot() {
        return toString("");
    }

    public Object clone() {
        IfStmt ns = new IfStmt();

        ns.usesCounters = usesCounters;

        // Each part is copied only if present, so null parts stay null; the else chain is cloned
        // recursively.
        if (c != null) ns.c = (Conditional) c.clone();
        if (counterCond != null) ns.counterCond = (CounterConditional) counterCond.clone();
        if (thenStmts != null) ns.thenStmts = (StmtList) thenStmts.clone();
        if (elsePart != null) ns.elsePart = (IfStmt) elsePart.clone();

        return ns;
    }

}
