package z.hol.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Application-wide Gson and parse helpers. A parse error goes to the error handler and yields null.
 */
public class JsonUtils {

    private static Gson gson = new Gson();
    private static ErrorHandler errorHandler;

    public static Gson getGson() {
        return gson;
    }

    public static void setGson(Gson g) {
        gson = g;
    }

    public static void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            onError("fromJson", e);
            return null;
        }
    }

    public static <T> List<T> listFromJson(String json, Class<T> cls) {
        return fromJson(json, listType(cls));
    }

    /** Converts an already parsed value (a JsonElement or Gson's maps and lists) to a typed list. */
    public static <T> List<T> toList(Object data, Class<T> cls) {
        try {
            return gson.fromJson(gson.toJsonTree(data), listType(cls));
        } catch (Exception e) {
            onError("toList", e);
            return null;
        }
    }

    private static Type listType(Class<?> cls) {
        return TypeToken.getParameterized(List.class, cls).getType();
    }

    private static void onError(String method, Exception e) {
        if (errorHandler != null) errorHandler.onError(method, e);
    }
}
