/*
 * Uses reflection over R's nested classes to check the packed layout of resource ids. The first
 * test walks eight nested classes in turn. It requires every static final int to have package byte
 * 0x7f and one type byte shared across its class but owned by no other class, and no id value may
 * appear twice across all of them. The second test collects the styleable int arrays first. It
 * then matches each int constant to the array named by its prefix and checks that the index is in
 * range and unused.
 */
package jp.obtenor.app.kanahei.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class RTest {
    /**
     * Ids from every listed class go into one map, so a value repeated between two classes fails,
     * not only one repeated within a class.
     */
    private static final String[] ID_CLASSES =
            { "anim", "bool", "color", "drawable", "id", "layout", "string", "style" };

    private static Class<?> nested(String name) throws ClassNotFoundException {
        // Nested classes are looked up by binary name, such as R$layout; an absent class throws
        // ClassNotFoundException.
        return Class.forName(R.class.getName() + "$" + name);
    }

    private static boolean isConstant(Field field, Class<?> type) {
        int modifiers = field.getModifiers();
        // The type must match exactly, so Integer fields and non-final or instance fields are
        // skipped.
        return field.getType() == type && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers);
    }

    /** Each id is 0x7fTTEEEE, one type byte TT per class, and no id has two names. */
    @Test
    public void idsCarryTheirClassTypeByteAndAreDistinct() throws Exception {
        Map<Integer, String> typeOwners = new HashMap<>();
        Map<Integer, String> idNames = new HashMap<>();
        for (String className : ID_CLASSES) {
            // Stays null until the class's first constant, whose type byte then fixes the one
            // every later field must match.
            Integer classType = null;
            for (Field field : nested(className).getDeclaredFields()) {
                if (!isConstant(field, int.class)) {
                    continue;
                }
                String name = className + "." + field.getName();
                int id = field.getInt(null);
                assertEquals(name + " package byte", 0x7f, id >>> 24);
                // For 0x7f030012 this gives 0x03.
                int type = (id >>> 16) & 0xff;
                if (classType == null) {
                    classType = type;
                    // A non-null previous owner means another class already claimed this type
                    // byte.
                    assertNull(name + " type byte also used by another class",
                            typeOwners.put(type, className));
                }
                assertEquals(name + " type byte", (int) classType, type);
                assertNull(name + " repeats an id", idNames.put(id, name));
            }
            // A class with no int constant fails here.
            assertNotNull(className + " holds no id", classType);
        }
    }

    /** Each X_name is a distinct index into X, and X holds distinct attribute ids. */
    @Test
    public void styleableIndexesPointIntoTheirArrays() throws Exception {
        Class<?> styleable = nested("styleable");
        Map<String, int[]> arrays = new HashMap<>();
        // All arrays are collected in a full first pass so that an index field declared before its
        // array still resolves.
        for (Field field : styleable.getDeclaredFields()) {
            if (isConstant(field, int[].class)) {
                int[] attrs = (int[]) field.get(null);
                Set<Integer> seen = new HashSet<>();
                for (int attr : attrs) {
                    assertEquals(field.getName() + " entry is an attr id", 0x7f01, attr >>> 16);
                    assertTrue(field.getName() + " repeats an attr", seen.add(attr));
                }
                arrays.put(field.getName(), attrs);
            }
        }
        assertTrue("no styleable arrays", !arrays.isEmpty());
        Map<String, Set<Integer>> usedIndexes = new HashMap<>();
        for (Field field : styleable.getDeclaredFields()) {
            if (!isConstant(field, int.class)) {
                continue;
            }
            String name = field.getName();
            int underscore = name.indexOf('_');
            // CustomTextView_font maps to CustomTextView; a name with no underscore maps to
            // itself.
            String arrayName = underscore < 0 ? name : name.substring(0, underscore);
            int[] array = arrays.get(arrayName);
            assertNotNull(name + " names no styleable array", array);
            int index = field.getInt(null);
            assertTrue(name + " = " + index + " is outside " + arrayName,
                    index >= 0 && index < array.length);
            assertTrue(name + " repeats an index of " + arrayName,
                    usedIndexes.computeIfAbsent(arrayName, k -> new HashSet<>()).add(index));
        }
    }
}
