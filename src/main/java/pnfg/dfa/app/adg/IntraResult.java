/*
 * Holds the outcome of analysing one action: its CFG, a pre-condition and a post-condition flow
 * set, and a ResultType. Equality compares those three parts, while ordering and hashing both go
 * through the toString text. irName builds a node label from the state entries of both conditions.
 * It sets rt as a side effect and adds style lines for win and lose nodes to a static set shared
 * by every instance, which nodeStyles exposes. isUseless and size measure how much the
 * post-condition holds.
 */
package pnfg.dfa.app.adg;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import pnfg.Main;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.LocValue;
import pnfg.dfa.State;
import pnfg.dfa.StateValue;
import pnfg.ir.CFG;

public class IntraResult implements Comparable
{
	public CFG action;
	public IFlowSet postCond, preCond;
	public ResultType rt;

	public IntraResult(CFG action, IFlowSet postCond, IFlowSet preCond)
	{
		rt = ResultType.normal;
		this.action = action;
		this.postCond = postCond;
		this.preCond = preCond;
	}
	
	public String toString()
	{
		String output = "Action: " + action.start.toString() + "\n";
		output += "PreCond:\n " + preCond.toString(4) + "\n";
		output += "PostCond:\n" + postCond.toString(4) + "\n";
		return output;
	}
	
	public int compareTo(Object o)
	{
		// Orders by rendered text, so two results that print the same compare as 0.
		return this.toString().compareTo(o.toString());
	}
	
	public boolean equals(Object o)
	{
		IntraResult t = (IntraResult)o;
		return (t.action.equals(action) && t.postCond.equals(postCond) && t.preCond.equals(preCond));
	}
	
	public boolean isUseless()
	{
		// A global action is useless when its post-condition has no locations and no states. Any
		// other action is useless when its only entry puts "you" at the action's start env and
		// there are no states.
		if(action.isGlobal())
			return (postCond.getLoc().isEmpty() && postCond.getState().isEmpty());
		else
			return (postCond.size() == 1 && Objects.equals(postCond.getLoc().get("you"), new LocValue(action.start.env)) && postCond.getState().isEmpty());
	}
	
	public int hashCode()
	{
		return this.toString().hashCode();
	}
	
	protected static int staticNum = 0;
	/**
	 * Each instance takes a fallback name of "x" plus the next value of a counter shared by all
	 * instances; irName keeps this name when it can build no label.
	 */
	protected String storedName = "x" + staticNum++;

	/**
	 * Holds one style line per win or lose label, shared across all results and filled by irName
	 * and addNodeStyles.
	 */
	protected static HashSet<String> eVals = new HashSet<String>();
	
	/**
	 * Builds the label from state entries as "objprop:value", pre values first, joined by commas.
	 * Label level 1 keeps the fallback name. Unknown values are named "?" in pre values at level 3
	 * only, in post values at level 2 and above. The call also sets rt and records a style for win
	 * and lose nodes.
	 */
	public String irName()
	{
		String ret = null;
		
		boolean isWin = false, isLose = false;

		if(action.start.spec == null)
		{
			ret = "start";
			rt = ResultType.start;
		}
		else
		{
			rt = ResultType.normal;
			HashSet<String> preVals = new HashSet<String>();
			
			HashSet<String> postVals = new HashSet<String>();
			
			if(preCond != null)
			{
				for(State s : preCond.getState().keySet())
				{
					String s1 = preCond.getState().get(s).valName(Main.dfa_labels==3);
					if(s1 != null)
						s1 = s.obj + s.prop + ":" + s1;
					if(s1 != null)
						preVals.add(s1);
				}
			}
			if(postCond != null)
			{
				for(State s : postCond.getState().keySet())
				{
					String s1 = postCond.getState().get(s).valName(Main.dfa_labels>=2);
					if(s1 != null)
					{
						s1 = s.obj + s.prop + ":" + s1;
						if(s.isGameWin())
							isWin = true;
						else if(s.isGameLose())
							isLose = true;
					}
					if(s1 != null)
						postVals.add(s1);
				}
			}

			// At label level 1, or when no values were found, ret stays null and the stored name
			// is kept.
			if(Main.dfa_labels != 1 && (preVals.size() != 0 || postVals.size() != 0))
			{
				String pcond = null;
				for(String s : preVals)
				{
					if(pcond == null)
						pcond = s;
					else
						pcond += "," + s;
				}

				// The "_" placeholder makes the first post value replace it rather than be
				// appended, so with no pre values and post values ab:1 and cd:2 the label is
				// "ab:1,cd:2" in set order.
				if(pcond == null)
					pcond = "_";
				
				for(String s : postVals)
				{
					if(pcond == null || pcond.equals("_"))
						pcond = s;
					else
						pcond += "," + s;
				}

				if(pcond != null && !pcond.equals("_"))
					ret = pcond;
			}
		}
		
		if(ret != null)
			storedName = ret;
			
		// A result touching both win and lose entries counts as wins and is filled violet.
		if(isWin)
			if(isLose)
			{
				rt = ResultType.wins;
				eVals.add("\"" + storedName + "\"" + " [color=black,style=filled,fillcolor=violet,bold];\n");
			}
			else
			{
				rt = ResultType.wins;
				eVals.add("\"" + storedName + "\"" + " [color=black,style=filled,fillcolor=green,bold];\n");
			}
		else if(isLose)
		{
			rt = ResultType.loses;
			eVals.add("\"" + storedName + "\"" + " [color=black,style=filled,fillcolor=red,bold];\n");
		}

		return storedName;
	}
	
	public static Iterator<String> nodeStyles()
	{
		return eVals.iterator();
	}
	
	public static void addNodeStyles(String s)
	{
		eVals.add(s);
	}
	
	/**
	 * Counts the location entries plus the state entries of the post-condition only.
	 */
	public int size() {
		return postCond.getLoc().size() + postCond.getState().size();
	}	
}
