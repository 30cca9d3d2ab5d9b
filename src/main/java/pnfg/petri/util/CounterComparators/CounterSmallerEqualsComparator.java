/*
 * Counter test that passes when the given value is at most testedValue, so equal values pass.
 */
package pnfg.petri.util.CounterComparators;

public class CounterSmallerEqualsComparator extends CounterComparator{

	public CounterSmallerEqualsComparator(int testedValue) {
		super(testedValue);
	}

	@Override
	public boolean meetsCondition(int i) {
		return i <= testedValue;
	}

}
