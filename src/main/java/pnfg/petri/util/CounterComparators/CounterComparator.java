/*
 * Base counter test that holds testedValue; each subclass compares inputs against it in
 * meetsCondition.
 */
package pnfg.petri.util.CounterComparators;

public abstract class CounterComparator {

	public int testedValue;
	public CounterComparator(int testedValue){
		this.testedValue=testedValue;
	}
	
	public abstract boolean meetsCondition(int i);
	
	
}
