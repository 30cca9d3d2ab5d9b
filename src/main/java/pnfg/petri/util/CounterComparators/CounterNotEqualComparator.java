/*
 * Counter test that passes for every value except testedValue itself, so with testedValue 3 an
 * input of 3 fails.
 */
package pnfg.petri.util.CounterComparators;

public class CounterNotEqualComparator extends CounterComparator{

	public CounterNotEqualComparator(int testedValue){
		super(testedValue);
	}
	
	@Override
	public boolean meetsCondition(int i) {
	
		return i != testedValue;
	}

}
