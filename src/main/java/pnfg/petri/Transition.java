package pnfg.petri;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import pnfg.Main;

/**
 * A Petri net transition. removeInput and removeOutput change only this side, so callers must also
 * update the place to keep both ends consistent.
 */
public class Transition {
	public boolean isdead;
	public boolean isredundant;
	public boolean tset;
	
	public String name;
	public String output;
	public String input;
	public String youAct; // might be null
	public String colour;
	private static int transitionIds = 0;
	private boolean impossible;

	protected LinkedList inputs = new LinkedList();
	protected LinkedList outputs = new LinkedList();
	
	// Create a Transition with a unique ID.
	//
	public Transition() {
		// Both constructors share one counter, so "T3" and "move-4" never reuse a number.
		name = "T" + transitionIds++;
	}

	// Create a transition with a prefix.
	//
	public Transition(String prefix) {
		name = prefix + "-" + transitionIds++;
	}

	// Set the output string, unless outputs are disabled.
	public void setOutputString(String oString) {
		// When outputs are disabled, the call has no effect and output keeps its previous value.
		if (!Main.noOutputs) {
			output = oString;
		}
	}

	public void addInput(Place p) {
		if (!inputs.contains(p))
			inputs.add(p);
	}

	public void addOutput(Place p) {
		if (!outputs.contains(p))
			outputs.add(p);
	}

	public void removeInput(Place p) {
		inputs.remove(p);
	}

	public void removeOutput(Place p) {
		outputs.remove(p);
	}

	public boolean connected() {
		return inputs.size() > 0 || outputs.size() > 0;
	}
	
