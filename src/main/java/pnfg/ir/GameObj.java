package pnfg.ir;

/**
 * The abstract class of the objects in a game. 
 *
 */
public abstract class GameObj {

	/**
	 * Room uses its name as the key and adds ".state" only in its getKey overloads.
	 */
	public GameObj(){ }

	// The name of the game object.
	public abstract String getName();

	// The name of the object + the name of a decleared state
	// should return a unique name for all the objects + states
	// For now, I am just using the name of the object, later
	// on we need to add name of the decleared state to it, so
	// we can have an if statement, accesing to it as well, and
	// since we can only have one decleared state for each object
	// we don't need to separate keys with an ".".
	public abstract String getKey();

}
