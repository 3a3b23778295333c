/*
 * Checks OntylogSchema lookups: modifier names and ids in both directions, kinds, role types with
 * domain, range and right identity, removal, and the sub-role relation along chains of super
 * roles.
 */
package com.eltelor.classifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OntylogSchemaTest {
    private OntylogSchema schema = new OntylogSchema();

    @Test
    public void modifierNamesAndIdsMapBothWays() {
        // Modifier ids run from 1 to 5 in this order. Lookups accept upper-case names, and
        // getNameForMod returns lower case.
        String[] names = {"all", "some", "poss", "notall", "notsome"};
        for (int i = 0; i < names.length; i++) {
            int id = schema.getIdForMod(names[i].toUpperCase());
            assertEquals(i + 1, id);
            assertEquals(names[i], schema.getNameForMod(id));
        }
        // An unknown name gives -1, and an unknown id gives the string "null".
        assertEquals(-1, schema.getIdForMod("most"));
        assertEquals("null", schema.getNameForMod(9));
        assertTrue(schema.isNegative(OntylogSchema.NOTALL));
        assertFalse(schema.isNegative(OntylogSchema.POSS));
    }

    @Test
    public void kindsAndRolesAreFoundByNameAndId() {
        // The third argument marks a reference kind, and name lookup ignores case, so "SITE" finds
        // "Site".
        schema.addKind("Finding", 7, true);
        schema.addKind("Site", 8, false);
        assertEquals(8, schema.getKindId("SITE"));
        assertEquals(-1, schema.getKindId("Drug"));
        assertEquals("Finding", schema.getKindName(7));
        assertTrue(schema.isReferenceKind(7));
        assertFalse(schema.isReferenceKind(8));

        // The four-argument form takes name, id, domain and range. setRightIdentity also finds the
        // role by name while ignoring case.
        schema.addRoleType("hasSite", 1, 7, 8);
        schema.addRoleType("partOf", 2, 8, 8);
        schema.setRightIdentity("HASSITE", 2);
        assertEquals(1, schema.getRoleId("HasSite"));
        assertEquals("partOf", schema.getRoleName(2));
        assertEquals(7, schema.getRoleDomain(1));
        assertEquals(8, schema.getRoleRange(1));
        assertEquals(2, schema.getRightId(1));
        // A role with no right identity gives -1, and an unregistered role's range is also -1.
        assertEquals(-1, schema.getRightId(2));
        assertEquals(-1, schema.getRoleRange(5));

        // The first removal succeeds, and the second finds nothing to remove.
        assertTrue(schema.removeRoleType(2));
        assertFalse(schema.removeRoleType(2));
        assertNull(schema.getRoleName(2));
    }

    /**
     * The timeout makes an endless walk along the super-role chain fail the test instead of
     * hanging it.
     */
    @Test(timeout = 10000)
    public void subRolesFollowTheChainOfSuperRoles() {
        schema.addRoleType("hasSite", 1, 0, 0);
        schema.addRoleType("hasDirectSite", 2, 1, 0, 0);
        schema.addRoleType("hasIndirectSite", 4, 1, 0, 0);
        schema.addRoleType("hasSurfaceSite", 3, 2, 0, 0);
        // isSubRole takes the super role first. 3 reaches 1 through 2, a role is its own sub role,
        // and the siblings 4 and 3 are unrelated.
        assertTrue(schema.isSubRole(1, 3));
        assertTrue(schema.isSubRole(2, 2));
        assertFalse(schema.isSubRole(3, 1));
        assertFalse(schema.isSubRole(4, 3));
        // an unregistered role, and a chain that reaches one, are no sub roles
        schema.addRoleType("hasLaterSite", 5, 7, 0, 0);
        assertFalse(schema.isSubRole(1, 9));
        assertFalse(schema.isSubRole(1, 5));
    }
}
