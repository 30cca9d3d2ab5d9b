/*
 * Pairs the actions of a source result and a target result.
 */
package pnfg.dfa.app.adg;

import pnfg.ir.CFG;

public class MatchPair
{
	CFG from, to;
	
	public MatchPair(IntraResult f, IntraResult t)
	{
		from = f.action;
		to = t.action;
	}
}
