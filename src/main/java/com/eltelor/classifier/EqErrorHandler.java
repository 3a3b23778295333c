package com.eltelor.classifier;

/**
 * Interface for handling equivalences
 * detected during subsumption
 */
public interface EqErrorHandler {
    /**
     * @param from The id of the concept which collapsed to another.
     * @param to The id of the concept to which from collapsed.
     */
    public void handleEq(int from, int to);
}
