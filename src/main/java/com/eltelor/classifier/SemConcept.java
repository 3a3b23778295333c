package com.eltelor.classifier;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * A concept node in the classification tree. Only the int arrays and scalar fields are serialized.
 * The transient lists are rebuilt from those arrays on first access, looking concepts up through
 * the static classifier, so that field must be set before any getter runs on a deserialized
 * concept.
 */
public class SemConcept implements Serializable, Subsumable {
	// It is helpful to keep a classifier object statically w/in SemCon	
	public static Classifier classifier = null;
	// Concept id
	private int gid = 0;
	// Kind - not used by the classification here
	private int kind = 0;
	/**
	 * Starts primitive. A primitive concept gets no glbs, and lub search only moves into it when
	 * it is a marked ancestor, never through its definition.
	 */
	private boolean isPrim = true;

	private int[] def_sups = null;
	private int[] dir_sups = null;
	private int[] def_subs = null;
	private int[] dir_subs = null;
	private int[][] def_roles = null;	
	private int[][] comp_roles = null;	

	private boolean has_been_processed = false;//Indicates if a con has been classified	
	private boolean is_sound = true;//initially each con is sound - if cxed with valid roles
	
	//Marks used to control look up ... can be static
	private static transient int SUPS_MARK = 1;
	/**
	 * These counters are static and only ever increase. Each search bumps one, so per-instance
	 * marks left by earlier searches no longer match and nothing has to be cleared.
	 */
	private static transient int VISITED_MARK = 2;
	private static transient int RID_MARK = 3;

	//Here are the regular collections
	private transient ArrayList defSups = new ArrayList();
	/**
	 * A newly constructed concept starts with empty lists. After deserialization these fields are
	 * null, and each getter rebuilds its list from the matching array.
	 */
	private transient ArrayList defSubs = new ArrayList();
	private transient ArrayList defRoles = new ArrayList();
	private transient ArrayList dirSups = new ArrayList();
	private transient ArrayList dirSubs = new ArrayList();
	private transient ArrayList compRoles = new ArrayList();
//these used internally only

	private static transient ArrayList lubs = null;
	/**
	 * Shared by every instance, so only one classification can run at a time.
	 */
	private static transient ArrayList glbs = null;
	private static transient boolean check_glbs_pot = false;
	private static transient ArrayList garbage = null;

	//these used internally only and are important
	private transient int VISITED = 0;
	/**
	 * Hold the value of the static mark from the last search that reached this node.
	 */
	private transient int SUPS = 0;
	private transient int RID_VISIT = 0;
	//This para we are passing TopCon this way
	private transient SemConcept TOP = null;
//end internals		

	public boolean hasBeenProcessed() {
		return has_been_processed;
	}

	void setProcessed(boolean processed) {
		has_been_processed = processed;
	}

	public boolean isSound() {
		return is_sound;
	}

	public void markUnSound() {
		is_sound = false;
	}

	/**
	 * Roles must be completed first, because every lub and glb test compares completed roles. If
	 * this concept is unsound it is returned without touching the tree.
	 */
	public SemConcept classify(SemConcept topcon) {
		//we will be using TopCon rather than classifier.getTop() since this way 
		//we can do c.classify(c) before con is actually added to classifier
		this.TOP = topcon;
		
		completeRoles();
		//if completing roles make it inconsistent bail out ...
		if(!is_sound)
			return this;
		
		// VISITED_MARK is bumped again before the glb search, so nodes seen while finding lubs can
		// be visited again.
		SUPS_MARK++;
		VISITED_MARK++;
		//child pointers of lubs will point to us.
		addLubs(computeLubs());
		VISITED_MARK++;
		//child pointers of glbs will go to our parents
		ArrayList temp = computeGlbs();
		//The separation of glb detection and insertion into class tree
		//allows for quick bypass of glb addition when a concept is equivalent
		//to some existing concept given a glb has been found
		if(temp.size() == 1 && dirSups.size() == 1 && temp.get(0) == dirSups.get(0)) {
			//the equivalent existing concept is returned instead of this one
			((SemConcept)temp.get(0)).deleteDirSup(this);
			// The only glb is also the only lub, so this concept is equivalent to it. Drop the
			// link made by addLubs and hand back the existing concept.
			deleteDirSup( (SemConcept)dirSups.get(0));
			return (SemConcept)temp.get(0);
		}
		// Each glb is hung under this concept, and its old parents that subsume this concept are
		// dropped because they are now reached through it.
		addGlbs(temp);
		//Now you have been successfully inserted into the classifier tree:)
		return this;
	}

