/*
 * Gathers on-screen rectangles from a runtime object using reflection only. read asks the runtime
 * for two overlays; each displayed overlay, and each listed child field that is not hidden, offers
 * area candidates. Candidates with positive size are collected in a LinkedHashSet, which keeps the
 * order they were first seen. Member lookups walk the class hierarchy and turn every failure into
 * null, so absent members or unexpected types just yield fewer rectangles.
 */
package lanviza.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ReflectiveJeiOverlayBounds {
    private static final List<String> CHILD_FIELDS = List.of(
            "contents",
            "lookupHistoryOverlay",
            "bookmarkButton",
            "historyButton",
            "configButton",
            "searchField"
    );

    private ReflectiveJeiOverlayBounds() {
    }

    /**
     * A null runtime gives an empty list; otherwise the result is an unmodifiable copy of the set.
     */
    public static List<ShohRectangle> read(Object jeiRuntime) {
        if (jeiRuntime == null) {
            return List.of();
        }
        Set<ShohRectangle> rectangles = new LinkedHashSet<>();
        collectOverlay(invoke(jeiRuntime, "getBookmarkOverlay"), rectangles);
        collectOverlay(invoke(jeiRuntime, "getIngredientListOverlay"), rectangles);
        return List.copyOf(rectangles);
    }

    private static void collectOverlay(Object overlay, Set<ShohRectangle> rectangles) {
        // Only an explicit Boolean.FALSE skips the overlay: if isListDisplayed is missing or
        // returns something else, invoke yields a non-false value and the overlay is still read.
        if (overlay == null || Boolean.FALSE.equals(invoke(overlay, "isListDisplayed"))) {
            return;
        }
        collectRectangle(overlay, rectangles);
        // A child is skipped when either flag is explicitly false; a child that is kept also
        // contributes its own nested contents field.
        for (String fieldName : CHILD_FIELDS) {
            Object child = field(overlay, fieldName);
            if (child == null
                    || Boolean.FALSE.equals(invoke(child, "isListDisplayed"))
                    || Boolean.FALSE.equals(invoke(child, "isVisible"))) {
                continue;
            }
            collectRectangle(child, rectangles);
            Object childContents = field(child, "contents");
            if (childContents != null) {
                collectRectangle(childContents, rectangles);
            }
        }
    }

    private static void collectRectangle(Object value, Set<ShohRectangle> rectangles) {
        // All four candidates are tried and every valid one is added, so an object exposing both a
        // background area and an area can contribute two rectangles.
        List<Object> candidates = new ArrayList<>();
        candidates.add(invoke(value, "getBackgroundArea"));
        candidates.add(invoke(value, "getArea"));
        candidates.add(field(value, "backgroundArea"));
        candidates.add(field(value, "area"));
        for (Object candidate : candidates) {
            ShohRectangle rectangle = rectangle(candidate);
            // Zero-sized areas are dropped here; negative sizes were already rejected in
            // rectangle().
            if (rectangle != null && rectangle.width() > 0 && rectangle.height() > 0) {
                rectangles.add(rectangle);
            }
        }
    }

    private static ShohRectangle rectangle(Object value) {
        if (value == null) {
            return null;
        }
        // Each value tries a getter first and then a no-argument method with the bare name, as
        // record accessors have; both go through invoke, not field access.
        Integer x = integer(value, "getX", "x");
        Integer y = integer(value, "getY", "y");
        Integer width = integer(value, "getWidth", "width");
        Integer height = integer(value, "getHeight", "height");
        if (x == null || y == null || width == null || height == null || width < 0 || height < 0) {
            return null;
        }
        return new ShohRectangle(x, y, width, height);
    }

    private static Integer integer(Object value, String... names) {
        for (String name : names) {
            Object result = invoke(value, name);
            // Any Number is accepted and narrowed with intValue, so a double 12.7 becomes 12.
            if (result instanceof Number number) {
                return number.intValue();
            }
        }
        return null;
    }

    /**
     * Searches declared no-argument methods from the runtime class up through its superclasses. A
     * missing method, a refused access or an exception thrown by the method is caught and the
     * search moves on to the superclass, ending in null.
     */
    private static Object invoke(Object target, String name) {
        if (target == null) {
            return null;
        }
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (ReflectiveOperationException | RuntimeException exception) {
                type = type.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Same upward search for fields; a field that holds null cannot be told apart from a missing
     * one.
     */
    private static Object field(Object target, String name) {
        if (target == null) {
            return null;
        }
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (ReflectiveOperationException | RuntimeException exception) {
                type = type.getSuperclass();
            }
        }
        return null;
    }
}
