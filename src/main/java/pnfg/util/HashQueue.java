/*
 * Insertion-ordered map that drops its oldest entry once its size exceeds Main.dfa_solve_play3_cs.
 */
package pnfg.util;

import java.util.LinkedHashMap;
import java.util.Map;

import pnfg.Main;

public class HashQueue extends LinkedHashMap {
	protected boolean removeEldestEntry(Map.Entry eldest) {
		return size() > Main.dfa_solve_play3_cs;
	}
}
