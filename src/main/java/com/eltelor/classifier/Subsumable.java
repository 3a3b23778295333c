package com.eltelor.classifier;

/**
* 
* Description:
* Interface allowing subsumption check between predicates.
*/
public interface Subsumable
{

    /** 
    * Basic predicate subsumption operation.
    * @return true if this subsumes the argument, otherwise false
    */
    public boolean subsumesP( Subsumable obj );

    
}
