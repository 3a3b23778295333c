/*
 * Holds an ontology's schema in two lists: kinds (name, id, reference flag) and role definitions
 * (name, id, optional super role, domain, range, right identity). Modifier words convert to and
 * from fixed integer codes, ignoring case. Every lookup scans its list in order and returns the
 * first match by id or name. When nothing matches, it returns -1, null or false. Roles form a
 * hierarchy through superId, which isSubRole climbs until it meets the parent or reaches 0.
 */
package com.eltelor.classifier;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Defines the kinds and the roles for the particular ontology being manipulated.
 *
 */
public class OntylogSchema
                    implements Serializable {
    /**
     * getIdForMod returns these codes, and getNameForMod and isNegative read them. Of the five,
     * only NOTALL and NOTSOME count as negative.
     */
    public static int ALL = 1;
    public static int SOME = 2;
    public static int POSS = 3;
    public static int NOTALL = 4;
    public static int NOTSOME = 5;
    /**
     * Both lists keep insertion order. addKind and addRoleType accept duplicate ids or names, and
     * a duplicate is then shadowed by the first one added.
     */
    private ArrayList kinds = new ArrayList();
    private ArrayList roleDefs = new ArrayList();

    public OntylogSchema() {
    }

    /**
     * Matching ignores case, so "ALL" and "All" both give ALL, and any other word gives -1. A null
     * mod throws NullPointerException, because equalsIgnoreCase is called on it.
     */
    public int getIdForMod(String mod) {
        if (mod.equalsIgnoreCase("all")) {
            return (ALL);
        }

        if (mod.equalsIgnoreCase("some")) {
            return (SOME);
        }

        if (mod.equalsIgnoreCase("notall")) {
            return (NOTALL);
        }

        if (mod.equalsIgnoreCase("notsome")) {
            return (NOTSOME);
        }

        if (mod.equalsIgnoreCase("poss")) {
            return (POSS);
        }

        return (-1);
    }

    public String getNameForMod(int id) {
        if (id == ALL) {
            return ("all");
        }

        if (id == NOTALL) {
            return ("notall");
        }

        if (id == SOME) {
            return ("some");
        }

        if (id == NOTSOME) {
            return ("notsome");
        }

        if (id == POSS) {
            return ("poss");
        }

        // An unknown id gives the four-letter string "null", not a null reference.
        return ("null");
    }

    public void addKind(String name, int id, boolean reference) {
        kinds.add(new Kind(name, id, reference));
    }

    /**
     * Removes only the first role with this id and reports whether one was found. Roles whose
     * superId names the removed id keep it, so isSubRole returns false when its walk reaches that
     * id.
     */
    public boolean removeRoleType(int id) {
        RoleDef found = null;

        for (int i = 0; i < roleDefs.size(); i++) {
            if (((RoleDef) roleDefs.get(i)).id == id) {
                found = (RoleDef) roleDefs.remove(i);
                break;
            }
        }

        return (found != null);
    }

    public void addRoleType(String name, int id, int domain, int range) {
        roleDefs.add(new RoleDef(name, id, domain, range));
    }

    /**
     * A superid of 0 marks a root role. The four-argument overload leaves superId at 0.
     */
    public void addRoleType(String name, int id, int superid, int domain, int range) {
        roleDefs.add(new RoleDef(name, id, superid, domain, range));
    }

    public int getKindId(String name) {
        Kind next = null;
        int i = 0;

        for (i = 0; i < kinds.size(); i++) {
            next = (Kind) kinds.get(i);

            if (next.name.equalsIgnoreCase(name)) {
                return (next.id);
            }
        }

        return (-1);
    }

    public String getKindName(int id) {
        Kind next = null;
        int i = 0;

        for (i = 0; i < kinds.size(); i++) {
            next = (Kind) kinds.get(i);

            if (next.id == id) {
                return (next.name);
            }
        }

        return (null);
    }

    public boolean isReferenceKind(int id) {
        Kind next = null;
        int i = 0;

        for (i = 0; i < kinds.size(); i++) {
            next = (Kind) kinds.get(i);

            if (next.id == id) {
                return (next.reference);
            }
        }

        return (false);
    }

    public int getRoleId(String name) {
        RoleDef rd = null;
        int i = 0;

        for (i = 0; i < roleDefs.size(); i++) {
            rd = (RoleDef) roleDefs.get(i);

            if (rd.name.equalsIgnoreCase(name)) {
                return (rd.id);
            }
        }

        return (-1);
    }

    private RoleDef findRoleDef(int id) {
        RoleDef next = null;

        for (int i = 0; i < roleDefs.size(); i++) {
            next = (RoleDef) roleDefs.get(i);

            if (next.id == id) {
                return (next);
            }
        }

        return (null);
    }

    public int getRightId(int id) {
        RoleDef next = findRoleDef(id);

        // The RoleDef default of 0, or any negative value that was set, counts as no right
        // identity and gives -1.
        if ((next != null) && (next.rident > 0)) {
            return (next.rident);
        }

        return (-1);
    }

    public int getRoleDomain(int id) {
        RoleDef def = findRoleDef(id);

        if (def != null) {
            return (def.domain);
        }

        return (-1);
    }

    public int getRoleRange(int id) {
        RoleDef def = findRoleDef(id);

        if (def != null) {
            return (def.range);
        }

        return (-1);
    }

    /**
     * Unlike the lookups, both setRightIdentity overloads update every matching role, not just the
     * first. An unknown id or name changes nothing.
     */
    public void setRightIdentity(int id, int rid) {
        RoleDef next = null;
        int i = 0;

        for (i = 0; i < roleDefs.size(); i++) {
            next = (RoleDef) roleDefs.get(i);

            if (next.id == id) {
                next.rident = rid;
            }
        }
    }

    public void setRightIdentity(String role, int rid) {
        RoleDef rd = null;
        int i = 0;

        for (i = 0; i < roleDefs.size(); i++) {
            rd = (RoleDef) roleDefs.get(i);

            if (rd.name.equalsIgnoreCase(role)) {
                rd.rident = rid;
            }
        }
    }

    public String getRoleName(int id) {
        RoleDef rd = null;
        int i = 0;

        for (i = 0; i < roleDefs.size(); i++) {
            rd = (RoleDef) roleDefs.get(i);

            if (rd.id == id) {
                return (rd.name);
            }
        }

        return (null);
    }

    /**
     * Walks the superId chain up from child. An id on the chain that is no registered role ends the
     * walk with false, as does 0. Example: with 3 under 2 and 2 under 1, isSubRole(1, 3) checks 3,
     * then 2, and returns true.
     */
    public boolean isSubRole(int parent, int child) {
        RoleDef found = null;
        int curr = 0;
        RoleDef tmp = null;

        // Equal ids count as a sub role even when that id is not registered.
        if (child == parent) {
            return (true);
        }

        curr = child;

        while (true) {
            found = null;

            for (int i = 0; i < roleDefs.size(); i++) {
                tmp = (RoleDef) roleDefs.get(i);

                if (tmp.id == curr) {
                    found = tmp;
                    break;
                }
            }

            if (found == null) {
                return (false);
            }

            if (found.superId == parent) {
                return (true);
            }

            if (found.superId == 0) {
                return (false);
            }

            curr = found.superId;
        }
    }

    public boolean isNegative(int id) {
        return ((id == OntylogSchema.NOTALL) || (id == OntylogSchema.NOTSOME));
    }

    /**
     * Kind and RoleDef are inner, non-static classes, so each instance refers to its schema.
     * Serializing one also writes the schema, which is itself Serializable.
     */
    private class Kind implements Serializable {
        private int id;
        private String name;
        private boolean reference;

        public Kind(String name, int id, boolean reference) {
            this.name = name;
            this.id = id;
            this.reference = reference;
        }
    }

    private class RoleDef implements Serializable {
        public RoleDef(String name, int id, int domain, int range) {
            this.name = name;
            this.id = id;
            this.domain = domain;
            this.range = range;
        }

        public RoleDef(String name, int id, int superid, int domain, int range) {
            this(name, id, domain, range);
            this.superId = superid;
        }

        /**
         * Equality compares ids only, so two roles with the same id but different names are equal.
         * A non-RoleDef argument throws ClassCastException from the cast.
         */
        public boolean equals(Object obj) {
            return (id == ((RoleDef) obj).id);
        }

        private String name;
        private int id;
        /**
         * 0 means no super role. isSubRole stops its walk there and returns false.
         */
        private int superId = 0;
        private int domain;
        private int range;
        private int rident = 0;
    }
}
