/*
 * Checks the R class against the compiled resource table by reflection. Every static int in each
 * nested R class except styleable is looked up by its id, and the resource type and entry name
 * found there must match the class and field names. Every styleable index is resolved through its
 * int[] group to an attr of the matching name. Mismatches are collected and compared with an empty
 * list, so a single failure message lists all of them.
 */
package com.allevia.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hand-written R.java and the compiled resources agree: every resource R names sits at R's id,
 * with R's type and name (styles by their dotted names), and each styleable index points at the
 * attr of its name.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyResourceSitsAtTheIdThatRGivesIt() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<>();
        int checked = 0;
        // getDeclaredClasses yields nested types such as R.string and R.id, whose simple names
        // match resource type names.
        for (Class<?> type : R.class.getDeclaredClasses()) {
            String typeName = type.getSimpleName();
            // styleable holds int[] groups and array indexes rather than resource ids; the second
            // test checks them.
            if (typeName.equals("styleable")) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                // Skips anything that is not a static int, such as int[] fields.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                int id = field.getInt(null);
                // Style entry names use dots where R field names have underscores, so field
                // Theme_App is compared with style/Theme.App.
                String name = typeName.equals("style") ? field.getName().replace('_', '.') : field.getName();
                String at;
                try {
                    at = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
                } catch (Resources.NotFoundException e) {
                    // An id with no resource behind it is reported as "nothing" instead of ending
                    // the loop.
                    at = "nothing";
                }
                if (!at.equals(typeName + "/" + name)) {
                    wrong.add(String.format("R.%s.%s = 0x%08x holds %s", typeName, field.getName(), id, at));
                }
                checked++;
            }
        }
        // Guards against the checks passing vacuously, for example if reflection found no fields
        // at all.
        assertTrue("R has resources", checked > 500);
        assertEquals("resources away from R's ids", new ArrayList<String>(), wrong);
    }

    @Test
    public void everyStyleableIndexPointsAtItsAttr() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<>();
        for (Field field : R.styleable.class.getDeclaredFields()) {
            // int[] group fields are skipped; only the index ints are checked.
            if (field.getType() != int.class) {
                continue;
            }
            String name = field.getName();
            // Index fields are named Group_attr. The text before the first underscore names the
            // int[] field: for MyView_color, R.styleable.MyView is read at index
            // R.styleable.MyView_color and must hold attr/color.
            String group = name.substring(0, name.indexOf('_'));
            int[] attrs = (int[]) R.styleable.class.getDeclaredField(group).get(null);
            int attrId = attrs[field.getInt(null)];
            String at = res.getResourceTypeName(attrId) + "/" + res.getResourceEntryName(attrId);
            if (!at.equals("attr/" + name.substring(group.length() + 1))) {
                wrong.add("R.styleable." + name + " points at " + at);
            }
        }
        assertEquals("styleable indexes", new ArrayList<String>(), wrong);
    }
}
