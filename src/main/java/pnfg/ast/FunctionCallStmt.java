package pnfg.ast;

import pnfg.HIR;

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

    /**
     * A copy of the called function's body with the arguments in place of its parameters, so the
     * definition stays intact. The function is looked up by name plus argument count, e.g. "move"
     * with 2 arguments gives "move2", and must exist.
     */
    public StmtList body(HIR hir) {
        Function f = (Function) hir.functions.get(name + params.length);
        StmtList body = f.stmts.duplist();
        if (f.params.length != 0)
            body.replaceParams(f.params, params);
        return body;
    }

    public Object clone() {
        FunctionCallStmt st = new FunctionCallStmt();
        st.name = name;
        st.params = params.clone();
        return st;
    }
}
