/*
 * Generic one-method command whose execute call returns a typed result.
 */
package mobi.cylerix.flagface.interfaces;

public interface Command<Result> { Result execute(); }
