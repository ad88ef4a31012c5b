package standin;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Lenient readers for request bodies. The app names the same field differently from call to call
 * ("ProductUnitID" in a consumption, "ProductUnitId" in a favourite, "emailAddress" in an account),
 * so keys are looked up ignoring case, and booleans may come as true/false or 1/0.
 */
public final class Json {

    private Json() {
    }

    /**
     * The value under key (ignoring case), or null when it is missing or JSON null.
     */
    public static Object get(JSONObject o, String key) {
        if (o == null) {
            return null;
        }
        Object value = o.opt(key);
        if (value == null) {
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                if (k.equalsIgnoreCase(key)) {
                    value = o.opt(k);
                    break;
                }
            }
        }
        return value == null || value == JSONObject.NULL ? null : value;
    }

    /**
     * A string value; an empty string counts as missing.
     */
    public static String str(JSONObject o, String key) {
        Object value = get(o, key);
        if (value == null) {
            return null;
        }
        String s = value.toString();
        return s.isEmpty() ? null : s;
    }

    public static Double dbl(JSONObject o, String key) {
        Object value = get(o, key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null) {
            try {
                return Double.parseDouble(value.toString().replace(',', '.'));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static double dbl(JSONObject o, String key, double defaultValue) {
        Double value = dbl(o, key);
        return value == null || value.isNaN() ? defaultValue : value;
    }

    public static Integer integer(JSONObject o, String key) {
        Double value = dbl(o, key);
        return value == null ? null : (int) Math.round(value);
    }

    public static int integer(JSONObject o, String key, int defaultValue) {
        Integer value = integer(o, key);
        return value == null ? defaultValue : value;
    }

    public static Boolean bool(JSONObject o, String key) {
        Object value = get(o, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value != null) {
            String s = value.toString().trim();
            return s.equalsIgnoreCase("true") || s.equals("1");
        }
        return null;
    }

    public static boolean bool(JSONObject o, String key, boolean defaultValue) {
        Boolean value = bool(o, key);
        return value == null ? defaultValue : value;
    }

    /**
     * JSON null for a Java null, so reply keys are always present (some parsers use getString).
     */
    public static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * Rounds to 2 decimals, enough for amounts and nutrient values.
     */
    public static double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
}
