/*
 * Classifies a main ontology in which 11 is defined as a disorder with site lung, then gives each
 * test an empty local space. Concepts added to that space are classified either in batches on
 * classifyLocalClassifierSpace or one at a time on add. Clearing the space restores the main
 * hierarchy, and the tests check that concepts with invalid references or cycles are refused or
 * kept out.
 */
package com.eltelor.classifier;

import static com.eltelor.classifier.Ontology.HAS_MORPHOLOGY;
import static com.eltelor.classifier.Ontology.HAS_SITE;
import static com.eltelor.classifier.Ontology.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

public class LocalClassifierSpaceTest {
    /**
     * JUnit creates a new instance for each test, so these fields build a fresh Ontology each
     * time. They rely on declaration order, since o must exist before concept is called.
     */
    private Ontology o = new Ontology();
    private SemConcept disorder = o.concept(1, o.top, true);
    private SemConcept bodySite = o.concept(2, o.top, true);
    private SemConcept lung = o.concept(3, bodySite, true);
    private SemConcept inflammation = o.concept(4, o.top, true);
    private SemConcept lungDisorder = o.concept(11, disorder, false);
    private Classifier classifier;
    private LocalClassifierSpace space;

    /** Classifies the main ontology and starts from an empty local space. */
    @Before
    public void classifyMain() {
        // Added here rather than in the initializer, but still before classify.
        o.some(lungDisorder, HAS_SITE, lung);
        classifier = o.classify();
        // The classifier is shared across tests, so clearing before getLocalSpace keeps earlier
        // tests' local concepts out.
        classifier.clearLocalClassifierSpace();
        space = classifier.getLocalSpace();
    }

    /**
     * The concept is not put into o.concepts and enters only through the space. The role's first
     * argument repeats the gid 20.
     */
    private SemConcept siteDisorder() {
        SemConcept cnpt = new SemConcept(new Integer(20));
        cnpt.setPrimitive(false);
        cnpt.addDefSup(disorder);
        cnpt.addDefRole(new SemRole(20, HAS_SITE, OntylogSchema.SOME, bodySite, 0));
        return (cnpt);
    }

    private static List ids1(int id) {
        return (Arrays.asList(new Integer[] {new Integer(id)}));
    }

    @Test
    public void batchWaitsForClassifyAndClearRestoresThePlacement() throws ClassifierException {
        // In batch mode, addConcept only records the concept, as the two assertFalse checks below
        // confirm.
        space.setClassificationMode(false);
        SemConcept siteDisorder = siteDisorder();
        space.addConcept(siteDisorder);
        SemConcept pneumonitis = new SemConcept(new Integer(21));
        pneumonitis.setPrimitive(false);
        pneumonitis.addDefSup(lungDisorder);
        pneumonitis.addDefRole(new SemRole(21, HAS_MORPHOLOGY, OntylogSchema.SOME, inflammation, 0));
        HashMap batch = new HashMap();
        batch.put(pneumonitis.gid(), pneumonitis);
        space.addConcepts(batch);

        assertFalse(space.isClassified());
        assertFalse(siteDisorder.hasBeenProcessed());
        classifier.classifyLocalClassifierSpace(new ProgressReporterConsole());
        assertTrue(space.isClassified());
        // 20 sits under disorder, the main concept 11 now falls under 20, and pneumonitis falls
        // under 11.
        assertEquals(ids1(1), ids(siteDisorder.getDirSups()));
        assertEquals(ids1(20), ids(lungDisorder.getDirSups()));
        assertEquals(ids1(11), ids(pneumonitis.getDirSups()));

        // Clearing returns 11 to disorder, removes 20 from lookup and takes 21 off 11's subs.
        classifier.clearLocalClassifierSpace();
        assertEquals(ids1(1), ids(lungDisorder.getDirSups()));
        assertEquals(ids1(11), ids(disorder.getDirSubs()));
        assertTrue(lungDisorder.getDirSubs().isEmpty());
        assertNull(classifier.getConcept(new Integer(20)));
    }

    @Test
    public void laterBatchLeavesEarlierConceptsInPlace() throws ClassifierException {
        space.setClassificationMode(false);
        space.addConcept(siteDisorder());
        classifier.classifyLocalClassifierSpace(new ProgressReporterConsole());
        SemConcept lungFinding = new SemConcept(new Integer(21));
        lungFinding.addDefSup(disorder);
        lungFinding.addDefRole(new SemRole(21, HAS_SITE, OntylogSchema.SOME, lung, 0));
        space.addConcept(lungFinding);
        classifier.classifyLocalClassifierSpace(new ProgressReporterConsole());

        // 20 stays disorder's only direct sub after the second batch, and 21 is placed below 11.
        assertEquals(ids1(20), ids(disorder.getDirSubs()));
        assertEquals(ids1(11), ids(lungFinding.getDirSups()));
    }

    @Test
    public void batchWithACycleStaysUnclassifiedAndOutOfTheMainMap() throws ClassifierException {
        SemConcept first = new SemConcept(new Integer(20));
        SemConcept second = new SemConcept(new Integer(21));
        first.addDefSup(second);
        second.addDefSup(first);
        HashMap batch = new HashMap();
        batch.put(first.gid(), first);
        batch.put(second.gid(), second);
        space.addConcepts(batch);
        assertFalse(space.isClassified());

        classifier.classifyLocalClassifierSpace(new ProgressReporterConsole());
        // The cycle reaches the handler that Ontology.classify installed, and neither concept is
        // merged into the main map.
        assertEquals(1, o.cycles.size());
        assertFalse(space.isClassified());
        assertFalse(o.concepts.containsKey(first.gid()));
        assertFalse(o.concepts.containsKey(second.gid()));
    }

    @Test
    public void incrementalClassifiesOnAdd() throws ClassifierException {
        space.setClassificationMode(true);
        SemConcept siteDisorder = siteDisorder();
        space.addConcept(siteDisorder);

        // In incremental mode, addConcept classifies right away, so placement is visible without
        // calling classifyLocalClassifierSpace.
        assertTrue(siteDisorder.hasBeenProcessed());
        assertEquals(ids1(1), ids(siteDisorder.getDirSups()));
        assertEquals(ids1(20), ids(lungDisorder.getDirSups()));
    }

    @Test
    public void referenceToAnUnknownConceptIsRefused() {
        SemConcept stray = new SemConcept(new Integer(30));
        // 99 is in neither the main map nor the space, so addConcept must throw, and fail()
        // catches the case where it does not.
        stray.addDefSup(new SemConcept(new Integer(99)));
        try {
            space.addConcept(stray);
            fail();
        } catch (ClassifierException ex) {
            assertEquals(ClassifierException.CONCEPTHASINVALIDREFERENCES, ex.getMessage());
        }
    }
}
