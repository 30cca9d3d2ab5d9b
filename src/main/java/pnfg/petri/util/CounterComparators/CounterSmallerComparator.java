/*
 * Counter test that passes only when the given value is strictly less than testedValue.
 */
package pnfg.petri.util.CounterComparators;

public class CounterSmallerComparator extends CounterComparator{

	public CounterSmallerComparator(int testedValue){
		super(testedValue);
	}
	
	
	
	@Override
	public boolean meetsCondition(int i) {
		return i < testedValue;
	}

}
