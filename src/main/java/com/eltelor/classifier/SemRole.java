package com.eltelor.classifier;

import java.util.ArrayList;
import java.util.Iterator;

/**
* 
* Description:
*  Implementation of role data type used in SemConcept.
*
*/
public class SemRole implements Subsumable
{
    private int con_id;           // uniquely specify a role for a given concept
    private int gid;             // role type ID
    private int mod;             // role modifier
    private SemConcept value;     // role value
    private boolean hasDisjunctiveValues = false;
    // Used for rules generation for multiple values for same role
    private ArrayList disjuncts = null;
    private int rg;	  // Role group

    /**
    * Gets the id of the SemConcept with which this SemRole is associated.
    *
    * @return The internal id of the SemConcept with which this SemRole is associated.
    */
    public int getSemConId()
    { 
	return con_id;
    }

    /**
    * Gets the id of this role type.
    *
    * @return The id of this role type.
    */
    public int getId()
    {
	return gid;
    }

    /**
    * Gets the modifier of this role.
    *
    * @return The modifier of this role.
    */
    public int getModifier()
    {
	return mod;
    }

    /**
    * @return true if this role has multiple values
    */
    public boolean hasDisjunctiveValues()
    {
	return hasDisjunctiveValues;
    }

    /**
    * @return ArrayList of concepts as values of this role
    */
    public ArrayList getDisjuncts()
    {
	return disjuncts;
    }

    /**
    * @param disjuncts, ArrayList of concepts as values of this role
    */
    public void setDisjuncts(ArrayList disjuncts)
    {
	this.disjuncts = disjuncts;
	// The flag is never cleared, so once disjuncts are set every later call treats this role as
	// multi-valued.
	this.hasDisjunctiveValues = true;
    }

    /**
    * Gets the value of this role.
    *
    * @return The value of this role.
    */
    public SemConcept getValue()
    { 
        return value;
    }

    /**
    * Sets the value of this role.
    * @param value The SemConcept that will be set as the value of this role.
    */
    public void setValue( SemConcept value )
    { 
        this.value = value;
    }


    /**
    * Gets the role group.
    * @return The role group
    */
    public int getRoleGroup()
    { 
	return rg;
    }

    /**
    * Sets the role group.
    * @param rg The role group
    */
    public void setRoleGroup(int rg)
    { 
        this.rg = rg;
    }

    
    public String toString()
    {
        String ret = "";

        ret += getSemConId() + " ";
        ret += getRoleGroup() + " ";
        if ( this.mod == OntylogSchema.ALL )
        {
            ret += "all";
        }
        else if ( this.mod == OntylogSchema.NOTALL )
        {
            ret += "notall";
        }
        else if ( this.mod == OntylogSchema.SOME )
        {
            ret += "some";
        }
        else if ( this.mod == OntylogSchema.NOTSOME )
        {
            ret += "notsome";
        }
        else
        {
            // Any modifier other than the four named ones prints as "poss".
            ret += "poss";
        }
        ret += " ";
        // Output looks like "conId group modifier roleName value", or "(OR gid gid )" with a
        // trailing space for several values.
        ret += SemConcept.classifier.getSchema().getRoleName(this.gid) + " ";
        if ( !this.hasDisjunctiveValues )
        {
            ret += this.getValue().gid();
        }
        else
        {
            ret += "(OR ";
            for ( Iterator i = this.disjuncts.iterator(); i.hasNext(); )
            {
                SemConcept sc = (SemConcept)i.next();
                ret += sc.gid() + " "; 
            }
            ret += ")";
        }


        return ret;
    }

    /**
    * @param con_id ID of SemConcept with which this role is associated
    * @param gid ID of this role's type
    * @param mod Modifer of this role
    * @param sc This role's value
    * @param rg Role group
    */

    public SemRole(int con_id, int gid, int mod, SemConcept sc , String rg)
    {
	// The group string is parsed as a decimal int, so a non-numeric string throws
	// NumberFormatException.
	this(con_id, gid, mod, sc , (new Integer(rg)).intValue());
    }

