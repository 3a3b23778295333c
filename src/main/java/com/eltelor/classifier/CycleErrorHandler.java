package com.eltelor.classifier;

import java.util.ArrayList;

/**
 * Interface for handling ontological cycles.
 */
public interface CycleErrorHandler {
    /**
     * @param cycle An ArrayList of elements making up the cycle.  Each element is a
     * two element object array.  The element 0 is the SemConcept that is in the cycle and
     * element 1 is the role id that is in the cycle.
     * @see SemConcept
     * @see SemRole
     */
    public void handleCycle(ArrayList cycle);
}