	/**
	 * Reads each input's isdead flag rather than recomputing Place.isDead().
	 */
	public boolean isDead() {
		for (ListIterator iter = inputs.listIterator(); iter.hasNext(); ) {
			Place input = (Place) iter.next();
			if (input.isdead) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Copies every input of trans, and turns its read arcs into read arcs here. Outputs of trans
	 * that are not also inputs are not copied.
	 */
	public void connectAllInputs(Transition trans) {
		for (ListIterator iter = trans.inputs.listIterator(); iter.hasNext(); ) {
			Place input = (Place) iter.next();
			if (!inputs.contains(input)) {
				inputs.add(input);
				input.addOutput(this);
			}

			// Places that trans also outputs to become outputs here too.
			if (input.hasInput(trans)) {
				addOutput(input);
				input.addInput(this);
			}
		}
	}

	// Merge trans into this transition: places that this transition
	// outputs to and trans takes as input are disconnected from both,
	// then the remaining inputs and outputs of trans are copied.
	//
	// Return the number of removed arcs.
	// 
	public int merge(Transition trans) {
		int count = 0;
		
		boolean done;
		// Each removal changes outputs, so the scan restarts after one removal. It ends after a
		// full pass finds no place shared with trans.inputs. Each hit removes two arcs, this to
		// place and place to trans, hence count += 2.
		do {
			done = true;
	
			// Disconnect outputs from inputs.
			for (ListIterator iter2 = outputs.listIterator(); iter2
					.hasNext();) {
				Place place = (Place) iter2.next();
				
				if (trans.inputs.contains(place)) {
					trans.removeInput(place);
					removeOutput(place);
					
					place.removeInput(this);
					place.removeOutput(trans);
					
					done = false;
					count += 2;
					break;
				}
			}
		} while (!done);

		// Copy inputs.
		for (ListIterator iter = trans.inputs.listIterator(); iter.hasNext(); ) {
			Place input = (Place) iter.next();
			addInput(input);
			input.addOutput(this);
		}
	
		// Copy outputs.
		for (ListIterator iter = trans.outputs.listIterator(); iter.hasNext(); ) {
			Place output = (Place) iter.next();
			addOutput(output);
			output.addInput(this);
		}
		
		return count;
	}
	
	// Return the unique context node if it exists and is a predecessor
	// otherwise null
	//
	public Place uniqueContextIn() {
		
		Place resultContext = null;
		for (ListIterator iter = inputs.listIterator(); iter.hasNext(); ) {
			Place input = ((Place) iter.next());
			if (input.contextNode()) {
				if (resultContext == null) {
					resultContext = input;
				} else {
					// Not unique
					return null;
				}
			}
		}
		return resultContext;
	}

	// Return the unique context node if it exists and is a successor
	// otherwise null
	//
	public Place uniqueContextOut() {
		
		Place resultContext = null;
		for (ListIterator iter = outputs.listIterator(); iter.hasNext(); ) {
			Place output = ((Place) iter.next());
			if (output.contextNode()) {
				if (resultContext == null) {
					resultContext = output;
				} else {
					// Not unique
					return null;
				}
			}
		}
		return resultContext;
	}
	
	public boolean isImpossible() {
		return impossible;
	}
	
	/*
	 * A refinement of connect that allows outgoing places
	 * to toggle if they have the same attr[-!]in-value attribute
	 */
	public void connectAllInputsMinimal(Transition trans) {
		LinkedList placesToRemove = new LinkedList();
		// An existing input that covers the new place makes it skip, including the read-arc step
		// below. A new place that covers an existing input replaces it, and the replaced place is
		// also dropped from outputs.
		places: for (ListIterator iter = trans.inputs.listIterator(); iter.hasNext(); ) {
			Place input = (Place) iter.next();
			
			if (!inputs.contains(input)) {
				placesToRemove.clear();
					
				// Search for contradictions and already covered places
				for (ListIterator tIter = inputs.listIterator(); tIter.hasNext(); ) {
					Place existing = ((Place) tIter.next());

					if (existing.covers(input)) {
						// already included
						continue places;
					} else if (input.covers(existing)){
						// remove it because we have the same "attr[-!]in-value", just the opposite value
						placesToRemove.add(existing);
					} else if (input.contradicts(existing)) {
						// Returns at once; arcs added for earlier places stay. Callers must check
						// isImpossible().
						impossible = true;
						return;
					}
				}
				
				// remove the places we encountered
				ListIterator removeIter = placesToRemove.listIterator();
				while (removeIter.hasNext()) {
					
					Place toRemove = (Place) removeIter.next();
					inputs.remove(toRemove);
					toRemove.removeOutput(this);
					
					if (outputs.contains(toRemove)) {
						outputs.remove(toRemove);
						toRemove.removeInput(this);
					}
				}
				
				// add the new link
				inputs.add(input);
				input.addOutput(this);
			}

			// Places that trans also outputs to become outputs here too.
			if (input.hasInput(trans)) {
				addOutput(input);
				input.addInput(this);
			}
		}
	}

	public void disconnect() {
		for (ListIterator iter = inputs.listIterator(); iter.hasNext(); ) {
			((Place) iter.next()).removeOutput(this);
		}
		inputs.clear();
		for (ListIterator iter = outputs.listIterator(); iter.hasNext(); ) {
			((Place) iter.next()).removeInput(this);
		}
		outputs.clear();
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("T(");
		buf.append(name).append(") {");

		ListIterator iter = inputs.listIterator();
		if (iter.hasNext())
			buf.append(((Place) iter.next()).name);
		while (iter.hasNext()) {
			Place place = (Place) iter.next();
			buf.append(",").append(place.name);
		}

		buf.append("} -> {");

		iter = outputs.listIterator();
		if (iter.hasNext())
			buf.append(((Place) iter.next()).name);
		while (iter.hasNext()) {
			Place place = (Place) iter.next();
			buf.append(",").append(place.name);
		}

		buf.append("}");

		if (output != null) {
			buf.append(": \"").append(output).append("\"");
		}
		
		return buf.toString();
	}

	public String dotStringEdges() {
		StringBuffer buf = new StringBuffer();
		Iterator iter = outputs.listIterator();

		while (iter.hasNext()) {
			Place place = (Place) iter.next();
			// Read arcs are skipped here because Place.dotStringEdges draws them as one dashed
			// edge.
			if (!inputs.contains(place)) {
				buf.append(" \"").append(name).append("\" -> \"").append(place.name).append("\";\n");
			}
		}
		return buf.toString();
	}

	private static String cleanOutput(String output) {
		if (output == null) {
			return null;
		}
		
		String cleaned = output.replace('\n', ' ');
		cleaned = cleaned.replace('\r', ' ');
		
		// Caps the label at 20 characters. A 25-character output becomes its first 18 characters
		// plus "..".
		if (cleaned.length() > 20) {
			cleaned = cleaned.substring(0, 18) + "..";
		}
		
		return cleaned;
	}
	
	public String dotStringNode() {
		
		String fillcolour = "";
		
		// Precedence: explicit colour, then dead, then redundant, then the colour listed for
		// youAct in Main.colourActions. With no match, the node is left unfilled.
		if (colour != null) {
			fillcolour = ", style=filled, fillcolor=" + colour;
		} else if (isdead) {
			fillcolour = ", style=filled, color=red, fillcolor=pink";
		} else if (isredundant) {
			fillcolour = ", style=filled, color=blue, fillcolor=blue";
		} else if (youAct != null) {
			String fill = (String) Main.colourActions.get(youAct);
			if (fill != null) {
				fillcolour = ", style=filled, fillcolor=" + fill; 
			}
		}

		if (output != null && !Main.nolabels) {
			// The output is wrapped in escaped quotes so the rendered label shows quotation marks.
			return " \"" + name + "\" [label=\"" + ("\\\"" + cleanOutput(output) + "\\\"") + "\" shape=box" + fillcolour + "];";
			 
		} else if (Main.nolabels) {
			return " \"" + name + "\" [label=\"\", shape=box" + fillcolour + "];";
		} else {
			return " \"" + name + "\" [shape=box" + fillcolour + "];";
		}
	}
}
