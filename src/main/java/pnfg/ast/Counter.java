/*
 * A named counter with textual min and max bounds; its helpers build condition keys of the form
 * part.counterN==true or ==false.
 */
package pnfg.ast;

public class Counter {
    public static String GLOBAL = "GLOBAL";
    /**
     * These suffixes are instance fields, so each counter carries its own copy.
     */
    public String EQUALS_VALUE = "==true";
    public String NOT_EQUALS_VALUE = "==false";
    public String name;
    public String min, max;

    public Counter(String n, String mn, String mx) {
        name = n;
        min = mn;
        max = mx;
    }

    public String keyEqualsValue(String partName, String counterName, int i) {
        // For example, partName "door", counterName "c" and i 3 give "door.c3==true"; the String
        // overload yields the same text for the same digits.
        return partName + "." + counterName + i + EQUALS_VALUE;
    }

    public String keyEqualsValue(String partName, String counterName, String i) {
        return partName + "." + counterName + i + EQUALS_VALUE;
    }

    public String keyNotEqualsValue(String partName, String counterName, int i) {
        return partName + "." + counterName + i + NOT_EQUALS_VALUE;
    }

    public String keyNotEqualsValue(String partName, String counterName, String i) {
        return partName + "." + counterName + i + NOT_EQUALS_VALUE;
    }

    public String toString() {
        return name + " " + min + " " + max;
    }
}
