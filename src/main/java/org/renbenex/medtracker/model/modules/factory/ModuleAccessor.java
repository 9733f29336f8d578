/*
 * Pairs an endpoint path with the ModuleBuilder that parses its response. The host is looked up on
 * every getModulesURL call, so a domain change after construction is picked up.
 */
package org.renbenex.medtracker.model.modules.factory;

import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.medtracker.model.modules.builder.ModuleBuilder;

/**
 * The ModuleAccessor class holds the information necessary to retrieve the
 * modules from a specific endpoint and use a specific builder to generate
 * module abstraction models.
 */
public class ModuleAccessor {
	
	protected String mEndpoint;
	protected ModuleBuilder mBuilder;
	
	public ModuleAccessor(String endpoint, ModuleBuilder builder) {
		mEndpoint = endpoint;
		mBuilder = builder;
	}

	public String getModulesURL() {
		
		String hostname = MTAppDomainManager.getSharedManager().getCurrentDomain().getHostname(); //Append the hostname to the api endpoint
		return "https://" + hostname + mEndpoint;
	}

	public ModuleBuilder getModulesBuilder() {
		return mBuilder;
	}
}
