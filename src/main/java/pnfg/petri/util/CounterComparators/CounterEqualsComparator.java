/*
 * Counter test that passes only when the given value equals testedValue exactly.
 */
package pnfg.petri.util.CounterComparators;

public class CounterEqualsComparator extends CounterComparator{

	public CounterEqualsComparator(int testedValue){
		super(testedValue);
	}
	
	@Override
	public boolean meetsCondition(int i) {
		return i == testedValue;
	}

}
