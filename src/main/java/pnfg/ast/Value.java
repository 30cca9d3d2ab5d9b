package pnfg.ast;

/**
 * An operand of a condition. simple: the variable v alone; property: v.w, the property w of v;
 * contains: v contains w. invert negates a property or contains test.
 */
public class Value implements Cloneable {
    public boolean simple;
    public boolean property;
    public boolean contains;
    public boolean invert;
    public Variable v;
    public Variable w;

    public String toString() {
        if (property)
            return v + (invert ? "!." : ".") + w;
        else if (contains)
            return v + (invert ? " !contains " : " contains ") + w;
        else
            return v.toString();
    }

    public Object clone() {
        Value nv = new Value();
        nv.simple = simple;
        nv.property = property;
        nv.contains = contains;
        nv.invert = invert;
        if (v != null) nv.v = (Variable) v.clone();
        if (w != null) nv.w = (Variable) w.clone();
        return nv;
    }
}
