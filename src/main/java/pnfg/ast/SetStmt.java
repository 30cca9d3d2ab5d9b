package pnfg.ast;

/**
 * Represents a logical variable update e.g. +$p.ispaid. Represents a property update with respect to actor&object.
 *
 */
public class SetStmt extends Stmt {
    /**
     * These flags are tested in order, positive, negative, then inverse. The first true one picks
     * the prefix +, - or !; if none is true there is no prefix.
     */
    public boolean positive;
    public boolean negative;
    public boolean inverse;

    public boolean maybe; // printed as a '?' after the command modifier

    public Variable v;
    public String property;


    public String toString(String ind) {
        String mod = "";
        // The '?' follows the modifier, as in "+?v.p;".
        String m = maybe ? "?" : "";
        if (positive) mod = "+";
        else if (negative) mod = "-";
        else if (inverse) mod = "^";
        // A local has no property: "+t;".
        return ind + mod + m + v + (property == null ? "" : "." + property) + ";";
    }

    public String toString() {
        return toString("");
    }

    public String toDot() {
        String res = toString("");
        // Drops the trailing ';'.
        return res.substring(0, res.length() - 1);
    }

    public Object clone() {
        SetStmt st = new SetStmt();
        st.positive = positive;
        st.negative = negative;
        st.inverse = inverse;
        st.maybe = maybe;
        st.v = (Variable) v.clone();
        st.property = property;
        return st;
    }
}
