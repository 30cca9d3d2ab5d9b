/*
 * Kinds of analysis result; irName assigns start, normal, wins or loses.
 */
package pnfg.dfa.app.adg;

public enum ResultType {normal, wins, loses, ties, start};
