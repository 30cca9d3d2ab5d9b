package pnfg.ast;

/**
 * Represents a counter update statement. Operator can be <tt>assign</tt>, in which case the value of the counter is updated to the right hand side, or <tt>+=</tt>, in
 * which case the counter is increased/decreased accordingly based on the sign.
 *
 */
public class CounterStmt extends Stmt {
    public boolean isTimer = false; // If this statement comes from "timer(n)"
    public int operator;
    public Variable v;
    /**
     * number is compared as text, so "+1" prints as "+=+1" rather than "++".
     */
    public String number; // A value can be "+n", "-n" or "n"
    public String property;

    public static final int ASSIGN = 6;
    public static final int POSTINC = 7;

    public String toString(String ind) {
        String op = "ERROR";

        // An operator that is neither ASSIGN nor POSTINC prints "ERROR" in front of the number.
        if (operator == ASSIGN) op = "=";
        else if (operator == POSTINC) {
            // POSTINC with "1" or "-1" prints as ++ or --. Other numbers print as +=, so "5" gives
            // "v.hp+=5;".
            if (number.equals("1"))
                return ind + v + "." + property + "++;";
            else if (number.equals("-1"))
                return ind + v + "." + property + "--;";
            op = "+=";
        }
        return ind + v + "." + property + op + number + ";";
    }

    public String toDot() {
        String res = toString("");
        // Drops the trailing ';'.
        return res.substring(0, res.length() - 1);
    }

    public Object clone() {
        CounterStmt st = new CounterStmt();
        st.isTimer = isTimer;
        st.operator = operator;
        // v is deep-copied; the strings are immutable and can be shared.
        st.v = (Variable) v.clone();
        st.number = number;
        st.property = property;
        return st;
    }
}
