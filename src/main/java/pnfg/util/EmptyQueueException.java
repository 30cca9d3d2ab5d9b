/*
 * Unchecked exception with no message or cause, so callers need not declare it.
 */
package pnfg.util;

public class EmptyQueueException extends  RuntimeException {}
