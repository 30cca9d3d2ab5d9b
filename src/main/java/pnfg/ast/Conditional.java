/*
 * Boolean condition that is either a single value or two values joined by OR or AND, with infix
 * selecting the form. clone copies the values as well as the fields.
 */
package pnfg.ast;

/**
 * Represents a conditional expression
 *
 */
public class Conditional implements Cloneable {
    public boolean infix;
    public boolean nofix;
    public int operator;
    public Value lhs;
    public Value rhs;
    public static final int OR = 1;
    public static final int AND = 2;

    public String toString() {
        if (infix) {
            // An unknown operator code prints "ERROR" between the operands instead of failing.
            String op = "ERROR";
            if (operator == OR) op = "||";
            else if (operator == AND) op = "&&";
            return lhs.toString() + " " + op + " " + rhs.toString();
        } else
            return lhs.toString();
    }

    public Object clone() {
        Conditional nc = new Conditional();
        nc.infix = this.infix;
        nc.nofix = this.nofix;
        nc.operator = this.operator;
        // lhs must be non-null; rhs is copied only when present, as in the non-infix form.
        nc.lhs = (Value) lhs.clone();
        if (rhs != null) nc.rhs = (Value) rhs.clone();
        return nc;
    }

}
