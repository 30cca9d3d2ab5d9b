/*
 * Models a Petri-net place that holds at most one token and keeps two lists: the transitions that
 * feed it (inputs) and the transitions that take from it (outputs). The add and remove methods
 * change only this side, so callers must make the matching call on the Transition; disconnect is
 * the one method that updates both sides. Name patterns such as "attr-in-value", "attr-!in-value",
 * "attr.value" and a leading "*" or "@" classify the place and drive the covers and contradicts
 * tests. The place also writes itself out as Graphviz dot text.
 */
package pnfg.petri;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import pnfg.Main;

public class Place {

	private static final String COLOUR_IDLE  = "orange";
	private static final String COLOUR_START = "orange";
	private static final String COLOUR_WIN   = "green";
	private static final String COLOUR_LOSE  = "green";
	/**
	 * The value is appended after "fillcolor=", so the extra ", color=red" also turns the node
	 * border red.
	 */
	private static final String COLOUR_DEAD  = "pink, color=red";
	private static final String COLOUR_REDUNDANT  = "blue, color=red";

	public boolean isdead;

	public boolean isredundant;

	public boolean ismutex;

	public String name;

	public String colour;

	/**
	 * Shared by every instance and advanced only by the no-argument constructor, which gives
	 * unnamed places successive numbers: "Place 0", "Place 1", and so on.
	 */
	private static int placeIds = 0;
	
	protected boolean token;

	/**
	 * Holds Transitions whose outputs include this place; addInput keeps duplicates out.
	 */
	protected LinkedList inputs = new LinkedList();

	protected LinkedList outputs = new LinkedList();
	
	// Create a Place with a unique ID.
	//
	public Place() {
		this("Place " + placeIds++);
	}
	
	// Create a Place using a displayable name.
	//
	public Place(String name) {
		this.name = name;
		token = false;
	}

	public void addInput(Transition trans) {
		if (!inputs.contains(trans))
			inputs.add(trans);
	}

	public void addOutput(Transition trans) {
		if (!outputs.contains(trans))
			outputs.add(trans);
	}

	public void removeOutput(Transition trans) {
		if (outputs.contains(trans))
			outputs.remove(trans);
	}

	public void removeInput(Transition trans) {
		if (inputs.contains(trans))
			inputs.remove(trans);
	}

	public boolean hasInput(Transition trans) {
		return inputs.contains(trans);
	}
	
	public boolean isMarked() {
		return token;
	}
	
	/**
	 * A marked place is never dead, and an unmarked place with no inputs is always dead. Otherwise
	 * it stays alive only if some input transition is not flagged dead and does not also take from
	 * this place, because a self-loop transition is not counted as a source of tokens.
	 */
	public boolean isDead() {
		if (token)
			return false;
		
		if (inputs.size() == 0)
			return true;
		
		for (ListIterator iter = inputs.listIterator(); iter.hasNext(); ) {
			Transition trans = (Transition) iter.next();
			if (!trans.isdead && !outputs.contains(trans)) {
				return false;
			}
		}
		
		return true;
	}
	
	public void mark() {
		token = true;
	}
	
	public void unmark() {
		token = false;
	}
	
	public boolean connected() {
		return inputs.size() > 0 || outputs.size() > 0;
	}
	
