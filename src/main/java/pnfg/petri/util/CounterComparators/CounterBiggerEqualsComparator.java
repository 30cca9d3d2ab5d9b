/*
 * Counter test that passes when the given value is at least testedValue, so equal values pass.
 */
package pnfg.petri.util.CounterComparators;

public class CounterBiggerEqualsComparator extends CounterComparator{

	public CounterBiggerEqualsComparator(int testedValue){
		super(testedValue);
	}
	
	@Override
	public boolean meetsCondition(int i) {
			return i >= testedValue;
	}

}
