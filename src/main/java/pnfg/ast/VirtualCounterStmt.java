package pnfg.ast;

/**
 * A counter update made up by the analyses from a counter condition, e.g. the effect of taking the
 * true side of "x.c >= 2". It is not a CounterStmt; operator holds a CounterConditional code.
 */
public class VirtualCounterStmt extends Stmt {
    public Variable v;
    public String property;
    public int operator;
    public String number;

    public String toString(String ind) {
        return ind + v + "." + property + " " + CounterConditional.operatorString(operator) + " " + number + ";";
    }

    public String toDot() {
        String res = toString("");
        // Drops the trailing ';'.
        return res.substring(0, res.length() - 1);
    }

    public Object clone() {
        VirtualCounterStmt st = new VirtualCounterStmt();
        st.v = (Variable) v.clone();
        st.property = property;
        st.operator = operator;
        st.number = number;
        return st;
    }
}
