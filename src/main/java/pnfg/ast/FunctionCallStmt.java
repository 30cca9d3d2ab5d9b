package pnfg.ast;

public class FunctionCallStmt extends Stmt {
    public java.lang.String name;
    public java.lang.String[] params;

    /**
     * params must be non-null. An empty list prints "name();", and several print as "f(a, b);".
     */
    public String toString() {
        String pars = name + "(";
        if (params.length > 0) {
            pars += params[0];
            for (int i = 1; i < params.length; i++)
                pars += ", " + params[i];
        }
        return pars + ");";
    }

    public String toString(String ind) {
        // toString already ends with ';', so none is added here.
        return ind + toString();
    }

    public String toDot() {
        return toString("");
    }

    public Object clone() {
        FunctionCallStmt st = new FunctionCallStmt();
        st.name = name;
        st.params = (String[]) params.clone();
        return st;
    }
}
