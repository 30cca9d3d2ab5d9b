/*
 * Describes an action trigger: a command word with an optional left and right operand, each given
 * either as a variable or as a declaration. toString renders the tuple form, and printFullTrigger
 * renders the command followed by its right variable.
 */
package pnfg.ast;

public class CommandSpec {
    public Variable lhsv;
    public DeclStmt lhsd;

    public String cmd;

    public Variable rhsv;
    public DeclStmt rhsd;

    public String toString() {
        if (lhsv == null && rhsv == null)
            return "(" + cmd + ")";
        else {
            // On each side the variable wins over the declaration; with only rhsv set, the result
            // is "(,cmd,rhsv)", where the left slot is empty but its comma stays.
            String lhs = (lhsv == null) ? ((lhsd == null) ? "" : lhsd.toString()) : lhsv.toString();
            String rhs = "";
            if (rhsv == null) {
                if (rhsd == null)
                    rhs = "";
                else
                    rhs = "," + rhsd.toString();
            } else {
                rhs = "," + rhsv.toString();
            }

            return "(" + lhs + "," + cmd + rhs + ")";
        }
    }


    public String printFullTrigger() {
        // Only rhsv counts here; a right-side declaration is ignored.
        if (rhsv != null) {
            String exp = rhsv.toString();
            return cmd + " " + exp;
        } else {
            return cmd;
        }
    }
}
