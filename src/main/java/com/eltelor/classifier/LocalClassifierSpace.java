package com.eltelor.classifier;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The ClassifierSpace is the facility for controlling the incremental mode of reasoning
 *  in the classifier.  It allows the client to specify one of two different modes
 *  of operation:  <em>Batch</em> and <em>Incremental</em>.
 *
 * <p>
 * In <em>Incremental</em> mode, concepts are added and classified immediately.
 * In <em>Batch</em> mode, concepts may be added without classification at first.  Once the ClassifierSpace
 * is complete, a message is sent to the main classifier telling it to classify the new concepts.
 *
 */
public class LocalClassifierSpace
                       implements Serializable {
    /**
     * Modes are plain booleans: INCREMENTAL is true and BATCH is false.
     */
    private static final boolean INCREMENTAL = true;
    private static final boolean BATCH = false;
    private boolean is_classified = false;
    private boolean classification_mode = LocalClassifierSpace.BATCH;
    private HashMap concepts = null;
    private Classifier classifier = null;

    /**
     * Sets whether concepts are automatically classified upon addition.
     * @param mode The value should be a constant defined in LocalClassifierSpace.  Valid values
     * are LocalClassifierSpace.BATCH and LocalClassifierSpace.INCREMENTAL.
     * @see Classifier#classifyLocalClassifierSpace(ProgressReporter)
     * @see Classifier#getLocalSpace()
     */
    public void setClassificationMode(boolean mode) {
        this.classification_mode = mode;
    }

    /**
     * Package-private; within this package the space is created through Classifier.getLocalSpace.
     */
    LocalClassifierSpace(Classifier classifier) {
        this.classifier = classifier;
        init();
    }

    /**
     * Starts with a new empty map, which counts as classified.
     */
    void init() {
        concepts = new HashMap();
        setIsClassified(true);
    }

    public HashMap getConcepts() {
        return (concepts);
    }

    /**
     * Two passes, so concepts in the same batch can refer to each other whatever the map order.
     * When a reference check fails, the exception is thrown after every concept is already in the
     * local map.
     */
    public void addConcepts(HashMap concepts) throws ClassifierException {
        Iterator it = concepts.values().iterator();
        SemConcept next = null;

        // first phase, add the concepts to the concepts map
        while (it.hasNext()) {
            next = (SemConcept) it.next();
            this.concepts.put(next.gid(), next);
            this.is_classified = false;
        }

        // second phase check references
        it = concepts.values().iterator();

        while (it.hasNext()) {
            next = (SemConcept) it.next();

            if (!checkReferences(next)) {
                throw new ClassifierException(ClassifierException.CONCEPTHASINVALIDREFERENCES);
            }
        }
    }

    public boolean isClassified() {
        return (is_classified);
    }

    void setIsClassified(boolean is_classified) {
        this.is_classified = is_classified;
    }

    /**
     * This method adds a new SemConcept to the local ClassifierSpace.  Once added, the concept
     * is available to all other concepts in the local ClassifierSpace as well as to all concepts
     * in the main ontology.
     *
     * @throws ClassifierException If the concept has null or invalid references, a
     * ClassifierException is thrown.
     * @see LocalClassifierSpace#setClassificationMode(boolean)
     */
    public void addConcept(SemConcept cnpt) throws ClassifierException {
        // Added before the check so that a reference to itself resolves. If the check fails, the
        // concept stays in the local map.
        concepts.put(cnpt.gid(), cnpt);

        if (!checkReferences(cnpt)) {
            throw new ClassifierException(ClassifierException.CONCEPTHASINVALIDREFERENCES);
        }

        if (classification_mode == BATCH) {
            this.is_classified = false;
        } else if (classification_mode) {
            // Any failure removes the concept from the local map only, and is rethrown as
            // BUGINCODE.
            try {
                classifier.classify(cnpt);
            } catch (Throwable e) {
                //rollback
                concepts.remove(cnpt.gid());
                throw new ClassifierException(ClassifierException.BUGINCODE, e);
            }
        }
    }

    public SemConcept getConcept(Integer id) {
        return ((SemConcept) concepts.get(id));
    }


    /**
     * Defining superconcepts and role values, disjuncts included, must resolve in this space or in
     * the classifier. The first unresolved one returns false.
     */
    private boolean checkReferences(SemConcept cpt) {
        Iterator it = cpt.getDefSups().iterator();
        SemConcept next = null;
        boolean ok = true;

        // check the defining superconcepts
        while (it.hasNext()) {
            next = (SemConcept) it.next();

            if (!conceptExists(next.gid())) {
                return (false);
            }
        }

        // check the defining role values
        it = cpt.getDefRoles().iterator();

        SemRole role = null;
        Iterator disjuncts = null;

        while (it.hasNext()) {
            role = (SemRole) it.next();

            if (role.hasDisjunctiveValues()) {
                disjuncts = role.getDisjuncts().iterator();

                while (disjuncts.hasNext()) {
                    next = (SemConcept) disjuncts.next();

                    if (!conceptExists(next.gid())) {
                        return (false);
                    }
                }
            } else {
                next = role.getValue();

                if (!conceptExists(next.gid())) {
                    return (false);
                }
            }
        }

        return (ok);
    }

    private boolean conceptExists(Integer id) {
        if (getConcept(id) != null) {
            return (true);
        }

        if (classifier.getConcept(id) != null) {
            return (true);
        }

        return (false);
    }
}
