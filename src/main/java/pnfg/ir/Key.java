/*
 * Holds an object name and a state name as public fields.
 */
package pnfg.ir;

public class Key {
	public String obj;
	public String state;
	
	public Key(String obj, String state){
		this.obj = obj;
		this.state = state;
	}
	
}
