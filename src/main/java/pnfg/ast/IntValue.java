package pnfg.ast;

/**
 * Represents an integer constant encountered in the code. <tt>value</tt> is the textual representation as it occured.
 *
 */
public class IntValue implements Cloneable {
    /**
     * Kept as text so the number prints back exactly as written.
     */
    public String value;

    public String toString() {
        return value;
    }

    /**
     * Only works for values that can be converted to `int' object
     */
    public int getIntValue() {
        // Throws NumberFormatException unless value is a decimal int; "12" gives 12.
        return new Integer(value).intValue();
    }

    public Object clone() {
        IntValue iv = new IntValue();
        iv.value = value;
        return iv;
    }
}
