/*
 * Part of a small replacement for the easypermissions library, which is not served in a version
 * that takes support-library types. Marks the method that EasyPermissions.onRequestPermissionsResult
 * runs again once every permission of the request with this code is granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
	/** The request code passed to EasyPermissions.requestPermissions. */
	int value();
}
