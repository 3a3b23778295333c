package com.eltelor.classifier;

/**
 * The public string constants are the messages passed to the constructors; this one class covers
 * every failure kind.
 */
public class ClassifierException extends Exception {
    /**
    * The concept being classified references defined concepts that can't be found in the ontology
    */
    final static public String CONCEPTHASINVALIDREFERENCES = "Concept has invalid references";

    /**
     * The concept triggering this exception does not have a name.
     */
   final static public String CONCEPTMUSTHAVENAME = "Concept must have a name";

    /**
     * This exception is thrown in cases where we believe we are catching a genuine coding
     * bug.
     *
     */
    final static public String BUGINCODE = "Possible code bug, please call Pat Sample (555)-010-0100 x100 at Vendor dot example or send stack trace";

     public ClassifierException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying cause for the stack trace.
     */
    public ClassifierException(String message, Throwable cause) {
        super(message, cause);
    }

}