	/**
	 * Equal sizes plus containment prove that both lists hold the same transitions, since the add
	 * methods reject duplicates. A place with no arcs returns true.
	 */
	public boolean onlyContextConnections() {
		if (inputs.size() != outputs.size()) {
			return false;
		}
		for (ListIterator iter = inputs.listIterator(); iter.hasNext(); ) {
			Transition trans = (Transition) iter.next();
			if (!outputs.contains(trans)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Transition.removeOutput and removeInput only touch the transition's own lists, so iterating
	 * here is not disturbed; the lists are cleared afterwards.
	 */
	public void disconnect() {
		for (ListIterator iter = inputs.listIterator(); iter.hasNext(); ) {
			((Transition) iter.next()).removeOutput(this);
		}
		inputs.clear();
		for (ListIterator iter = outputs.listIterator(); iter.hasNext(); ) {
			((Transition) iter.next()).removeInput(this);
		}
		outputs.clear();
	}
	
	/**
	 * A second call prints a stack trace and ends the process with status 1.
	 */
	public void setMutex() {
		if (ismutex) {
			new Throwable().printStackTrace();
			System.out.println("Mutex state set twice for node: " + this);
			System.exit(1);
		}
		ismutex = true;
	}
	
	/**
	 * For example, "door-in-open" covers "door-!in-closed": i = 4, both attributes are "door", and
	 * the values "open" and "closed" differ. The i > 0 and j > 0 checks require a non-empty
	 * attribute.
	 */
	public boolean covers(Place place) {

		if (place == this)
			return true;

		int i = name.indexOf("-in-");

		if (i > 0) {
			int j = place.name.indexOf("-!in-");
			if (j > 0) {
				String attr1 = name.substring(0, i);
				String attr2 = place.name.substring(0, j);

				if (attr1.equals(attr2)) {
					String value1 = name
							.substring(i + "-in-".length());
					String value2 = place.name.substring(j
							+ "-!in-".length());

					if (!value1.equals(value2)) {
						return true;
					}
				}
			}
		}

		return false;

	}

	/**
	 * Three shapes contradict: "door-in-open" against "door-!in-open", "door-in-open" against
	 * "door-in-closed", and, when this name has no "-in-", "lamp.on" against "lamp!.on". If the
	 * other name contains "-!in-", the in/in test is never reached.
	 */
	public boolean contradicts(Place place) {

		if (place == this)
			return true;

		int i = name.indexOf("-in-");

		if (i > 0) {
			int j = place.name.indexOf("-!in-");

			if (j > 0) { // attr in-value and ... attr !in-value contradict
				String attr1 = name.substring(0, i);
				String attr2 = place.name.substring(0, j);

				if (attr1.equals(attr2)) {
					String value1 = name
							.substring(i + "-in-".length());
					String value2 = place.name.substring(j
							+ "-!in-".length());

					if (value1.equals(value2)) {
						return true;
					}
				}
			} else {
				int k = place.name.indexOf("-in-");
				if (k > 0) { // attr in-value1 and ... attr in-value2 (value1
					// != value2) also contradict
					String attr1 = name.substring(0, i);
					String attr2 = place.name.substring(0, k);

					if (attr1.equals(attr2)) {
						String value1 = name
								.substring(i + "-in-".length());
						String value2 = place.name.substring(k
								+ "-in-".length());

						if (!value1.equals(value2)) {
							return true;
						}
					}
				}
			}
		} else {
			int i2 = name.indexOf(".");

			if (i2 > 0) {
				int j2 = place.name.indexOf("!.");
				if (j2 > 0) { // attr.value and ... attr!.value contradict
					String attr1 = name.substring(0, i2);
					String attr2 = place.name.substring(0, j2);

					if (attr1.equals(attr2)) {
						String value1 = name
								.substring(i2 + ".".length());
						String value2 = place.name.substring(j2
								+ "!.".length());

						if (value1.equals(value2)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * With unit "door", the name "door-in-open" gives "open". It returns null when the prefix is
	 * missing, for the "-!in-" form, or when nothing follows "-in-".
	 */
	public String location(String unit) {
		if (name.startsWith(unit)) {
			int ul = unit.length();
			String remaining = name.substring(ul);
			if (remaining.startsWith("-in-")) {
				remaining = remaining.substring("-in-".length());
				
				if (remaining.length() > 0) {
					return remaining;
				}
			}
		}
		
		return null;
	}
	
	public boolean contextNode() {
		if (name.startsWith("*")) {
			return true;
		} 
		
		return false;
	}
	
	/**
	 * Covers the four fixed special names plus any context node, meaning any name starting with
	 * "*".
	 */
	public boolean contextSet() {
		if (name.equals("win")) {
			return true;
		} else if (name.equals("lose")) {
			return true;
		} else if (name.equals("start")) {
			return true;
		} else if (name.equals("Idle")) {
			return true;
		} else if (name.startsWith("*")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean commandSet() {
		if (name.startsWith("@")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean locationSet(String unit) {
		if (name.startsWith(unit)) {
			int ul = unit.length();
			String remaining = name.substring(ul);

			if (remaining.startsWith("-in-")) {
				return true;
			} else if (remaining.startsWith("-!in-")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Prints a trace line to standard output whenever the name starts with the unit. It returns
	 * true for unit + "." or unit + "!.".
	 */
	public boolean stateSet(String unit, String state) {
		if (name.startsWith(unit)) {
			int ul = unit.length();
			String remaining = name.substring(ul);

			System.out.print("---->(" + unit + "): "+remaining);
			if (remaining.startsWith(".")) {
				System.out.println("T");
				return true;
			} else if (remaining.startsWith("!.")) {
				System.out.println("T");
				return true;
			}
			System.out.println("F");
		}

		return false;
	}

	@Override
	public String toString() {
		// Produces text like "P(a,on) {T1,T2} -> {T3}"; ",on" appears only when the place is
		// marked.
		StringBuffer buf = new StringBuffer("P(");
		buf.append(name);

		if (token) {
			buf.append(",on");
		}
		buf.append(") {");

		ListIterator iter = inputs.listIterator();
		if (iter.hasNext())
			buf.append(((Transition) iter.next()).name);
		while (iter.hasNext()) {
			Transition trans = (Transition) iter.next();
			buf.append(",").append(trans.name);
		}

		buf.append("} -> {");

		iter = outputs.listIterator();
		if (iter.hasNext())
			buf.append(((Transition) iter.next()).name);
		while (iter.hasNext()) {
			Transition trans = (Transition) iter.next();
			buf.append(",").append(trans.name);
		}

		buf.append("}");

		return buf.toString();
	}


	public String dotStringEdges() {
		StringBuffer buf = new StringBuffer();
		Iterator iter = outputs.listIterator();

		while (iter.hasNext()) {
			Transition trans = (Transition) iter.next();
			// Transition.dotStringEdges skips places that are also its inputs, so a self-loop
			// appears as this single dashed edge.
			if (inputs.contains(trans)) {
				// This transition is both an input and output.
				buf.append(" \"").append(name).append("\" -> \"")
						.append(trans.name).append("\" [style=dashed];\n");
			} else {
				buf.append(" \"").append(name).append("\" -> \"")
						.append(trans.name).append("\";\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Colour precedence runs from low to high: the special name, then redundant, then dead, then
	 * an explicit colour. Marked places get a double border and a bold outline.
	 */
	public String dotStringNode() {
		String fillcolour = null;

		if (name.equals("win")) {
			fillcolour = COLOUR_WIN;
		} else if (name.equals("lose")) {
			fillcolour = COLOUR_LOSE;
		} else if (name.equals("start")) {
			fillcolour = COLOUR_START;
		} else if (name.equals("Idle")) {
			fillcolour = COLOUR_IDLE;
		}

		if (isredundant) {
			fillcolour = COLOUR_REDUNDANT;
		}
		
		if (isdead) {
			fillcolour = COLOUR_DEAD;
		}
		
		String label = "";
		// When the global flag is set, the label is empty, so the node shows no text.
		if (Main.nolabels) {
			label = "label=\"\""; 
		} else {
			label = "label=\"" + name + "\"";
		}

		if (colour != null) {
			fillcolour = colour;
		}

		if (fillcolour == null) {
			if (token) {
				return " \"" + name + "\" [" + label + ", peripheries=2, style=bold];";
			} else {
				return " \"" + name + "\" [" + label + "];";
			}
		} else {
			String fill = ", fillcolor=" + fillcolour + ", style=filled";
			if (token) {
				// The marked case builds its own attribute list so that "filled" and "bold" can
				// share one style value.
				return " \"" + name + "\" [" + label + ", peripheries=2, fillcolor=" + fillcolour + ", style=\"filled,bold\"];";
			} else {
				return " \"" + name + "\" [" + label + fill + "];";
			}
		}
	}
}
