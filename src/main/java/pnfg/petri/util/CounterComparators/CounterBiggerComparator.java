/*
 * Counter test that passes only when the given value is strictly greater than testedValue.
 */
package pnfg.petri.util.CounterComparators;

public class CounterBiggerComparator extends CounterComparator{

	public CounterBiggerComparator(int testedValue){
		super(testedValue);
	}
	@Override
	public boolean meetsCondition(int i) {
		return i > testedValue;
	}

}
