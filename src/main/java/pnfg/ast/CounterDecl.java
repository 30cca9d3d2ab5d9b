package pnfg.ast;

/**
 * Represents declaration of counters in the `counters' section of the datagame object
 *
 */
public class CounterDecl {
    public java.lang.String[] counters;

    public String toString() {
        return toString("");
    }

    public String toString(String ind) {
        // counters must hold at least one name. Names print as "state {a,b}", using the keyword
        // state.
        StringBuffer s = new StringBuffer(counters[0]);
        for (int i = 1; i < counters.length; i++)
            s.append(",").append(counters[i]);
        return ind + "state {" + s.toString() + "}\n";
    }

}
