package pnfg.ast;

/**
 * Represents finite set declarations in the `sets' section of the datagame object
 *
 */
public class SetDecl {
    public java.lang.String name;
    public java.lang.String[] contents;

    public String toString() {
        // contents must be non-empty. A set S with {a, b} prints as "set S={a,b}".
        StringBuffer s = new StringBuffer(contents[0]);
        for (int i = 1; i < contents.length; i++)
            s.append(",").append(contents[i]);
        return "set " + name + "={" + s.toString() + "}\n";
    }

}