    /**
    * Constructor.
    *
    * @param con_id ID of SemConcept with which this role is associated
    * @param gid ID of this role's type
    * @param mod Modifer of this role
    * @param sc This role's value
    * @param rg Role group
    */
    public SemRole(int con_id, int gid, int mod, SemConcept sc, int rg)
    {

        this.con_id = con_id;
        this.gid = gid;
        this.mod = mod;
        this.value = sc;
	this.rg = rg;
    }

    
    /**
     * Layout is [con_id, role type, modifier, value gid, role group], then one gid per disjunct
     * from slot 5 on. With two disjuncts the array has length 7 and slot 3 is left 0.
     */
    public int[] toIntArray()
    {
        int ret[] = null;
	if ( !hasDisjunctiveValues )
	{
	    ret = new int[5];
	}
	else
	{
	    ret = new int[5 + disjuncts.size()];
	}
        ret[0] = this.con_id;
        ret[1] = this.gid;
        ret[2] = this.mod;
	ret[4] = this.rg;
	if ( !hasDisjunctiveValues )
        {
            ret[3] = this.value.gid().intValue();
        }
	else
	{
	    int inx = 5;
	    for ( Iterator i = this.disjuncts.iterator(); i.hasNext(); )
	    {
		SemConcept sc = (SemConcept)i.next();
		ret[inx++] = sc.gid().intValue();
	    }

	}
        return ret;
    }

    
    /**
     * The array needs at least 5 slots. For a disjunctive role the length must be exactly 5 plus
     * the number of disjuncts, and the gids must appear in list order.
     */
    public boolean matches( int[] role )
    {
        boolean ret = false;

        // A disjunctive role has no single value to read; its disjuncts are compared below.
        if( this.con_id == role[0] && this.gid == role[1] && this.mod == role[2] && (this.hasDisjunctiveValues || this.value.gid().intValue() == role[3]) && rg == role[4] )
        {
            ret = true;
        }
        if ( !this.hasDisjunctiveValues )
        {
            return ret;
        }
        else
        {
            if ( ret )
            {
                if ( role.length != 5 + this.disjuncts.size() )
                {
                    return false;
                }
                int inx = 5;
                for ( Iterator i = this.disjuncts.iterator(); i.hasNext(); )
                {
                    SemConcept sc = (SemConcept)i.next();
                    if ( sc.gid().intValue() != role[inx++] )
                    {
                        return false;
                    }
                }
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    
    /**
     * Throws ClassCastException if pred is not a SemRole.
     */
    public boolean subsumesP(Subsumable pred)
    {

        // QUESTION: Does pred have more constraints on the value than "this"?

        SemRole other = (SemRole)pred;

		// Don't think that negatives are transitive, so negative role must be inverse
		
        if ( mod == other.getModifier() && 
                    SemConcept.classifier.getSchema().isSubRole(this.gid,other.getId()) )
        {
            // For negative modifiers the argument order is swapped, so the other role's values
            // must cover this role's values instead of the reverse.
            if ( SemConcept.classifier.getSchema().isNegative(this.mod) )
            {
                return checkValues( other, this );
            }
            else
            {
                return checkValues( this , other);
            }
        }
        else
        {
            return false;
        }
    }

    
    public boolean isConsistent( Subsumable pred )
    {
        SemRole role = (SemRole)pred;
        // This is checking for problems of the nature
        // One concept says for all hasBP to be C
        // Another concept says not for all hasBP to be C
        // so these roles must be consistent:
        // if one is ALL and the other NOTALL, or one is SOME
        // and the other NOTSOME, then it's inconsistent.
        // Right now this checks all roles although if there are negative
        // roles with the same value rules it would be more proper to have 
        // less conservative consistency checker.

        if ( this.getId() != role.getId() )
        {
            return true;
        }

        // A clash only counts when this role's values cover the other's and the two modifiers are
        // a complementary pair.
        if ( this.checkValues(this,role) )
        {
            if ( ( this.getModifier() == OntylogSchema.NOTALL  && role.getModifier() == OntylogSchema.ALL )
                    ||
                    ( this.getModifier() == OntylogSchema.ALL && role.getModifier() == OntylogSchema.NOTALL )
                    || 
                    ( this.getModifier() == OntylogSchema.NOTSOME  && role.getModifier() == OntylogSchema.SOME )
                    ||
                    ( this.getModifier() == OntylogSchema.SOME && role.getModifier() == OntylogSchema.NOTSOME  ) )
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
    }

    // Every value of nsr must be matched by at least one value of role
    private boolean checkValues( SemRole role, SemRole nsr )
    {
	boolean found = false;
	ArrayList roleValues = new ArrayList();
	ArrayList nsrValues = new ArrayList();
	if (role.hasDisjunctiveValues())
	{
	    // This is the role's own list, not a copy; it is only read below.
	    roleValues = role.getDisjuncts();
	}
	else
	{
	    roleValues.add(role.getValue());
	}
	if (nsr.hasDisjunctiveValues())
	{
	    nsrValues = nsr.getDisjuncts();
	}
	else
	{
	    nsrValues.add(nsr.getValue());
	}
	for ( Iterator outer = nsrValues.iterator(); outer.hasNext(); )
	{
	    SemConcept sc1 = (SemConcept)outer.next();
	    found = false;
	    for ( Iterator inner = roleValues.iterator(); inner.hasNext(); )
	    {
		SemConcept sc2 = (SemConcept)inner.next();
		if (compareConcepts(sc2, sc1))
		{
		    found = true;
		    break;
		}
	    }
	    if (found == false)
	    {
		return false;
	    }
	}
	return true;
    }

    /* b1 matches b2 if it subsumes b2, or, when the role has a right inverse,
       if a path over that inverse leads from b2 to b1
       */
    private boolean compareConcepts( SemConcept b1, SemConcept b2 )
    {	
        if ( b1.subsumesP(b2) )
        {
            return true;
        }
        else
        {
	    // The inverse is looked up for this role's type, whichever role supplied b1 and b2. A
	    // result of 0 or less means there is no right inverse.
	    int rinv = SemConcept.classifier.getSchema().getRightId(this.gid);
	    if (rinv > 0) /* If there is a right inverse, invert the roles of ancestor and subject (this) */
	    {
		return SemConcept.findSomePath(b2, b1, rinv);
	    }
	    else
	    {
		return false;
	    }
        }
    }
}
