// Stand-in for the outside nfg player (the .nfg interpreter), written for this project.
package nfg;

import java.util.HashSet;

/**
 * A BatchPlayer that records the filled (marked) places after every move, so a search can compare
 * states and keep them.
 */
public class BatchRecPlayer extends BatchPlayer {
	/** The places marked after the last move. */
	HashSet<Place> filledPlaces;

	public boolean main(String nfgFile) {
		boolean ok = super.main(nfgFile);
		makeFilled();
		return ok;
	}

	public void applyAction(String cmd, boolean emptiable) {
		super.applyAction(cmd, emptiable);
		makeFilled();
	}

	public void unapplyLastAction() {
		super.unapplyLastAction();
		makeFilled();
	}

	/** Records the places marked now. */
	public void makeFilled() {
		filledPlaces = new HashSet<Place>(marked);
	}

	/** A fresh set of the recorded places. */
	public HashSet<Place> getFilled() {
		return new HashSet<Place>(filledPlaces);
	}

	public boolean sameAsFilled(HashSet<Place> filled) {
		return filledPlaces.equals(filled);
	}

	/** The place of the net with this label, or null. */
	public Place getPlace(String label) {
		return places.get(label);
	}

	/** The room of the marked "you_M_in_M_room" place, or null when there is none. */
	public String youRoom() {
		for (Place p : marked) {
			if (p.label.startsWith("you_M_in_M_")) return p.label.substring("you_M_in_M_".length());
		}
		return null;
	}
}
