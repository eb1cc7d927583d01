/*
 * Adds three PermissionModel routes to the shared route table.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class PermissionFilterMap implements IFilterMap {

	@Override
	public void map(Map<String, ReflectClassMethod> classPool) {
		ReflectClassMethod checkpermission = new ReflectClassMethod();
		checkpermission.setClassName("com.zenrivio.apptrans.model.permission.PermissionModel");
		checkpermission.setMethod("checkpermission");
		classPool.put("/checkpermission", checkpermission);

		// The key is lowercase ("/permissionsettings") but the method string is camel case
		// ("permissionSettings"). Only the key's case matters for lookup.
		ReflectClassMethod permissionsettings = new ReflectClassMethod();
		permissionsettings.setClassName("com.zenrivio.apptrans.model.permission.PermissionModel");
		permissionsettings.setMethod("permissionSettings");
		classPool.put("/permissionsettings", permissionsettings);

		// Here path and method name are the same string, "checksecondarysdcardsettings".
		ReflectClassMethod checksecondarysdcardsettings = new ReflectClassMethod();
		checksecondarysdcardsettings.setClassName("com.zenrivio.apptrans.model.permission.PermissionModel");
		checksecondarysdcardsettings.setMethod("checksecondarysdcardsettings");
		classPool.put("/checksecondarysdcardsettings", checksecondarysdcardsettings);
	}
}
