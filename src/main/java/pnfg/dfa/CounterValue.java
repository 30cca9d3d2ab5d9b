/*
 * A bounded integer counter whose val stays inside min and max under increment, or is INVALID when
 * unknown; merge and couldMatch treat INVALID as the widest value.
 */
package pnfg.dfa;

public class CounterValue extends StateValue {
    public int max, min;
    public static final int INVALID = -256;
    public int val; // INVALID when not a valid value

    public boolean inverse = false;

    public CounterValue(CounterValue c) {
        max = c.max;
        min = c.min;
        val = c.val;
    }

    public CounterValue(int v, int min, int max) {
        this.max = max;
        this.min = min;
        val = v;
    }

    public String toString() {
        return "[" + valName(true) + ": " + min + ", " + max + "]";
    }

    public boolean equals( Object rh ) {
        if(rh instanceof CounterValue) {
            CounterValue rhc = (CounterValue) rh;
            return inverse == rhc.inverse && max == rhc.max && min == rhc.min && val == rhc.val;
        } else return false;
    }

    public void setValue(int v) {
        val = v;
    }

    /**
     * Arguments come in max, min order.
     */
    public void setRange(int ma, int mi) {
        max = ma;
        min = mi;
    }

    /**
     * INVALID matches anything; otherwise val must equal other.val or lie in other's range, so val
     * 3 matches min 0, max 5.
     */
    public boolean couldMatch(CounterValue other) {
        if(val == INVALID) return true;
        else if( val == other.val) return true;
        else if(val >= other.min && val <= other.max) return true;
        else return false;
    }

    public boolean isUniqueValue() {
        return min == max;
    }

    /** Merge this counterValue with another one and return the pointer 
     * to the new merged one!
     */
    public CounterValue merge(CounterValue c) {
        CounterValue res = new CounterValue(this);
        if(c == null || val == INVALID) ;  // this is max possible degree! close case
        else {
            if(c.min != min || c.max != max) {
                System.out.println("Merging Counter values but ranges increasing");
                System.out.println("C1: " + res);
                System.out.println("C1: " + c);
            }
            // Differing known values merge to INVALID: 2 and 4 give INVALID, 2 and 2 keep 2; the
            // range stays this counter's.
            if( c.val == INVALID || res.val != c.val)  
                res.val = INVALID;
        }
        return res;
    }

    public void increment(int v) {
        if(val == INVALID) return;
        val += v;
        // Clamps to the range: val 4 in 0 to 5 plus 3 is 7, then 5.
        val = Math.max(val,min);
        val = Math.min(val,max);
    }

    public void makeInvalid() {
        val = INVALID;
    }
    public boolean isInvalid() {
        return val == INVALID;
    }

    public String valName( boolean question ) {
        return val == INVALID ? (question? "?": null) : Integer.toString(val);
    }
}
