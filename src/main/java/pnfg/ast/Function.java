/*
 * A named function holding its parameter names and its body; the params array is filled in order
 * through addParam.
 */
package pnfg.ast;

import java.util.LinkedList;

public class Function {
    public java.lang.String name;
    public java.lang.String[] params;
    public pnfg.ast.StmtList stmts;

    public LinkedList scope;

    /**
     * Counts the filled slots; params must already be allocated with the right length, or the next
     * addParam throws ArrayIndexOutOfBoundsException.
     */
    private int paramIndex = 0; // Used to build up params array
    public void addParam(java.lang.String param) {
      params[paramIndex++] = param;
    }

    public String toString() {
        String paramsString = "";
        // Commas go between parameters only, so {a, b} gives "a,b".
        for (int i = 0; i < params.length; i++)
            paramsString += params[i] + (i == params.length - 1 ? "" : ",");
        return "function " + name + "(" + paramsString + ") {\n" + stmts.toString("   ") + "}\n";
    }
}
