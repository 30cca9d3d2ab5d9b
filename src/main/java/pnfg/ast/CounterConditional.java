/*
 * Comparison of a value against an integer constant, using six operator codes. operatorString
 * renders a code as its sign, and invertOpS maps a code to the code of its logical negation.
 */
package pnfg.ast;

/**
 * Represents a conditional expression that involves a counter
 *
 */
public class CounterConditional implements Cloneable {
    public int operator;
    public Value lhs;
    public IntValue rhs;

    public static final int SMALLER = 1;
    public static final int BIGGER = 2;
    public static final int SMALLER_EQ = 3;
    public static final int BIGGER_EQ = 4;
    public static final int NOT_EQ = 5;
    public static final int EQUALS = 6;

    public String toString() {
        return lhs.toString() + " " + operatorString(operator) + " " + rhs.toString();
    }

    /**
     * Codes outside one to six render as "ERROR".
     */
    public static String operatorString(int op) {
        String sign = "ERROR";
        if (op == SMALLER) sign = "<";
        else if (op == BIGGER) sign = ">";
        else if (op == SMALLER_EQ) sign = "<=";
        else if (op == BIGGER_EQ) sign = ">=";
        else if (op == NOT_EQ) sign = "!=";
        else if (op == EQUALS) sign = "==";
        return sign;
    }

    public Object clone() {
        CounterConditional ns = new CounterConditional();
        ns.operator = this.operator;
        // lhs must be non-null; rhs is copied only when present.
        ns.lhs = (Value) this.lhs.clone();
        if (this.rhs != null) ns.rhs = (IntValue) this.rhs.clone();
        return ns;
    }

    public int invertOp() {
        return invertOpS(this.operator);
    }

    /**
     * Returns the complement, not the mirror image, so "x < 3" negated becomes "x >= 3". EQUALS
     * and any unknown code both map to NOT_EQ.
     */
    public static int invertOpS(int op) {
        if (op == SMALLER) return BIGGER_EQ;
        if (op == BIGGER) return SMALLER_EQ;
        if (op == SMALLER_EQ) return BIGGER;
        if (op == BIGGER_EQ) return SMALLER;
        if (op == NOT_EQ) return EQUALS;
        else
            return NOT_EQ;
    }

}
