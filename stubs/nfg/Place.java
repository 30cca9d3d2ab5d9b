// Stand-in for the outside nfg player (the .nfg interpreter), written for this project.
package nfg;

/**
 * A place of an .nfg net, named by its label: the place name as petri/Printer filters it, e.g.
 * "lamp_M_in_M_hall" or "lamp_dot_lit". Places are equal when their labels are.
 */
public class Place {
	String label;
	/** Set by fill(): the place is (to be) marked. */
	boolean filled;

	public Place(String label) {
		this.label = label;
	}

	public void fill() {
		filled = true;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * "lamp_M_in_M_hall" and "lamp_M__not_in_M_hall" give "lamp"; a label without a location gives
	 * itself.
	 */
	public String getSubjectFullName() {
		return label.split("_M_(_not_)?in_M_", 2)[0];
	}

	/**
	 * "lamp_M_in_M_hall" and "lamp_M__not_in_M_hall" give "hall"; null for a label without a
	 * location.
	 */
	public String getObjectFullName() {
		String[] parts = label.split("_M_(_not_)?in_M_", 2);
		return parts.length > 1 ? parts[1] : null;
	}

	public boolean equals(Object o) {
		return o instanceof Place && label.equals(((Place)o).label);
	}

	public int hashCode() {
		return label.hashCode();
	}

	public String toString() {
		return label;
	}
}
