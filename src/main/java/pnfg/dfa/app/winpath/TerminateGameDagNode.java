/*
 * Stateless GameDagNode labelled "Terminate", with depth set to -1.
 */
package pnfg.dfa.app.winpath;

public class TerminateGameDagNode extends GameDagNode {

	public TerminateGameDagNode() {
		super(null);
		depth = -1;
	}
	
	public String output(){
		return "Terminate";
	}

}
