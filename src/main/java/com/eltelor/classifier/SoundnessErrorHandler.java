package com.eltelor.classifier;

/**
* 
* Description:
*      Interface is used to define call-back method, used when soundness errors
*      are detected, but not immediately fixed.
*
*/
public interface SoundnessErrorHandler
{

    /**
    * Method used to report the error.
    * @param conceptId The id of the concept found unsound.
    */
    public void handleConsistencyError(int conceptId);
}
