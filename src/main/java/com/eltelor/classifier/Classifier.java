package com.eltelor.classifier;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

/**
 * The core classification engine.
 * @see SemConcept
 */
public class Classifier implements Serializable {
    // logger named after the simple class name
    private transient Logger log = Logger.getLogger(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1));

    /**
     * Single shared instance; SemConcept reaches it through the static SemConcept.classifier
     * field, so the two must stay in step.
     */
    private static Classifier ourInstance;
    private transient LocalClassifierSpace local_space = null;
    private boolean cycles_exist = false;
    private SemConcept TOP = null;
    private HashMap concepts = null;
    private OntylogSchema schema = null;
    private transient ProgressReporter monitor = null;
    private transient EqErrorHandler eq_handler = null;
    private transient CycleErrorHandler cyc_handler = null;
    private transient SoundnessErrorHandler snd_handler = null;
    private transient int max_depth = 0;
    private transient int curr_depth = 0;
    private transient int total = 0;
    private transient int p_comp = 0;
    private transient int count = 0;

    private boolean use_local = false;


    private final String LOGFILECREATEERROR = "Couldn't create log file, check permissions or disk space";
    private final String CYCLEPHASE = "Begin checking for cycles...";
    private final String ENDCYCLEPHASE = "Finished checking for cycles...";

    /**
     * Synchronized so that concurrent first calls create only one instance and bind it to
     * SemConcept.classifier.
     */
    public static synchronized Classifier getInstance() {
        if (ourInstance == null) {
            ourInstance = new Classifier();
            SemConcept.classifier = ourInstance;

        }

        return ourInstance;
    }

    /**
     * A log file that cannot be created does not stop construction; the message goes to standard
     * out and logging continues without the file.
     */
    private Classifier() {
        try {
            //add the log file to the new log
            getLog().addHandler(new FileHandler(getLog().getName() + ".xml"));
        } catch (IOException ex) {
            System.out.println(LOGFILECREATEERROR);
        }

    }

    /**
     * Transient fields such as the log, the local space and the handlers come back null after
     * deserialization. SemConcept.classifier is re-pointed to this deserialized object once it is
     * read; a read error is printed and thrown.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        try {
            ois.defaultReadObject();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

        SemConcept.classifier = this;

    }

    public void setEqErrorHandler(EqErrorHandler eh) {
        this.eq_handler = eh;
    }

    public void setCycleErrorHandler(CycleErrorHandler ch) {
        this.cyc_handler = ch;
    }

    public void setSoundnessErrorHandler(SoundnessErrorHandler eh) {
        this.snd_handler = eh;
    }

    public void setConcepts(HashMap concepts) {
        this.concepts = concepts;
    }

    public OntylogSchema getSchema() {

        return (schema);
    }

    public void setSchema(OntylogSchema schema) {
        this.schema = schema;
    }

    public SemConcept getTop() {
        return (TOP);
    }

    public void setTop(SemConcept top) {
        this.TOP = top;
    }

    /**
     * Looks in the main map first, then in the local space, so getLocalSpace must have been called
     * before an id can miss the main map.
     */
    public SemConcept getConcept(Integer id) {
        SemConcept result = (SemConcept) concepts.get(id);

        if (result == null) {
            result = local_space.getConcept(id);
        }

        return (result);
    }

    /**
     * Recreated on demand because the field is transient. The log is named after the simple class
     * name, so its file is "Classifier.xml"; the logger is shared by name, so its file handler is
     * added only once.
     */
    public Logger getLog() {
        if ( this.log == null) {
            this.log = Logger.getLogger(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1));

            try {
                if (this.log.getHandlers().length == 0) {
                    this.log.addHandler(new FileHandler(this.log.getName() + ".xml"));
                }
            } catch (IOException ex) {
                System.out.println(LOGFILECREATEERROR);
            }
        }
        return (this.log);
    }

    public void setLog(Logger log){
        this.log = log;
    }

    /**
     * The method that clients use to begin the classification process.
     * @param pr The progress reporter which receives updates on cycle discovery and classification
     * @see ProgressReporter
     */
    public void classifyAll(ProgressReporter pr) {
        // Cycle checking runs before any classification. If any cycle is found the run stops, and
        // the flag is reset so the next call starts clean.
        SemConcept cnpt = null;
        HashMap use;
        int i = 0;

        if (use_local) {
            use = local_space.getConcepts();
        } else {
            use = concepts;
        }

        pr.beginTask("Classification", 100);
        getLog().info(CYCLEPHASE);

        pr.subTask("Checking for Cycles");
        // Concepts unprocessed before the check are left unprocessed again, so the check's visit
        // flags do not carry over into classification.
        checkForCycles(use);

        getLog().info(ENDCYCLEPHASE);

        if (cycles_exist) {
            pr.done();
            cycles_exist = false;

            return;
        }

        // Marking TOP processed stops the recursion at the root and keeps TOP itself from being
        // classified.
        TOP.setProcessed(true);
        initMonitor(pr);

        // Takes a snapshot because classify removes equivalent concepts from the main map while
        // this loop runs.
        Object[] obj = use.values().toArray();

        pr.subTask("Now Classifying");

        for (i = 0; i < obj.length; i++) {
            cnpt = (SemConcept) obj[i];

            if (!cnpt.hasBeenProcessed()) {
                classify(cnpt);
                cnpt.setProcessed(true);
            }
        }
    }

    /**
     * Unsoundness spreads downward: a concept is marked unsound when any parent or role value it
     * depends on is unsound.
     */
    private void checkOkToProceed(SemConcept parent, SemConcept next) {
        if (!parent.isSound()) {
            next.markUnSound();
        }
    }

    /**
     * Depth first: defining superconcepts and role values are classified before the concept, so
     * cnpt.classify(TOP) sees them already placed. The processed flag is set only after the
     * recursion, so this relies on the cycle check having passed.
     */
    void classify(SemConcept cnpt) {
        ArrayList v = null;
        SemConcept parent = null;
        SemConcept next = null;
        SemConcept classified = null;
        SemRole role = null;
        int i = 0;
        int j = 0;

        ++curr_depth;

        if (curr_depth > max_depth) {
            max_depth = curr_depth;
        }

        // classify all the parents first
        v = cnpt.getDefSups();

        // classify any supers not classified yet
        for (i = 0; i < v.size(); i++) {
            parent = (SemConcept) v.get(i);

            if (!parent.hasBeenProcessed()) {
                classify(parent);
            }

            // check the parents are ok to proceed
            checkOkToProceed(parent, cnpt);
        }

        // classify the role values
        v = cnpt.getDefRoles();

        for (i = 0; i < v.size(); i++) {
            role = (SemRole) v.get(i);

            if (role.hasDisjunctiveValues()) {
                ArrayList disjuncts = role.getDisjuncts();

                for (j = 0; j < disjuncts.size(); j++) {
                    next = (SemConcept) disjuncts.get(j);

                    if (!next.hasBeenProcessed()) {
                        classify(next);
                    }

                    checkOkToProceed(next, cnpt);
                }
            } else {
                next = role.getValue();

                if (!next.hasBeenProcessed()) {
                    classify(next);
                }

                checkOkToProceed(next, cnpt);
            }
        }

        // Only sound concepts are placed; an unsound concept is still marked processed.
        if (cnpt.isSound()) {
            classified = cnpt.classify(TOP);

            // A different result means cnpt is equivalent to an existing concept. The handler gets
            // (cnpt id, existing id), and cnpt leaves the main map and its defining supers' sub lists.
            if ((classified != cnpt)) {
                if (eq_handler != null) {
                    eq_handler.handleEq(cnpt.gid(), classified.gid());
                }

                // now remove the equiv concept from the net
                concepts.remove(cnpt.gid());

                for (i = 0; i < cnpt.getDefSups().size(); i++) {
                    ((SemConcept) cnpt.getDefSups().get(i)).getDefSubs().remove(cnpt);
                }
            } else if ((!classified.isSound())) {
                if (snd_handler != null) {
                    snd_handler.handleConsistencyError(classified.gid());
                }
            }
        }

        cnpt.setProcessed(true);

        --curr_depth;
        // Called once per classified concept, recursive calls included.
        checkMonitor();
    }

    /**
     * This method returns the ClassifierSpace.  The ClassifierSpace is the object
     * that allows clients to control the incremental mode of the reasoner.
     * @see LocalClassifierSpace
     */
    public LocalClassifierSpace getLocalSpace() {
        // Created lazily; a new space is empty and counts as classified.
        if (local_space == null) {
            local_space = new LocalClassifierSpace(this);

            // initialize the defaults
            local_space.setIsClassified(true);            
        }

        return (local_space);
    }

    /**
     * This method classifies the concepts in the local classifier space.
     *
     * @param progress ProgressMonitor which receives updates on classification
     */
    public void classifyLocalClassifierSpace(ProgressReporter progress) {
        // Unprocessed local concepts are copied into the main map so that equivalence removal and
        // getConcept find them there. classifyAll then iterates the local map through use_local.
        Iterator all = local_space.getConcepts().values().iterator();
        SemConcept next = null;

        while (all.hasNext()) {
            next = (SemConcept) all.next();

            if (next.hasBeenProcessed()) {
                continue;
            }

            this.concepts.put(next.gid(), next);
        }

        use_local = true;
        classifyAll(progress);
        local_space.setIsClassified(true);

        // A cycle stops classifyAll before any concept is placed: the concepts it left unprocessed
        // leave the main map again, and the space stays unclassified.
        all = local_space.getConcepts().values().iterator();

        while (all.hasNext()) {
            next = (SemConcept) all.next();

            if (!next.hasBeenProcessed()) {
                this.concepts.remove(next.gid());
                local_space.setIsClassified(false);
            }
        }

        use_local = false;
    }

    /**
     * Removes the local classifier space from the main ontology and reinitializes it.
     *
     */
    public void clearLocalClassifierSpace() {
        // Each local concept is unlinked from the graph, removed from the main map and marked
        // unprocessed, so it can be added and classified again.
        Object[] obj = getLocalSpace().getConcepts().values().toArray();
        SemConcept cnpt = null;
        int i = 0;

        for (i = 0; i < obj.length; i++) {
            cnpt = (SemConcept) obj[i];
            detachConcept(cnpt);
            concepts.remove(cnpt.gid());
            cnpt.setProcessed(false);
        }

        local_space.init();
    }

    /*
     * Help for doing incremental classification
     */

    /**
     * Snips a concept from the classification graph.
     */
    private void detachConcept(SemConcept cnpt) {
        // Each direct subconcept takes over the concept's direct supers it does not already have.
        // The concept then loses its placed supers and gets its defining supers back. Example: if
        // S sits under C, and C sits under P and Q, then S is linked to P and Q.
        ArrayList subs = cnpt.getDirSubs();
        ArrayList sups = cnpt.getDirSups();

        // first reset the proper dir sups of each proper dir subs
        // of the concept
        Object[] obj = subs.toArray();
        SemConcept sc = null;

        for (int i = 0; i < obj.length; i++) {
            sc = (SemConcept) obj[i];
            sc.deleteDirSup(cnpt);

            Object[] obj2 = sups.toArray();

            for (int j = 0; j < obj2.length; j++) {
                // only add supers that aren't already superconcepts
                if (!sc.isSuperConcept((SemConcept) obj2[j])) {
                    sc.addDirSup((SemConcept) obj2[j]);
                }
            }
        }

        // Iterates a copy, since deleteDirSup may change the list being walked.
        obj = sups.toArray();

        for (int i = 0; i < obj.length; i++) {
            cnpt.deleteDirSup((SemConcept) obj[i]);
        }

        // restore the defining superconcepts as direct supers
        Iterator pars = cnpt.getDefSups().iterator();

        while (pars.hasNext()) {
            cnpt.getDirSups().add(pars.next());
        }
    }

    /**
     * Checks for any cycles.
     *
     */
    private void checkForCycles(HashMap cncpts) {
        SemConcept cnpt = null;
        // Concepts placed by an earlier run stay processed, so they are not classified again.
        ArrayList fresh = new ArrayList();
        Iterator it = cncpts.values().iterator();

        while (it.hasNext()) {
            cnpt = (SemConcept) it.next();

            if (!cnpt.hasBeenProcessed()) {
                fresh.add(cnpt);
            }
        }

        it = cncpts.values().iterator();

        while (it.hasNext()) {
            cnpt = (SemConcept) it.next();

            if (cnpt.hasBeenProcessed()) {
                continue;
            }

            checkForCycles(cnpt, new Stack());
            cnpt.setProcessed(true);
        }

        it = fresh.iterator();

        while (it.hasNext()) {
            cnpt = (SemConcept) it.next();
            cnpt.setProcessed(false);
        }
    }

    /**
     * Trace entries are {concept, role id}; concepts are compared by identity.
     */
    private boolean containsNode(Stack stk, SemConcept me) {
        Iterator it = stk.iterator();

        while (it.hasNext()) {
            Object[] obj = (Object[]) it.next();

            if (obj[0] == me) {
                return (true);
            }
        }

        return (false);
    }

    /**
     * The trace holds the path from the start concept. Reaching a concept already on the trace
     * pops entries back to, and including, its entry. The popped entries form the cycle list given
     * to the handler and the log.
     */
    private void checkForCycles(SemConcept cnpt, Stack trace) {
        ArrayList v = null;
        SemConcept parent = null;
        SemConcept next = null;
        SemRole role = null;
        int i = 0;

        if (containsNode(trace, cnpt)) {
            cycles_exist = true;

            ArrayList cycle = new ArrayList();
            Object[] obj = null;
            boolean stop = false;

            while (!stop) {
                obj = (Object[]) trace.pop();

                if (obj[0] == cnpt) {
                    stop = true;
                    ((SemConcept) obj[0]).setProcessed(true);
                }

                cycle.add(obj);
            }

            if (cyc_handler != null) {
                cyc_handler.handleCycle(cycle);
            }

            // log it
            logCycle(cycle);
        }

        // check up the parents first
        v = cnpt.getDefSups();


        // check any supers not checked yet
        for (i = 0; i < v.size(); i++) {
            parent = (SemConcept) v.get(i);

            if (!parent.hasBeenProcessed()) {
                Object[] obj = new Object[2];
                obj[0] = cnpt;
                // -1 marks a step through a defining superconcept rather than a role; it is logged
                // as role -1.
                obj[1] = new Integer(-1);
                trace.push(obj);
                checkForCycles(parent, trace);

                // remove the element we put there
                if (!trace.isEmpty()) {
                    trace.pop();
                }
            }
        }

        // check the role values
        v = cnpt.getDefRoles();

        for (i = 0; i < v.size(); i++) {
            role = (SemRole) v.get(i);

            if (role.hasDisjunctiveValues()) {
                Iterator disjuncts = role.getDisjuncts().iterator();

                while (disjuncts.hasNext()) {
                    checkForRecurse(cnpt, role, trace, (SemConcept) disjuncts.next());
                }
            } else {
                checkForRecurse(cnpt, role, trace, role.getValue());
            }
        }

        cnpt.setProcessed(true);
    }

    private void checkForRecurse(SemConcept cnpt, SemRole role, Stack trace, SemConcept next) {
        if (!next.hasBeenProcessed()) {
            Object[] obj = new Object[2];
            obj[0] = cnpt;
            obj[1] = new Integer(role.getId());
            trace.push(obj);
            checkForCycles(next, trace);

            // remove the element we put there
            if (!trace.isEmpty()) {
                trace.pop();
            }
        }
    }

    private void logCycle(ArrayList cycle) {
        Iterator it = cycle.iterator();
        Object[] obj = null;
        int id = 0;
        int roleid = 0;

        while (it.hasNext()) {
            obj = (Object[]) it.next();
            id = ((SemConcept) obj[0]).gid();
            roleid = ((Integer) obj[1]).intValue();

            getLog().severe("Concept " + id + " participates in a cycle through " + "role " + roleid);
        }
    }

    /**
     * total is the size of the main map, also when the local space is being classified.
     */
    private void initMonitor(ProgressReporter old_monitor) {
        monitor = old_monitor;
        total = concepts.size();
        count = 0;
        p_comp = 0;
    }

    /**
     * per_comp = count / total * 100, and p_comp advances by at most 1 per call, so worked(1)
     * totals at most 100 to match beginTask. Example: with total 200, count 3 gives 1.5 > 1, so
     * p_comp becomes 2. A progress line is logged only when p_comp is a multiple of 10.
     */
    private void checkMonitor() {
        double per_comp = 0.0;

        if (monitor == null) {
            return;
        }

        per_comp = (++count * 1.0d / (total * 1.0d)) * 100.0d;

        if (per_comp > p_comp) {
            if ((p_comp % 10) == 0) {
                getLog().info("finished " + p_comp + "%");
            }

            monitor.worked(1);
            ++p_comp;
        }
    }
}
