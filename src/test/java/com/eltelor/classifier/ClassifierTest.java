/*
 * Each test starts from a fresh Ontology holding disorder, bodySite, lung and inflammation, adds
 * concepts, classifies, and then checks direct superconcepts and subconcepts and what the error
 * handlers recorded. Together the tests cover placement of defined concepts, sub roles, role
 * groups, disjunctive values, right identity, equivalence, unsound role clashes and cycles.
 */
package com.eltelor.classifier;

import static com.eltelor.classifier.Ontology.HAS_MORPHOLOGY;
import static com.eltelor.classifier.Ontology.HAS_SITE;
import static com.eltelor.classifier.Ontology.PART_OF;
import static com.eltelor.classifier.Ontology.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Before;
import org.junit.Test;

public class ClassifierTest {
    private Ontology o;
    private SemConcept disorder;
    private SemConcept bodySite;
    private SemConcept lung;
    private SemConcept inflammation;

    /**
     * JUnit runs this before every test, and some tests call it again to start over on a new
     * Ontology.
     */
    @Before
    public void build() {
        o = new Ontology();
        disorder = o.concept(1, o.top, true);
        bodySite = o.concept(2, o.top, true);
        lung = o.concept(3, bodySite, true);
        inflammation = o.concept(4, o.top, true);
    }

    /**
     * Makes a non-primitive concept under disorder with one SOME restriction.
     */
    private SemConcept defined(int id, int role, SemConcept value) {
        SemConcept cnpt = o.concept(id, disorder, false);
        o.some(cnpt, role, value);
        return (cnpt);
    }

    /**
     * Single-id list to compare with ids(), which returns a sorted ArrayList of Integer.
     */
    private static ArrayList list(int id) {
        return (new ArrayList(Arrays.asList(new Integer[] {new Integer(id)})));
    }

    @Test
    public void definedConceptsArePlacedByTheirRoleValues() {
        // primitives classified before (5) and after (30) the defined concepts they satisfy
        SemConcept early = o.concept(5, disorder, true);
        o.some(early, HAS_SITE, lung);
        SemConcept siteDisorder = defined(10, HAS_SITE, bodySite);
        SemConcept lungDisorder = defined(11, HAS_SITE, lung);
        SemConcept late = o.concept(30, disorder, true);
        o.some(late, HAS_SITE, lung);
        o.classify();

        // lung lies under bodySite, so 11 lies under 10, and the primitives 5 and 30 with site
        // lung land under 11 and not directly under 10 or disorder.
        assertEquals(list(1), ids(siteDisorder.getDirSups()));
        assertEquals(list(10), ids(lungDisorder.getDirSups()));
        assertEquals(list(11), ids(early.getDirSups()));
        assertEquals(list(11), ids(late.getDirSups()));
        // Only 10 stays directly under disorder, because 11, 5 and 30 all sit lower.
        assertEquals(list(10), ids(disorder.getDirSubs()));
    }

    @Test
    public void subRoleFallsUnderRestrictionOnItsSuperRole() {
        // The third argument is the super role, so role 5 is a sub role of hasSite.
        o.schema.addRoleType("hasDirectSite", 5, HAS_SITE, 0, 0);
        SemConcept bySite = defined(10, HAS_SITE, lung);
        SemConcept byDirectSite = defined(11, 5, lung);
        SemConcept direct = o.concept(20, disorder, true);
        o.some(direct, 5, lung);
        SemConcept site = o.concept(21, disorder, true);
        o.some(site, HAS_SITE, lung);
        o.classify();

        // A restriction on the sub role implies one on hasSite, so 11 falls under 10. The reverse
        // does not hold, so site (21) reaches only 10 and not 11.
        assertEquals(list(10), ids(byDirectSite.getDirSups()));
        assertEquals(list(11), ids(direct.getDirSups()));
        assertEquals(list(10), ids(site.getDirSups()));
    }

    @Test
    public void rolesFallUnderAGroupOnlyWhenGroupedTogether() {
        // Roles that share group number 1 form one group, and concept 10 requires both roles
        // within the same group.
        SemConcept grouped = o.concept(10, disorder, false);
        o.role(grouped, HAS_SITE, OntylogSchema.SOME, lung, 1);
        o.role(grouped, HAS_MORPHOLOGY, OntylogSchema.SOME, inflammation, 1);
        SemConcept together = o.concept(20, disorder, true);
        o.role(together, HAS_SITE, OntylogSchema.SOME, lung, 1);
        o.role(together, HAS_MORPHOLOGY, OntylogSchema.SOME, inflammation, 1);
        SemConcept split = o.concept(21, disorder, true);
        o.role(split, HAS_SITE, OntylogSchema.SOME, lung, 1);
        o.role(split, HAS_MORPHOLOGY, OntylogSchema.SOME, inflammation, 2);
        o.classify();

        assertEquals(list(10), ids(together.getDirSups()));
        // split carries the same two roles but in groups 1 and 2, so it does not satisfy 10 and
        // stays directly under disorder.
        assertEquals(list(1), ids(split.getDirSups()));
    }

