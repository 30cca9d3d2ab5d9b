package pnfg.dfa;

/**
 * A location, or the negation of a location
 */
public class LocValue {

	protected LocValue() {
	}

	public LocValue(String location) {
		super();
		this.location = location;
	}

	public LocValue(String location, boolean invert) {
		super();
		this.location = location;
		this.invert = invert;
	}

	public String location;
	public boolean invert = false;
	
	@Override
	public String toString() {
		return invert?"NOT in " + location : location;
	}
	
	@Override
	public boolean equals(Object o) {
		// Any non-LocValue argument throws ClassCastException. hashCode uses toString, so equal
		// values hash alike.
		LocValue lv = (LocValue)o;
		return lv.invert == this.invert && lv.location.equals(this.location);
	}
	
	/**
	 * Two negations are always compatible. A negation and a location are compatible when they
	 * differ, for example "NOT in hall" and "kitchen".
	 */
	public boolean isCompatible(LocValue in) {
		if(invert && in.invert) {
			// this case is always true
			return true;
		}
		else if(! (invert || in.invert)) {
			// only the case of equals is true
			return this.equals(in);
		}
		else {
			// otherwise compatible only when the locations differ
			return ! this.location.equals(in.location);
		}
	}
	
	@Override
	public Object clone() {
		return new LocValue(location, invert);
	}
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}
}
