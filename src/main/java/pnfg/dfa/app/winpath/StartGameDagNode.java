/*
 * Stateless GameDagNode whose output label is always "start".
 */
package pnfg.dfa.app.winpath;

public class StartGameDagNode extends GameDagNode{

	public StartGameDagNode() {
		super(null);
	}

	@Override
	public String output() {
		return "start";
	}

}