    @Test
    public void disjunctiveValueLiesBetweenItsSuperValueAndOneDisjunct() {
        SemConcept heart = o.concept(5, bodySite, true);
        SemConcept siteDisorder = defined(10, HAS_SITE, bodySite);
        SemConcept either = o.concept(11, disorder, false);
        // A null value with disjuncts makes the value "lung or heart". Both are body sites, so
        // either falls under 10, and lungDisorder (site lung) falls under either.
        o.some(either, HAS_SITE, null).setDisjuncts(new ArrayList(Arrays.asList(new SemConcept[] {lung, heart})));
        SemConcept lungDisorder = defined(12, HAS_SITE, lung);
        o.classify();

        assertEquals(list(10), ids(either.getDirSups()));
        assertEquals(list(11), ids(lungDisorder.getDirSups()));
    }

    /**
     * lung is part of thorax and lobe is part of lung. Right identity is set after the concepts
     * are built but before classify.
     */
    private ArrayList lobeDisorderSups(boolean rightIdentity) {
        SemConcept thorax = o.concept(5, bodySite, true);
        o.some(lung, PART_OF, thorax);
        SemConcept lobe = o.concept(6, bodySite, true);
        o.some(lobe, PART_OF, lung);
        defined(10, HAS_SITE, thorax);
        SemConcept lobeDisorder = defined(11, HAS_SITE, lobe);
        if (rightIdentity) {
            o.schema.setRightIdentity(HAS_SITE, PART_OF);
        }
        o.classify();
        return (ids(lobeDisorder.getDirSups()));
    }

    @Test
    public void rightIdentityCarriesSiteAlongPartOf() {
        // With right identity, a site of lobe carries along partOf to lung and then to thorax, so
        // 11 falls under 10. Without it, 11 stays directly under disorder.
        assertEquals(list(10), lobeDisorderSups(true));
        // Resets because the helper reuses the ids 5, 6, 10 and 11.
        build();
        assertEquals(list(1), lobeDisorderSups(false));
    }

    @Test
    public void equivalentConceptIsReportedAndLeavesTheMap() {
        SemConcept first = defined(10, HAS_SITE, lung);
        defined(11, HAS_SITE, lung);
        o.classify();

        // The handler receives 11 as from and 10 as to. 11 leaves the map, and it is not kept as a
        // subconcept of 10.
        assertEquals(Arrays.asList(new String[] {"11>10"}), o.eqs);
        assertNull(o.concepts.get(new Integer(11)));
        assertEquals(list(10), ids(disorder.getDirSubs()));
        assertTrue(first.getDirSubs().isEmpty());
    }

    @Test
    public void negativeRoleClashMakesConceptAndItsSubsUnsound() {
        // ALL lung together with NOTALL lung on the same role clashes. fine pairs ALL bodySite
        // with NOTALL lung, which does not clash.
        SemConcept clash = o.concept(10, disorder, true);
        o.role(clash, HAS_SITE, OntylogSchema.ALL, lung, 0);
        o.role(clash, HAS_SITE, OntylogSchema.NOTALL, lung, 0);
        SemConcept below = o.concept(11, clash, true);
        SemConcept fine = o.concept(12, disorder, true);
        o.role(fine, HAS_SITE, OntylogSchema.ALL, bodySite, 0);
        o.role(fine, HAS_SITE, OntylogSchema.NOTALL, lung, 0);
        o.classify();

        // Only 10 is reported, yet 11 is also marked unsound because its superconcept is, and
        // neither remains under disorder.
        assertEquals(list(10), o.unsound);
        assertFalse(clash.isSound());
        assertFalse(below.isSound());
        assertTrue(fine.isSound());
        assertEquals(list(12), ids(disorder.getDirSubs()));
    }

    @Test
    public void cycleIsReportedAndStopsClassificationUntilRemoved() {
        // a depends on b through a superconcept link, and b depends on a through a hasSite value.
        SemConcept a = o.concept(10, null, false);
        SemConcept b = o.concept(11, disorder, true);
        a.addDefSup(b);
        o.some(b, HAS_SITE, a);
        o.classify();

        assertEquals(1, o.cycles.size());
        HashSet entries = new HashSet();
        ArrayList cycle = (ArrayList) o.cycles.get(0);
        for (int i = 0; i < cycle.size(); i++) {
            Object[] entry = (Object[]) cycle.get(i);
            entries.add(((SemConcept) entry[0]).gid() + ":" + entry[1]);
        }
        // Each cycle entry pairs a concept with the link it uses: -1 for the superconcept link and
        // the role id for a role.
        assertEquals(new HashSet(Arrays.asList(new String[] {"10:-1", "11:" + HAS_SITE})), entries);
        // No concept is placed under top, so classification stopped.
        assertTrue(o.top.getDirSubs().isEmpty());

        // A fresh Ontology without the cycle classifies normally on the same shared classifier.
        // lung sits under bodySite, so top's direct subs are 1, 2 and 4, and this new Ontology's
        // handler records no cycle.
        build();
        o.classify();
        assertEquals(Arrays.asList(new Integer[] {new Integer(1), new Integer(2), new Integer(4)}), ids(o.top.getDirSubs()));
        assertTrue(o.cycles.isEmpty());
    }
}
