/*
 * Builds test ontologies through the public SemConcept, SemRole and OntylogSchema calls. The
 * schema has three role types and a top concept with id 0. classify() wires the schema, top, the
 * live concept map and three handlers into the shared Classifier and runs classifyAll. The
 * handlers append to eqs, unsound and cycles, so tests read results both from the concepts and
 * from those lists.
 */
package com.eltelor.classifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Test helper: builds a small ontology through the public calls, hands it to the classifier and
 * records what the handlers receive.
 */
class Ontology {
    /**
     * These role ids are imported statically by the tests and must match the registrations in the
     * constructor.
     */
    static final int HAS_SITE = 1;
    static final int HAS_MORPHOLOGY = 2;
    static final int PART_OF = 3;
    /**
     * Keyed by gid. The classifier receives this same map and can remove equivalent concepts from
     * it.
     */
    HashMap concepts = new HashMap();
    OntylogSchema schema = new OntylogSchema();
    SemConcept top;
    /**
     * Each entry has the form "from>to" as passed to handleEq.
     */
    ArrayList eqs = new ArrayList();
    ArrayList unsound = new ArrayList();
    ArrayList cycles = new ArrayList();

    Ontology() {
        schema.addRoleType("hasSite", HAS_SITE, 0, 0);
        schema.addRoleType("hasMorphology", HAS_MORPHOLOGY, 0, 0);
        schema.addRoleType("partOf", PART_OF, 0, 0);
        // Runs after the role types are registered. It is built with no superconcept.
        top = concept(0, null, true);
    }

    /**
     * A repeated id overwrites the earlier concept in the map.
     */
    SemConcept concept(int id, SemConcept sup, boolean primitive) {
        SemConcept cnpt = new SemConcept(new Integer(id));
        cnpt.setPrimitive(primitive);
        if (sup != null) {
            cnpt.addDefSup(sup);
        }
        concepts.put(cnpt.gid(), cnpt);
        return (cnpt);
    }

    /**
     * Returns the role so callers can adjust it, for example with setDisjuncts.
     */
    SemRole role(SemConcept cnpt, int role, int mod, SemConcept value, int group) {
        SemRole r = new SemRole(cnpt.gid().intValue(), role, mod, value, group);
        cnpt.addDefRole(r);
        return (r);
    }

    SemRole some(SemConcept cnpt, int role, SemConcept value) {
        return (role(cnpt, role, OntylogSchema.SOME, value, 0));
    }

    /**
     * Every handler is set again on each call because the Classifier is shared, so handlers from
     * an earlier Ontology would otherwise keep receiving reports. Returning the classifier gives
     * tests access to its local space.
     */
    Classifier classify() {
        Classifier classifier = Classifier.getInstance();
        classifier.setSchema(schema);
        classifier.setTop(top);
        classifier.setConcepts(concepts);
        classifier.setEqErrorHandler(new EqErrorHandler() {
            public void handleEq(int from, int to) {
                eqs.add(from + ">" + to);
            }
        });
        classifier.setSoundnessErrorHandler(new SoundnessErrorHandler() {
            public void handleConsistencyError(int id) {
                unsound.add(new Integer(id));
            }
        });
        classifier.setCycleErrorHandler(new CycleErrorHandler() {
            public void handleCycle(ArrayList cycle) {
                cycles.add(cycle);
            }
        });
        classifier.classifyAll(new ProgressReporterConsole());
        return (classifier);
    }

    /** The sorted gids of a list of concepts. */
    static ArrayList ids(ArrayList cnpts) {
        ArrayList ids = new ArrayList();
        for (int i = 0; i < cnpts.size(); i++) {
            ids.add(((SemConcept) cnpts.get(i)).gid());
        }
        Collections.sort(ids);
        return (ids);
    }
}
