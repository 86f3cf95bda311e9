/* Small replacement for runtime.permissions.support's PermissionRequest (the library is not served by any registry): marks the
 * method that asks for permissions with the request code it asks under. */
package runtime.permissions.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionRequest {
    int requestCode();
}