	public boolean isPrimitive() {
		return isPrim;
	}

	public void setPrimitive(boolean tof) {
		isPrim = tof;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int k) {
		kind = k;
	}

	public SemConcept(Integer i) {
		gid = i.intValue();		
	}

	public SemConcept() {
	}

	public Integer gid() {//returns id of con
		return new Integer(gid);
	}

	public void addDefSup(SemConcept s) {//express knowledge: "s is a super con of this con"
		getDefSups().add(s);//Express def knowledge s is a super con of this		
		s.getDefSubs().add(this);//express def knowledge that this is a sub con of s		
		// The defined super also goes into dirSups so completeRoles can inherit its roles. It is
		// not added to s's dirSubs, and computeLubs later replaces dirSups.
		getDirSups().add(s);//Dir sup is also set here since if it is a def sup then logically s >= this
	}

	public void addDefRole(SemRole r) {
		getDefRoles().add(r);
	}

	void deleteDirSup(SemConcept s) {
		dirSups.remove(s);
		s.getDirSubs().remove(this);
	}

	public boolean subsumesP(Subsumable b) {
		//true if this con is b itself or one of b's super cons
		if ( !(b instanceof SemConcept) )
			return false;
		return ( ( SemConcept ) b ).isSuperConcept(this);
	}

	public boolean isSuperConcept(SemConcept testConcept) {

		// Compares ids, not objects. This is true when testConcept is this concept or an ancestor
		// of it through dirSups.
		if (gid == testConcept.gid)
			return true;

		ArrayList sups = getDirSups();
		int size = sups.size();
		for (int i = 0; i < size; i++) {
			//This try/catch is used here for efficiency... isSuperConcept1
			//is called recursively creating a search tree. If an exception
			//is thown the true value bubbles up to the top ...
			try {
				((SemConcept) sups.get(i)).isSuperConcept1(testConcept);
			}
			catch (Exception e) {
				// The thrown exception carries the match up through all recursion levels at once.
				// Shared ancestors have no visited mark and may be searched more than once.
				return true; //if an exception thrown the test con gid is identical to gid at a sup node
			}
		}
		return false;
	}
		
