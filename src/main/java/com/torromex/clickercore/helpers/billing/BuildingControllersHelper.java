/*
 * Builds a street building view controller from a visual name by reflection. A fixed map turns the
 * visual name into a simple class name. That name is resolved in the package of
 * BuildingViewController and instantiated through its public Context constructor. An unknown name,
 * any reflection exception or an instance of the wrong type all yield null.
 */
package com.torromex.clickercore.helpers.billing;

import android.content.Context;
import android.support.annotation.NonNull;

import com.torromex.clickercore.controller.viewControllers.street.BuildingViewController;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class BuildingControllersHelper {
    private static final String CLASS_SEARCH_PACKAGE = BuildingViewController.class.getPackage().getName();
    /**
     * Keys are visual names and values are simple class names, which are qualified later with
     * CLASS_SEARCH_PACKAGE.
     */
    private static final Map<String, String> BUILDING_VISUAL_NAME_TO_CLASS_NAME = new HashMap<>();

    static {
        BUILDING_VISUAL_NAME_TO_CLASS_NAME.put("BUILDING_AIRSHIP", "AirshipViewController");
        BUILDING_VISUAL_NAME_TO_CLASS_NAME.put("BUILDING_SACRIFICE", "BuildingSacrificeViewController");
    }

    private BuildingControllersHelper() {
    }

    public static BuildingViewController createBuildingFromVisualName(@NonNull Context context, String visualName) {
        String className = BUILDING_VISUAL_NAME_TO_CLASS_NAME.get(visualName);
        if (className == null) {
            return null;
        }
        try {
            // For "BUILDING_AIRSHIP" this loads CLASS_SEARCH_PACKAGE + ".AirshipViewController";
            // the class needs a public constructor that takes only a Context.
            Class<?> foundedClass = Class.forName(String.format("%s.%s", CLASS_SEARCH_PACKAGE, className));
            Constructor<?> constructor = foundedClass.getConstructor(Context.class);
            Object instance = constructor.newInstance(context);

            return instance instanceof BuildingViewController ? (BuildingViewController) instance : null;
        } catch (Exception e) {
        }
        return null;
    }
}
