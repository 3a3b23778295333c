/*
 * Classifies an ontology, writes the classifier through Java object streams into a byte array, and
 * reads it back. The copy must give each concept the same direct superconcepts, subconcepts and
 * completed roles as the original. A second test extends the reloaded copy through its local space
 * and saves it again to check that the changed hierarchy is written.
 */
package com.eltelor.classifier;

import static com.eltelor.classifier.Ontology.HAS_MORPHOLOGY;
import static com.eltelor.classifier.Ontology.HAS_SITE;
import static com.eltelor.classifier.Ontology.ids;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import org.junit.Test;

public class SerializationTest {
    private Ontology o = new Ontology();
    private SemConcept disorder = o.concept(1, o.top, true);
    private SemConcept bodySite = o.concept(2, o.top, true);
    private SemConcept lung = o.concept(3, bodySite, true);
    private SemConcept heart = o.concept(4, bodySite, true);
    private SemConcept inflammation = o.concept(5, o.top, true);

    private static Classifier reload(Classifier classifier) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(classifier);
        out.close();
        Classifier loaded = (Classifier) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        loaded.getLocalSpace();
        return (loaded);
    }

    /**
     * Roles are compared as int-array strings because the reloaded roles are different objects.
     * Order matters, because list equality compares position by position.
     */
    private static ArrayList roles(SemConcept cnpt) {
        ArrayList roles = new ArrayList();
        for (Iterator it = cnpt.getCompRoles().iterator(); it.hasNext();) {
            roles.add(Arrays.toString(((SemRole) it.next()).toIntArray()));
        }
        return (roles);
    }

    @Test
    public void reloadKeepsHierarchyAndCompletedRolesWithDisjunctiveValues() throws Exception {
        SemConcept either = o.concept(10, disorder, false);
        // The site value is the disjunction of lung and heart, and 12 is defined under that
        // disjunctive concept.
        o.some(either, HAS_SITE, null).setDisjuncts(new ArrayList(Arrays.asList(new SemConcept[] {lung, heart})));
        SemConcept lungDisorder = o.concept(11, disorder, false);
        o.some(lungDisorder, HAS_SITE, lung);
        SemConcept inflamed = o.concept(12, either, false);
        o.some(inflamed, HAS_MORPHOLOGY, inflammation);
        Classifier loaded = reload(o.classify());

        // Concepts are looked up by gid, since the loaded copy holds separate objects.
        for (Iterator it = o.concepts.values().iterator(); it.hasNext();) {
            SemConcept cnpt = (SemConcept) it.next();
            SemConcept back = loaded.getConcept(cnpt.gid());
            assertEquals(ids(cnpt.getDirSups()), ids(back.getDirSups()));
            assertEquals(ids(cnpt.getDirSubs()), ids(back.getDirSubs()));
            assertEquals(roles(cnpt), roles(back));
        }
        // 12 ends up with two completed roles: its own morphology role and the site role it gets
        // through 10.
        assertEquals(2, loaded.getConcept(new Integer(12)).getCompRoles().size());
    }

    @Test
    public void secondSaveWritesTheChangedHierarchy() throws Exception {
        SemConcept lungDisorder = o.concept(11, disorder, false);
        o.some(lungDisorder, HAS_SITE, lung);
        // equivalent to 11, so it leaves the map
        o.some(o.concept(12, disorder, false), HAS_SITE, lung);
        Classifier loaded = reload(o.classify());

        SemConcept siteDisorder = new SemConcept(new Integer(20));
        siteDisorder.setPrimitive(false);
        // References come from the loaded copy, because the originals in o are not the objects it
        // holds.
        siteDisorder.addDefSup(loaded.getConcept(new Integer(1)));
        siteDisorder.addDefRole(new SemRole(20, HAS_SITE, OntylogSchema.SOME, loaded.getConcept(new Integer(2)), 0));
        loaded.getLocalSpace().addConcept(siteDisorder);
        loaded.classifyLocalClassifierSpace(new ProgressReporterConsole());
        loaded = reload(loaded);

        // After the second save, 11 sits under the new concept 20, and 20 is disorder's only
        // direct sub. 12 is gone because it was equivalent to 11.
        assertEquals(Arrays.asList(new Integer[] {new Integer(20)}), ids(loaded.getConcept(new Integer(11)).getDirSups()));
        assertEquals(Arrays.asList(new Integer[] {new Integer(20)}), ids(loaded.getConcept(new Integer(1)).getDirSubs()));
    }
}
