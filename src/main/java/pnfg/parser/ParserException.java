/*
 * Checked exception that keeps the message and the token where parsing failed.
 */
package pnfg.parser;

import pnfg.node.Token;

public class ParserException extends Exception {
	Token token;
	public ParserException(Token token, String s){
		super(s);
		this.token = token;
	}
	public Token getToken(){
		return token;
	}
}
