/*
 * Declares one or more named variables of one type, rendered in the form "Type $a,$b". It also
 * tests whether a name is declared and returns the first name or a copy.
 */
package pnfg.ast;

/**
 * Represents a declaration of several variables
 */
public class DeclStmt extends Stmt {
    public java.lang.String type;
    public java.lang.String[] decls;

    public String toString() {
        // decls must hold at least one name or the indexing throws; type "Person" with decls {p,
        // q} gives "Person $p,$q".
        StringBuffer ret = new StringBuffer(type);

        ret.append(" $");
        ret.append(decls[0]);
        for (int i = 1; i < decls.length; i++) {
            ret.append(",$");
            ret.append(decls[i]);
        }

        return ret.toString();
    }

    public String first() {
        // Ends the whole process with status 1 when there are no names, rather than throwing.
        if (decls == null || decls.length == 0) {
            System.err.println("No declared objects in type: " + type);
            System.exit(1);
        }
        return decls[0];
    }

    public boolean declares(String name) {
        // Names are compared exactly and without the "$" prefix; a null decls array throws here.
        for (int i = 0; i < decls.length; i++)
            if (name.equals(decls[i]))
                return true;

        return false;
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
        DeclStmt st = new DeclStmt();
        st.type = type;
        // The array is copied, so later slot changes in one copy do not affect the other.
        st.decls = decls.clone();
        return st;
    }
}
