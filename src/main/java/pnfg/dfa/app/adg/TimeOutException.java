/*
 * Checked exception whose text, given directly or built from a number of seconds, is what toString
 * returns.
 */
package pnfg.dfa.app.adg;

public class TimeOutException extends Exception
{
	private String message;

	public TimeOutException(long secs)
	{
		this("Timeout, giving up after " + secs + "s");
	}
	
	public TimeOutException(String desc)
	{
		this.message = desc;
	}
	
	public String toString()
    {
        return message;
    }
}
