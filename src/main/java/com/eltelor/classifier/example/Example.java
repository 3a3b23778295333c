/*
 * Builds a small disorder ontology with two role types and hands its concept map and top concept
 * to the shared Classifier. It then runs classifyAll and prints each concept left in the map with
 * the ids of its direct superconcepts. Every concept and role must exist before the setters and
 * classifyAll run, and getDirSups is read only after classification has filled it.
 */
package com.eltelor.classifier.example;

import com.eltelor.classifier.Classifier;
import com.eltelor.classifier.EqErrorHandler;
import com.eltelor.classifier.OntylogSchema;
import com.eltelor.classifier.ProgressReporterConsole;
import com.eltelor.classifier.SemConcept;
import com.eltelor.classifier.SemRole;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A small ontology of disorders, classified and printed as id and direct superconcept ids.
 */
public class Example {
    /**
     * Role ids must match the ids registered with the schema in main and passed to some().
     */
    private static final int HAS_SITE = 1;
    private static final int HAS_MORPHOLOGY = 2;
    /**
     * Keyed by each concept's gid and filled by concept(). The same map object goes to the
     * classifier, which can remove concepts it finds equivalent, so the print loop sees only the
     * ones that remain.
     */
    private static HashMap concepts = new HashMap();
    /**
     * Set first so the concepts built after it can name it as their superconcept.
     */
    private static SemConcept top = null;

    public static void main(String[] args) {
        OntylogSchema schema = new OntylogSchema();
        schema.addRoleType("hasSite", HAS_SITE, 0, 0);
        schema.addRoleType("hasMorphology", HAS_MORPHOLOGY, 0, 0);

        top = concept(0, null, true);
        SemConcept disorder = concept(1, top, true);
        SemConcept bodySite = concept(2, top, true);
        SemConcept lung = concept(3, bodySite, true);
        SemConcept inflammation = concept(4, top, true);

        // defined concepts: Disorder and some role value
        SemConcept siteDisorder = concept(10, disorder, false);
        some(siteDisorder, HAS_SITE, bodySite);
        SemConcept lungDisorder = concept(11, disorder, false);
        some(lungDisorder, HAS_SITE, lung);
        SemConcept inflammatoryDisorder = concept(12, disorder, false);
        some(inflammatoryDisorder, HAS_MORPHOLOGY, inflammation);
        SemConcept pneumonitis = concept(13, disorder, false);
        some(pneumonitis, HAS_SITE, lung);
        some(pneumonitis, HAS_MORPHOLOGY, inflammation);
        // defined exactly like 11
        SemConcept lungDisease = concept(14, disorder, false);
        some(lungDisease, HAS_SITE, lung);

        // The classifier is a shared instance, so every setter below must run before classifyAll.
        Classifier classifier = Classifier.getInstance();
        classifier.setSchema(schema);
        classifier.setTop(top);
        classifier.setConcepts(concepts);
        classifier.setEqErrorHandler(new EqErrorHandler() {
            public void handleEq(int from, int to) {
                System.out.println("Concept " + from + " is equivalent to " + to);
            }
        });
        classifier.classifyAll(new ProgressReporterConsole());

        // HashMap iteration order is unspecified, so the printed lines can come out in any order.
        for (Iterator it = concepts.values().iterator(); it.hasNext();) {
            SemConcept cnpt = (SemConcept) it.next();
            String sups = "";

            for (Iterator s = cnpt.getDirSups().iterator(); s.hasNext();) {
                sups += " " + ((SemConcept) s.next()).gid();
            }

            System.out.println("Concept " + cnpt.gid() + " direct supers:" + sups);
        }
    }

    /**
     * A duplicate id replaces the earlier concept in the map. A null sup leaves the concept
     * without a defining superconcept, which is how top is built.
     */
    private static SemConcept concept(int id, SemConcept sup, boolean primitive) {
        SemConcept cnpt = new SemConcept(new Integer(id));
        cnpt.setPrimitive(primitive);

        if (sup != null) {
            cnpt.addDefSup(sup);
        }

        concepts.put(cnpt.gid(), cnpt);

        return (cnpt);
    }

    private static void some(SemConcept cnpt, int role, SemConcept value) {
        // The role carries the owning concept's id, the SOME modifier and group 0.
        cnpt.addDefRole(new SemRole(cnpt.gid().intValue(), role, OntylogSchema.SOME, value, 0));
    }
}
