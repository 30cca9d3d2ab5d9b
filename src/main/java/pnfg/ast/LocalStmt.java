/*
 * Declares local variables and renders them as "local a,b"; it can also give the first name or a
 * copy.
 */
package pnfg.ast;

/**
 * Represents a list of declared LOCAL variables.
 */
public class LocalStmt extends Stmt {
    public String[] vars;

    public String toString() {
        StringBuffer ret = new StringBuffer("local ");
        // vars must hold at least one name, or the indexing throws.
        ret.append(vars[0]);
        for (int i = 1; i < vars.length; i++) {
            ret.append(",");
            ret.append(vars[i]);
        }

        return ret.toString();
    }

    public String first() {
        // Unlike DeclStmt.first, there is no empty check here, so an empty array throws.
        return vars[0];
    }


    public String toString(String ind) {
        return ind + toString() + ";";
    }

    public String toDot() {
        String res = toString("");
        // Drops the trailing ";" that toString(String) appends.
        return res.substring(0, res.length() - 1);
    }

    public Object clone() {
        LocalStmt st = new LocalStmt();
        st.vars = vars.clone();
        return st;
    }
}
