package sdk.client.util;

import java.lang.reflect.Field;

public class ViewUtils {
    // Sets the first declared field of that name, searching the class and then its superclasses.
    public static void setField(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
