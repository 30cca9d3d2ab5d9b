/*
 * Plain holder for a start place, an end place and a default flag.
 */
package pnfg.petri.util;

import pnfg.petri.Place;

public class ActionSubNet {
	public boolean isDefault = false;
	public Place start; 
	public Place end;
}
