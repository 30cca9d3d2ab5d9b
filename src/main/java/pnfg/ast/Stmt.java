package pnfg.ast;

/**
 * Superclass of all statements. toString(ind) prints the statement in source syntax, indented by
 * ind; toDot gives the label used in dot output.
 */
public abstract class Stmt {

    public abstract String toString(String ind);

    public abstract String toDot();

    public abstract Object clone();

    public String toString() {
        return toString("");
    }
}
