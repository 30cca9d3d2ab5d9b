/*
 * Turns a data-flow fact set into a set of filled nfg places, one for each location entry and one
 * for each state entry, with each fact encoded in the place name.
 */
package pnfg.util;

import java.util.HashSet;

import nfg.Place;

import pnfg.dfa.CounterValue;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.LocValue;
import pnfg.dfa.State;
import pnfg.dfa.StateValue;

public class Converter {
	public static HashSet<Place> IFlowSet2Place(IFlowSet ifs) {
		// Err ends the process, so a null set never reaches the loops.
		if(ifs == null) new Err("illegal parameter!");
		
		HashSet<Place> ret = new HashSet<Place>();
		String out = null;
		
		for(String locN : ifs.getLoc().keySet()) {
			// Key player with invert false and location kitchen gives player_M_in_M_kitchen.
			out = locN + "_M_";
			LocValue lv = ifs.getLoc().get(locN);
			out += lv.invert ? "_not_in_M_" : "in_M_";
			out += lv.location;
			Place place = new Place(out);
			place.fill();
			ret.add(place);
		}
		
		for(State state : ifs.getState().keySet()) {
			out = "";
			StateValue sv = ifs.getState().get(state);
			if(sv instanceof CounterValue) { //different treatment for counter values
				CounterValue cv = (CounterValue)sv;
				out += state.obj + "_dot_" + state.prop ;
				// An invalid counter keeps only obj_dot_prop. A valid one appends its value and
				// test, so door, count, 2, not inverse gives door_dot_count2eqtrue. Inverse
				// counter places stay unfilled.
				if(!cv.isInvalid()){
					out += cv.value;
					out += cv.inverse?"_NOT_eq":"eqtrue";
				}
				
				Place place = new Place(out);
				if(!cv.inverse)
					place.fill();
				ret.add(place);
				continue;
			}
			if(sv.equals("TRUE")) {
				out += state.obj + "_dot_" + state.prop;
			}
			else {
				out += state.obj + "_not__dot_" + state.prop;
			}
			Place place = new Place(out);
			place.fill();
			ret.add(place);			
		}
		
		return ret;
	}
}
