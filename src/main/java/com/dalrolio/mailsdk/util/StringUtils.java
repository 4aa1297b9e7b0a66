/*
 * Compares two values for equality, by reference first and then by value for a fixed set of boxed
 * types.
 */
package com.dalrolio.mailsdk.util;

public class StringUtils {
    /**
     * Returns true for the same reference, including two nulls. Otherwise it returns true only
     * when both arguments are the same one of String, Integer, Float, Long, Double, Boolean or
     * Byte and hold equal values. Mixed types never match, e.g. Integer 1 against Long 1L gives
     * false. Any other type, such as two equal lists, gives false unless both are one object. A
     * null against a non-null fails every instanceof test and returns false.
     */
    public static boolean isEquals(Object first, Object second) {
        if (first == second) {
            return true;
        }

        if (first instanceof String && second instanceof String) {
            String left = (String) first;
            String right = (String) second;
            if (left != null && left.equals(right)) {
                return true;
            }
        }

        else if (first instanceof Integer && second instanceof Integer) {
            Integer left = (Integer) first;
            Integer right = (Integer) second;
            if (left != null && left.intValue() == right.intValue()) {
                return true;
            }
        }

        else if (first instanceof Float && second instanceof Float) {
            Float left = (Float) first;
            Float right = (Float) second;
            // Float and Double compare with ==, so 0.0 equals -0.0, and NaN never equals a
            // different NaN object.
            if (left != null && left.floatValue() == right.floatValue()) {
                return true;
            }
        }

        else if (first instanceof Long && second instanceof Long) {
            Long left = (Long) first;
            Long right = (Long) second;
            if (left != null && left.longValue() == right.longValue()) {
                return true;
            }
        }

        else if (first instanceof Double && second instanceof Double) {
            Double left = (Double) first;
            Double right = (Double) second;
            if (left != null && left.doubleValue() == right.doubleValue()) {
                return true;
            }
        }

        else if (first instanceof Boolean && second instanceof Boolean) {
            Boolean left = (Boolean) first;
            Boolean right = (Boolean) second;
            if (left != null && left.booleanValue() == right.booleanValue()) {
                return true;
            }
        }

        else if (first instanceof Byte && second instanceof Byte) {
            Byte left = (Byte) first;
            Byte right = (Byte) second;
            if (left != null && left.byteValue() == right.byteValue()) {
                return true;
            }
        }

        return false;
    }
}
