// Stand-in for the metazelda library's GenerationFailureException: unchecked, thrown when constraints cannot be met; it is not the library's code.
package net.bytten.metazelda.util;

public class GenerationFailureException extends RuntimeException {
    public GenerationFailureException(String message) {
        super(message);
    }
}
