/*
 * A declared object or room, holding its members (actions, one state declaration, counter
 * declarations) in insertion order, plus counters by name, enter and exit blocks and a label.
 * toString renders the members and then a counter section. addStateDecl keeps at most one
 * StateDecl and adds each state name to it once.
 */
package pnfg.ast;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Represents object declarations in the program text.
 *
 */
public class ObjectDecl {
    public String name;
    /**
     * Stays null until addStateDecl or a caller assigns it; toString iterates it, so it must be
     * set by then.
     */
    public LinkedHashSet decls;
    public boolean room;
    public MoveBlock enterBlock;
    public MoveBlock exitBlock;
    public String label;

    public LinkedHashMap counters;

    {
        // Created for every instance, so addCounter and toString never see null.
        counters = new LinkedHashMap();
    }

    public void addCounter(Counter ce) {
        // Keyed by counter name, so a second counter with the same name replaces the first but
        // keeps its original position.
        counters.put(ce.name, ce);
    }

    public String toString() {
        Iterator it;
        StringBuffer bod = new StringBuffer(" {\n");
        it = decls.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            // Only Action, StateDecl and CounterDecl members are allowed; anything else prints
            // "Error" and a stack trace, then exits with status 1.
            if (o instanceof Action)
                bod.append(((Action) o).toString("   "));
            else if (o instanceof StateDecl)
                bod.append(((StateDecl) o).toString("   "));
            else if (o instanceof CounterDecl) {
                bod.append(((CounterDecl) o).toString("   "));
            } else {
                System.out.println("Error");
                new Throwable().printStackTrace();
                System.exit(1);
            }
        }
        if (counters.size() > 0) {
            Iterator ee = counters.values().iterator();
            bod.append("   counter {\n");

            // Commas go between counters only; two counters a and b give "a 0 5," on one line and
            // "b 0 3" on the next.
            while (ee.hasNext()) {
                Counter md = (Counter) ee.next();
                bod.append("      " + md);
                if (ee.hasNext())
                    bod.append(",");
                bod.append("\n");
            }
            bod.append("   }\n");
        }

        return (room ? "room " : "object ") + name + bod.toString() + "}\n";
    }

    public void addStateDecl(String state) {
        if (decls == null)
            decls = new LinkedHashSet();

        // Finds the first StateDecl among the members, if there is one.
        Iterator it = decls.iterator();
        StateDecl sd = null;
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof StateDecl) {
                sd = (StateDecl) o;
                break;
            }
        }

        // The first state creates a one-element StateDecl.
        if (sd == null) {
            sd = new StateDecl();
            sd.states = new String[1];
            sd.states[0] = state;
            decls.add(sd);
        } else {
            // Check for duplicates
            String[] ss = sd.states;

            int i = 0;
            for (; i < ss.length; i++) {
                // A state already present returns without any change.
                if (ss[i].equals(state))
                    return;
            }
            // Grows the array by one, for example {open} plus "closed" becomes {open, closed}.
            sd.states = new String[ss.length + 1];
            System.arraycopy(ss, 0, sd.states, 0, ss.length);
            sd.states[ss.length] = state;
        }
    }
}
