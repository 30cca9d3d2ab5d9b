package pnfg.ast;

/**
 * Represents the output statement to the user. Text will be printed in the puzzle part.
 *
 */
public class OutputStmt extends Stmt {
    public java.lang.String s;

    public String toString(String ind) {
        return ind + "\"" + s + "\";";
    }

    public String toString() {
        return toString("");
    }

    public String toDot() {
        String res = toString("");
        // Strips the leading quote and the trailing quote and semicolon. For example, "\"hi\";"
        // becomes "hi".
        return res.substring(1, res.length() - 2);
    }

    public Object clone() {
        OutputStmt st = new OutputStmt();
        st.s = s;
        return st;
    }
}
