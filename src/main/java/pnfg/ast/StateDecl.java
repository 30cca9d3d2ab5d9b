package pnfg.ast;

/**
 * Represents declaration of states in the `state' section of an object
 *
 */
public class StateDecl {
    public java.lang.String[] states;

    public String toString(String ind) {
        // states must hold at least one name. Names print as "state {a,b}".
        StringBuffer s = new StringBuffer(states[0]);
        for (int i = 1; i < states.length; i++)
            s.append(",").append(states[i]);
        return ind + "state {" + s.toString() + "}\n";
    }

}
