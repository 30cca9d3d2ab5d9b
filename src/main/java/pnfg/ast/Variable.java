package pnfg.ast;

/**
 * A reference to an object. A generic variable ($id) stands for a declared variable, whose
 * declaration is in decl.
 */
public class Variable implements Cloneable {
    public String id;
    public boolean generic;
    public DeclStmt decl;

    public String toString() {
        return generic ? "$" + id : id;
    }

    /**
     * Copies id and generic; the declaration is shared.
     */
    public Object clone() {
        Variable v = new Variable();
        v.id = id;
        v.generic = generic;
        v.decl = decl;
        return v;
    }
}