	private void isSuperConcept1(SemConcept testConcept) throws Exception {

		if (gid == testConcept.gid)
		 throw new Exception();
		ArrayList sups = getDirSups();
		int size = sups.size();

		try {
			for (int i = 0; i < size; i++) {
				((SemConcept) sups.get(i)).isSuperConcept1(testConcept);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private SemRole findRole(int[] roleDef) {

		for (Iterator it = getDefRoles().iterator(); it.hasNext();) {
			SemRole tempRole = (SemRole) it.next();
			if (tempRole.matches(roleDef))
				return tempRole;
		}
		return null;
	}

	public ArrayList getDefRoles() {
		if (defRoles == null) {
			defRoles = new ArrayList();
			if (def_roles != null) {
				for (int i = 0; i < def_roles.length; i++) {
					int[] prop = def_roles[i];
					// Layout: the first three entries and index 4 go to the constructor. A length
					// of 5 means index 3 is the single value's concept id. Any longer array lists
					// disjunct concept ids from index 5 on; a length of 7 gives two disjuncts.
					SemRole r = new SemRole(prop[0], prop[1], prop[2], null, prop[4]);
					if (prop.length == 5) {
						//the prop def sequence is done if this array is of size 5
						r.setValue(classifier.getConcept(new Integer(prop[3])));
					} else {//Or there are disjunctive values
						ArrayList disjuncts = new ArrayList(prop.length - 5);
						for (int j = 5; j < prop.length; j++) {
							disjuncts.add(classifier.getConcept(new Integer(prop[j])));
						}
						r.setDisjuncts(disjuncts);
					}
					defRoles.add(r);
				}
			}
		}
		return defRoles;
	}

	public ArrayList getCompRoles() {
		if (compRoles == null) {
			compRoles = new ArrayList();
			if (comp_roles != null) {
				for (int i = 0; i < comp_roles.length; i++) {
					int[] prop = comp_roles[i];
					// Index 0 is the id of the concept that defines the role, and its matching
					// defined role object is reused.
					SemConcept s = classifier.getConcept(new Integer(prop[0]));
					compRoles.add(s.findRole(prop));
				}
			}
		}
		return compRoles;
	}

	public ArrayList getDefSups() {
		if (defSups == null) {
			defSups = new ArrayList();
			if (def_sups != null) {
				for (int i = 0; i < def_sups.length; i++) {
					defSups.add(classifier.getConcept(new Integer(def_sups[i])));
				}
			}
		}
		return defSups;
	}

	public ArrayList getDirSups() {
		if (dirSups == null) {
			dirSups = new ArrayList();
			if (dir_sups != null) {
				for (int i = 0; i < dir_sups.length; i++) {
					//0 at dir sup pos is a way of indicating that this is a top con
					if (dir_sups[i] == 0)
						dirSups.add(classifier.getTop());
					else
						dirSups.add(classifier.getConcept(new Integer(dir_sups[i])));
				}
			}
		}
		return dirSups;
	}

	public ArrayList getDefSubs() {
		if (defSubs == null) {
			defSubs = new ArrayList();
			if (def_subs != null) {
				for (int i = 0; i < def_subs.length; i++) {
					defSubs.add(classifier.getConcept(new Integer(def_subs[i])));
				}
			}
		}
		return defSubs;
	}

	public ArrayList getDirSubs() {
		if (dirSubs == null) {
			dirSubs = new ArrayList();
			if (dir_subs != null) {
				for (int i = 0; i < dir_subs.length; i++) {
					dirSubs.add(classifier.getConcept(new Integer(dir_subs[i])));
				}
			}
		}
		return dirSubs;
	}

	public static boolean findSomePath(
		SemConcept source,
		SemConcept target,
		int roleID) {
		//RID_MARK is just a mark counting the # times this method is called
		//so that we wont count previously visited path recursively
		RID_MARK++;
		// Each call gets a fresh mark, so every node is expanded at most once per search. This
		// also ends the search on cycles.
		return findSomePath1(source, target, roleID);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {//Shift to arrays prior to writing
		// Each array is rebuilt from its list whenever the list is loaded. A list still null after a
		// load has not changed, so its array is written as it is.
		if (defSubs != null)
			def_subs = breakDownSupOrSubIntArray(defSubs);
		if (defSups != null)
			def_sups = breakDownSupOrSubIntArray(defSups);
		if (dirSubs != null)
			dir_subs = breakDownSupOrSubIntArray(dirSubs);
		if (dirSups != null)
			dir_sups = breakDownSupOrSubIntArray(dirSups);
		if (defRoles != null)
			def_roles = breakDownRoles(defRoles);
		if (compRoles != null)
			comp_roles = breakDownRoles(compRoles);

		try {
			out.defaultWriteObject();
		} catch (IOException ioex) {
			// A write failure is printed and passed on to the caller.
			ioex.printStackTrace();
			throw ioex;
		}
	}

	//Helper methods
	private int[][] breakDownRoles(ArrayList roles) {
		int[][] newArray = new int[roles.size()][];
		for (int i = 0; i < newArray.length; i++)
			newArray[i] = ((SemRole) roles.get(i)).toIntArray();
		return newArray;
	}

	private int[] breakDownSupOrSubIntArray(ArrayList cons) {
		int[] newArray = new int[cons.size()];
		for (int i = 0; i < newArray.length; i++) {
			newArray[i] = ( (SemConcept) cons.get(i) ).gid();
		}
		return newArray;
	}

	private static boolean findSomePath1(
		SemConcept source,
		SemConcept target,
		int roleID) {

		//Checks for matching gid rather than con object since there may be multiple concept
		//objects w/ same gid in memory (lazy-loaded)
		if (source.gid().intValue() == target.gid().intValue())
			return true;

		//If ridVisit == RID_MARK means that we already crawled up this tree
		//if fails then return false		
		if (source.RID_VISIT == RID_MARK)
			return false;

		source.RID_VISIT = RID_MARK;//given path not visited yet

		boolean result = false;
		//Traverses the complex roles for a role id that
		//leads to the target ...
		for (Iterator it = source.getCompRoles().iterator(); it.hasNext();) {
			SemRole tempRole = (SemRole) it.next();
			if (tempRole.getId() != roleID) //skip complex role if role number is not correct
				continue;

			if( tempRole.hasDisjunctiveValues() ) {
				for(Iterator itd = tempRole.getDisjuncts().iterator(); itd.hasNext(); ) {
					if( findSomePath1( ( SemConcept ) itd.next(), target, roleID ) ) {
						result = true;
						break;
					}
				}
				//if false try the next role	
				continue;					
			}		
			//here when role has conjunctive value
			if (findSomePath1(tempRole.getValue(), target, roleID)) {
				result = true;
				break;
			}
		}
		//If no role path was found try the dir sups
		if(!result) {
			for(Iterator it = source.getDirSups().iterator(); it.hasNext(); ) {
				if(findSomePath1( (SemConcept) it.next(), target, roleID) ) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	//start lub and glb identfication methods
	private ArrayList computeGlbs() {
		//Go down the tree all the way looking for other defs greater than i.e. defIsGreater(con) true
		glbs = new ArrayList(1);

		SemConcept cur_sup = null;
		// Never empty here, because computeLubs always yields at least TOP.
		cur_sup = ( SemConcept ) getDirSups().get(0);

		if (dirSups.size() > 1)
			check_glbs_pot = true;
		else
			check_glbs_pot = false;

		//Primitive concept pointers and/or primitive concept added as a glb children won't
		//be visited by this algorithm .. thus return
		//most importantly glbs arra will be empty so subsequent checking will be able
		//to detect this .. this way no glb is computed nor inserted ..
		if ( isPrimitive() )
			return glbs;
			
		// A single parent that this definition also subsumes is equivalent to this concept. It
		// becomes the only glb, and classify returns it.
		if ( !check_glbs_pot && defIsGreater(cur_sup) ) {
			addGlb( cur_sup );//will examine for glb id ..
			return glbs;
		}
				
		for (int i = 0; i < dirSups.size(); i++) {
			cur_sup = (SemConcept) dirSups.get(i);
			ArrayList kids = cur_sup.getDirSubs();
			int size = kids.size();
			cur_sup.VISITED = VISITED_MARK;
			//Run glb1 down each kid node ... 
			for (int j = 0; j < size; j++) {
				computeGlbs1( (SemConcept)kids.get(j) );
			}
		}
		return glbs;
	}

	private void computeGlbs1(SemConcept con) {
		//Stop when reaching the concept itself on the way down
		if(gid == con.gid)
		 return;
		
		boolean go_down = false;
		con.VISITED = VISITED_MARK;

		// The candidate falls under this definition. With several parents it must also lie below
		// every parent; if not, the search goes on into its children.
		if ( defIsGreater(con) ) {
			if ( !check_glbs_pot ) {
				addGlb(con);
				return;
			} 
			else if( potentialGlb(con) ) {
				addGlb(con);
				return;
			}
			else {//you end up here if you are a def greater than but fail to make it as a potential glb
				go_down = true;
			} 
		} else {
			go_down = true;
		}

		if (go_down) {
			ArrayList kids = con.getDirSubs();
			int size = kids.size();
			for (int i = 0; i < size; i++) {
				// Skips children already reached through another parent.
				if (((SemConcept)kids.get(i)).VISITED == VISITED_MARK)
					continue;
				computeGlbs1( (SemConcept)kids.get(i) );
			}
		}
	}

	private boolean potentialGlb(SemConcept pot_glb) {
		//return true if given con is subsumed by all curSupCons
		for (Iterator it = dirSups.iterator(); it.hasNext();) {
			if (((SemConcept) it.next()).subsumesP(pot_glb))
				continue;
			return false;
		}
		return true;
	}

	private void addGlbs(ArrayList g) {
		for (int i = 0; i < g.size(); i++) {
			SemConcept p = (SemConcept) g.get(i);
			//Candidate top parents of p are garbageCollected
			garbage = new ArrayList(3);
			ArrayList sups = p.getDirSups();
			for (int j = 0; j < sups.size(); j++) {
				if ( ( ( SemConcept ) sups.get(j) ).subsumesP(this) )
					garbage.add( sups.get(j) );
			}

			if (garbage.size() > 0) {
				for (int j = 0; j < garbage.size(); j++) {
					p.deleteDirSup((SemConcept) garbage.get(j));					
				}
			}
			p.addDirSup(this);
		}
	}

	private void addGlb(SemConcept glb) {
		//Add and remove all subsumes glbs in the candidate el
		garbage = new ArrayList(1);
		//Candidate glbs who are subsumed by other candidate
		//glbs are discarded when current glb is added
		for (int i = 0; i < glbs.size(); i++) {
			SemConcept cglb = (SemConcept) glbs.get(i);
			// Keeps only the most general candidates: a new candidate under an existing one is
			// ignored, and existing ones under it are removed.
			if (cglb.subsumesP(glb))
				return;
			if (glb.subsumesP(cglb))
				garbage.add(cglb);
		}

		for (int i = 0; i < garbage.size(); i++) {
			glbs.remove(garbage.get(i));
		}
		glbs.add(glb);
	}

	private boolean defIsGreaterOld(SemConcept c) {

		//each group must be subsumed by some group of c
		ArrayList myGroups = extractRoleGroups(getCompRoles());
		ArrayList othGroups = extractRoleGroups( c.getCompRoles() );

		boolean result = true;
		for (Iterator it = myGroups.iterator(); it.hasNext() && result;) {
			result = false;
			ArrayList eachMyGroup = (ArrayList) it.next();
			for (Iterator it1 = othGroups.iterator(); it1.hasNext();) {
				if (subsumesP(eachMyGroup, (ArrayList) it1.next())) {
					result = true;
					break;
				}
			}
		}
		if (!result)
			return false;

		//each non-grouped role must subsume some role in c ...
		for (Iterator it = getCompRoles().iterator(); it.hasNext() && result;) {
			SemRole myTemp = (SemRole) it.next();
			if (myTemp.getRoleGroup() != 0)
				continue; //Means this is in grouped ... we dont care ...
			if( myTemp.getModifier() == OntylogSchema.POSS )
				continue;
				
			result = false;//now we need to set this to true again unless some temp...
			for (Iterator it1 = c.getCompRoles().iterator(); it1.hasNext();) {
				SemRole oth = (SemRole) it1.next();
				if (myTemp.subsumesP(oth)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	private boolean checkRoleExistence(SemConcept c) {
		for(Iterator it = getCompRoles().iterator(); it.hasNext(); ) {
			//Role ids listed explicitly cannot be absent in the other con (c)
			//for it to be greater..
			SemRole sem = (SemRole) it.next();
			int roleId1 = sem.getId();
			boolean result = false;
			for(Iterator itr = c.getCompRoles().iterator(); itr.hasNext(); ) {
				// Each role id of this concept must have a subrole among c's roles, or c cannot
				// fall under this definition.
				result = classifier.getSchema().isSubRole( roleId1, ( (SemRole) itr.next() ).getId() );
				if (result) break;
			}	
			if(!result) return false;
		}
		return true;
	}

	//Important future note: a neg role should in some cases make a concept pot a glb rather then def gt...
	private boolean defIsGreater(SemConcept c) {
		
		//return false immediately if some role id is not present in "c"
		if( !checkRoleExistence(c) )
			return false;
		//each group must be subsumed by some group of c
		ArrayList myGroups = extractRoleGroups(getCompRoles());
		ArrayList othGroups = extractRoleGroups( c.getCompRoles() );

		boolean result = true;
		for (Iterator it = myGroups.iterator(); it.hasNext() && result;) {
			result = false;
			ArrayList eachMyGroup = (ArrayList) it.next();
			for (Iterator it1 = othGroups.iterator(); it1.hasNext();) {
				if (subsumesP(eachMyGroup, (ArrayList) it1.next())) {
					result = true;
					break;
				}
			}
		}
		if (!result)
			return false;

		//each non-grouped role must subsume some role in c ...
		for (Iterator it = getCompRoles().iterator(); it.hasNext() && result;) {
			SemRole myTemp = (SemRole) it.next();
			if (myTemp.getRoleGroup() != 0)
				continue; //Means this is in grouped ... we dont care ...
			// POSS roles add no requirement.
			if(myTemp.getModifier() == OntylogSchema.POSS)
				continue;
				
			result = false;//now we need to set this to true again unless some temp...
			for (Iterator it1 = c.getCompRoles().iterator(); it1.hasNext();) {
				SemRole oth = (SemRole) it1.next();
				if (myTemp.subsumesP(oth)) {
					result = true;
					break;
				}
			}
			
		}
		return result;
	}

	ArrayList collectSemRoles(ArrayList roles, int rId, int g) {

		//role modifiers poss doesnt count as an existing role so if they exist under a grp then they are not considered
		//in the comparing
		ArrayList foundOnes = new ArrayList();
		Iterator iter = roles.iterator();
		while (iter.hasNext()) {
			SemRole r = (SemRole) iter.next();
			// POSS roles are left out, as they do not count as existing roles.
			if (r.getId() == rId && r.getRoleGroup() == g && r.getModifier() != OntylogSchema.POSS)
				foundOnes.add(r);
		}
		return foundOnes;
	}

	int[] findDistinctRoleIds(ArrayList compRoles) {
		//Collects each role id once
		ArrayList container = new ArrayList();
		Iterator iter = compRoles.iterator();
		while (iter.hasNext()) {
			Integer i = new Integer(((SemRole) iter.next()).getId());
			if (!container.contains(i))
				container.add(i);
		}
		int[] results = new int[container.size()];
		for (int i = 0; i < results.length; i++)
			results[i] = ((Integer) container.get(i)).intValue();
		return results;
	}

	private void markSupers() {
		// Marks the current direct supers and all their ancestors. This must run before
		// computeLubs replaces dirSups, while the list still holds the defined supers.
		ArrayList sups = getDirSups();
		int size = sups.size();
		for (int i = 0; i < size; i++)
			((SemConcept) sups.get(i)).markSupers1();
	}

	private void markSupers1() {
		if (SUPS == SUPS_MARK)
			return;
		SUPS = SUPS_MARK;
		ArrayList sups = getDirSups();
		int size = sups.size();
		for (int i = 0; i < size; i++)
			((SemConcept) sups.get(i)).markSupers1();
	}

	private ArrayList computeLubs() {
		lubs = new ArrayList(2);
		garbage = new ArrayList(1);
		markSupers();
		// The defined supers placed here by addDefSup are dropped. They were never added to those
		// concepts' dirSubs, so nothing else needs unlinking.
		dirSups = new ArrayList(3);//used b/c these are all the lubs for this run
		ArrayList dirSubs = TOP.getDirSubs();
		// Top is marked so its children pass the all-parents-visited check.
		TOP.VISITED = VISITED_MARK;
		boolean flag = false;
		for (int i = 0; i < dirSubs.size(); i++) {
			if (computeLubs1( (SemConcept) dirSubs.get(i) ))
				flag = true;//if you add to ArrayList then set this true so we know this branch got lubs;
		}
		//flag stays false only if no branch found potential lubs
		if (!flag)
			addLub(TOP);
		return lubs;
	}

	private boolean computeLubs1(SemConcept con) {
		//Returns true if con is a lub candidate; lubs are added here
		if (!con.hasBeenProcessed())
			return false;

		ArrayList subs = con.getDirSubs();
		ArrayList sups = con.getDirSups();
		for (int i = 0; i < sups.size(); i++) {
			// A node is tried only after all its parents are known to subsume this concept. This
			// keeps the search from descending past a parent that failed.
			if (( ( SemConcept ) sups.get(i) ).VISITED != VISITED_MARK)
				return false;
		}

		boolean go_down = false;

		// A node subsumes this concept if it is a marked ancestor, or a defined concept whose
		// definition is greater.
		if (con.SUPS == SUPS_MARK) {
			con.VISITED = VISITED_MARK;
			go_down = true;
		} 
		else if (!con.isPrimitive()) {
			if (con.defIsGreater(this)) {
				con.VISITED = VISITED_MARK;
				go_down = true;
			}
		}

		boolean flag = false;
		if (go_down) {
			//Recurse down lub children
			//In case subs are tree they have children of there own
			//that are candidate lubs
			for (int i = 0; i < subs.size(); i++) {
				if (((SemConcept) subs.get(i)).VISITED == VISITED_MARK)
					continue;
				if (computeLubs1((SemConcept) subs.get(i)))
					flag = true;
			}
			//then that means that no sub at this node is
			//possibly a lub ... add it.
			if (!flag)
				addLub(con);
			// True means con subsumes this concept, even when a lower node became the lub.
			return true;
		} else
			return false;
	}

	private void addLubs(ArrayList l) {
		for (int i = 0; i < l.size(); i++) {
			addDirSup((SemConcept) l.get(i));
		}
	}

	private void addLub(SemConcept lub) {
		garbage = new ArrayList(1);
		//Add and remove all subsumed lubs in the candidate el
		for (int i = 0; i < lubs.size(); i++) {
			SemConcept club = (SemConcept) lubs.get(i);
			// Keeps only the most specific candidates, the reverse of addGlb.
			if (lub.subsumesP(club))
				return;
			if (club.subsumesP(lub))
				garbage.add(club);
		}

		for (int i = 0; i < garbage.size(); i++) {
			lubs.remove(garbage.get(i));
		}
		lubs.add(lub);
	}
	//end lub identification methods

	//start role completion methods
	/*
	 * This method collects all applicable roles
	 * to compare using the role sub algorithm. Those roles
	 * that are not subed remain as completed (close) roles.
	 */
	private void completeRoles() {
		ArrayList roles = new ArrayList();
		// Completed roles of the direct supers plus this concept's own defined roles. At this
		// point dirSups still holds the defined supers.
		ArrayList ancestors = getDirSups();
		
		for (int i = 0; i < ancestors.size(); i++) {
			ArrayList r = ((SemConcept) ancestors.get(i)).getCompRoles();
			for (int j = 0; j < r.size(); j++)
				roles.add(r.get(j));
		}

		ArrayList oth = getDefRoles();
		for (int j = 0; j < oth.size(); j++)
			roles.add(oth.get(j));

		boolean distinct = checkSoundNess(roles);
		if(distinct)//all negative roles must be consistent with all other roles
			resolveRoles(roles);
		else //inconsistency detected
			is_sound = false;

	}

	private boolean checkSoundNess(ArrayList roles) {
		for(Iterator it = roles.iterator(); it.hasNext(); ) {
			SemRole r1 = (SemRole) it.next();
			// Any inconsistency with a negative role marks the whole concept unsound.
			if( classifier.getSchema().isNegative(r1.getModifier()) ) {
				//loop through roles again and make sure that r1 is consistent with all of them
				for(Iterator it2 = roles.iterator(); it2.hasNext(); ) {
					SemRole r2 = (SemRole) it2.next();
					if( ! r1.isConsistent(r2) )
						return false;
				}				
			}				
		}		
		return true;
	}

	private ArrayList removeRedundantRolesFromGroup(ArrayList roles) {
		for(Iterator it = roles.iterator(); it.hasNext(); ) {
			SemRole r1 = (SemRole) it.next();
			for(int i = 0; i < roles.size(); i++) {
				SemRole r2 = (SemRole) roles.get(i);
				if(r1 == r2) continue;				
				// A role that subsumes another in the group is redundant. Of two mutually
				// subsuming roles, the one met first is removed and the other kept.
				if( r1.subsumesP(r2) ) {
					it.remove();
					break;
				}
			}			
		}
		return roles;
	}


	//remove all poss's where there exists a concrete role
	ArrayList filterPosses(ArrayList roles) {
		for(Iterator it = roles.iterator(); it.hasNext(); ) {
			SemRole r1 = (SemRole) it.next();
			if( r1.getModifier()== OntylogSchema.POSS )
				for(int i = 0; i < roles.size(); i++) {
					SemRole r2 = (SemRole) roles.get(i);
					// A POSS role is dropped when a non-POSS role with the same id exists.
					if( r2.getId() == r1.getId() && r2.getModifier() != OntylogSchema.POSS  ) {
						it.remove();
						break;
					}
				}
		}
		return roles;
	}



	private void resolveRoles(ArrayList roles) {
		//We only need to call removeRedundantRoles(roles) for the groups
		roles = filterPosses(roles);
		
		ArrayList roleGroups = extractRoleGroups(roles);
		for(Iterator it = roleGroups.iterator(); it.hasNext(); ) {
			ArrayList myGrp = (ArrayList) it.next();
			// A group that subsumes another group adds nothing and is dropped.
			if(subsumesAny(myGrp, roleGroups)) {
				it.remove();
				continue;
			}
			myGrp = removeRedundantRolesFromGroup(myGrp);
			compRoles.addAll(myGrp);
			if(myGrp.size() == 1)//just in case several single groups ... e.g. (r5.r3,r5.r4)
				( (SemRole) myGrp.get(0) ).setRoleGroup(0);				
		}
		
		//We here construct the single roles, compared also with the group roles just added
		for(Iterator it = roles.iterator(); it.hasNext(); ) {
			SemRole r = (SemRole) it.next();
			if(r.getRoleGroup() != 0)
				continue;
			boolean add = true;
			boolean repeat = false;
			while(!repeat) {
				repeat = true;					
				for(int i = 0; i < compRoles.size(); i++) {
					SemRole temp = (SemRole) compRoles.get(i);
					// r is dropped when it subsumes a role already kept. Ungrouped kept roles that
					// subsume r are removed, and the scan repeats after a removal because later
					// indexes have shifted.
					if(r.subsumesP(temp)) {
						add = false;
						repeat=true;
						break;
					}	
					else if ( temp.subsumesP(r) && ( temp.getRoleGroup() == 0 ) ) {						
						//ungrouped roles subsumed by r are dropped
						compRoles.remove(temp);
						repeat = false;
					}
				}
			}
			if(add) compRoles.add(r);				
		}

	}

	private boolean subsumesAny(ArrayList myGrp, ArrayList allGroups ) {
		for(Iterator it2 = allGroups.iterator(); it2.hasNext();) {
			ArrayList thatGroup = (ArrayList) it2.next();
			if(myGrp == thatGroup)
				continue;
			if(subsumesP(myGrp, thatGroup))
				return true;
		}		
		return false;
	}


	private boolean subsumesP(ArrayList groupA, ArrayList groupB) {
		Iterator it = groupA.iterator();
		boolean result = true;
		while(it.hasNext() && result ) {
			SemRole r1 = (SemRole) it.next();
			//r1 may be a poss in which case true and ignored...
			
			if(r1.getModifier() == OntylogSchema.POSS)
				continue;
			
			if( ! subsumesP(r1, groupB) )
				result = false;
				
		}		
		return result;
	}

	private boolean subsumesP(SemRole r0, ArrayList roleSet) {
		for(Iterator it = roleSet.iterator(); it.hasNext(); ) {
			SemRole r = (SemRole) it.next();
			if( r0.subsumesP(r) )
				return true;
		}
		return false;
	}




	/**
	 * Returns a list containing all groups of roles
	 * A group is simply a single or multiple roles that have the same
	 * source and group number e.g. r1(a,b1), r2(a,b2) would be 1 group if
	 * r1 and r2 were both in grp 1 and source cons were both a.
	 * This method rearranges persistently the supplied list
	 * as a side effect.
	 */

	public ArrayList extractRoleGroups(ArrayList compRoles) {

		// Sorts by defining concept id, then by group number, so the members of one group end up
		// next to each other.
		Collections.sort( compRoles, new Comparator() {
			public int compare(Object c1, Object c2) {
				SemRole r1 = (SemRole)c1;
				SemRole r2 = (SemRole)c2;
				if (r1.getSemConId() < r2.getSemConId())
					return -1;
				if (r1.getSemConId() > r2.getSemConId())
					return 1;
				if (r1.getRoleGroup() < r2.getRoleGroup())
					return -1;
				if (r1.getRoleGroup() > r2.getRoleGroup())
					return 1;
				return 0;
			};
			public boolean equals(Object obj) {
				return obj.equals(this);
			}
		});

		int lastGroup = 0;
		int lastComplex = 0;
		ArrayList groups = new ArrayList();
		ArrayList currentGroup = null;

		for (Iterator it = compRoles.iterator(); it.hasNext();) {
			SemRole r = (SemRole) it.next();
			// Ungrouped roles belong to no group. Because group 0 is skipped, the first grouped
			// role always opens a new group.
			if (r.getRoleGroup() == 0)
				continue;

			if (r.getRoleGroup() != lastGroup
				|| r.getSemConId() != lastComplex) {

				if (currentGroup != null) {
					groups.add(currentGroup);
				} 
				currentGroup = new ArrayList();
				lastGroup = r.getRoleGroup();
				lastComplex = r.getSemConId();
			} // we are in the same group to compare
			// A group is a run with the same group number and defining concept. For example,
			// (7,g1),(7,g1),(7,g2),(9,g1) yields groups of size 2, 1 and 1.
			addIfNew(currentGroup, r);
		}
		if(currentGroup != null)
			groups.add(currentGroup);		
		return groups;
	}

	private void addIfNew(ArrayList cur_group, SemRole newRole) {
		boolean freshRole = true;
		for (Iterator it0 = cur_group.iterator(); it0.hasNext();) {
			SemRole oldRole = (SemRole) it0.next();
			// Only the same object counts as a duplicate.
			if (newRole == oldRole)
				freshRole = false; // If found dupped then don't add
		}
		if (freshRole)
			cur_group.add(newRole);
	}

	//end completeRoles related methods

	public void addDirSup(SemConcept s) {//express knowledge: "s is a direct super con of this con"
		// Links both ways, unlike addDefSup.
		getDirSups().add(s);
		s.getDirSubs().add(this);
	}
}
