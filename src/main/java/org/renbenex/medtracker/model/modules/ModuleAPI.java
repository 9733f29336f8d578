/*
 * Holds the app's parsed module model in one shared instance and answers lookups against it. The
 * model starts as an empty container and is replaced wholesale, either from a given JSON object or
 * asynchronously from the modules URL through the data loader. Both paths parse with the builder
 * that the module accessor supplies. Lookups read whichever container is current.
 */
package org.renbenex.medtracker.model.modules;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.model.modules.builder.util.ModuleBuilderUtil;
import org.renbenex.medtracker.model.modules.factory.ModuleAccessor;
import org.renbenex.medtracker.model.modules.factory.ModuleFactory;
import org.renbenex.medtracker.model.modules.submodel.MTModuleAPIContainer;

public class ModuleAPI {

	/**
	 * Guards lazy creation so that concurrent first calls to getInstance create only one instance.
	 */
	protected final static Object mutex = new Object();
	private static ModuleAPI singleton = null;
	/**
	 * Hash of the last JSON string parsed into the model, or -1 before any fetch; being static, it
	 * is shared by every instance.
	 */
	private static int modulesJSONHash = -1;

	protected MTModuleAPIContainer mModel = ModuleBuilderUtil.generateEmptyContainer();
	protected ModuleAccessor mModuleAccessor;

	public static ModuleAPI getInstance() {
		synchronized (mutex) {
			if (singleton == null)
				singleton = new ModuleAPI();
		}

		return singleton;
	}

	public ModuleAPI() {
		mModuleAccessor = ModuleFactory.getModuleAccessor();
	}

	public static MTModule getModuleForID(String id, List<MTModule> modules) {
		// Checks each top-level module, then its direct submodules only, and returns the first
		// match in list order; deeper nesting is not searched, and no match gives null.
		for (MTModule module : modules) {

			if (module.getID().equals(id))
				return module;

			// if not, check the submodules;
			for (MTModule submodule : module.getSubmodules()) {
				if (submodule.getID().equals(id)) {
					return submodule;
				}
			}
		}
		return null;
	}

	public MTModule getModuleForID(String id) {
		return getModuleForID(id, mModel.getReferenceModules());
	}

	public MTModule getModuleByName(String name) {
		if (name == null)
			return null;
		// Only modules listed in the menu sections are searched, by exact, case-sensitive name.
		for (MTModuleSection modSection : getMenuModules()) {
			for (MTModule module : modSection.getModules()) {
				if (name.equals(module.getName()))
					return module;
			}
		}
		return null;
	}

	public void populateModules(JSONObject object) {
		mModel = mModuleAccessor.getModulesBuilder().getModulesFromJSON(object);
	}

	public void populateModules(final ModuleAPICallback callback) {

		MTDomain currDomain = MTAppDomainManager.getSharedManager().getCurrentDomain();

		if (currDomain == null) {
			MTDebug.log("No Current Domain");
			// With no current domain nothing is fetched, and the callback gets failure and no
			// instance.
			callback.onModuleAPIListener(false, null);
			return;
		}

		String modulesUrl = mModuleAccessor.getModulesURL();
		// refresh interval of 24 hours, in milliseconds
		MTDataLoader.getInstance().getJSONData(modulesUrl, 0, MTDataLoader.ONE_DAY_EXPIRES_IN,
				new MTDataLoader.MTDataListener<JSONObject>() {
					@Override
					public void onNewDataReceived(String url, JSONObject jsonMenu) {
						if (jsonMenu != null) {
							String jsonMenuString = jsonMenu instanceof JSONObject ? JSONObjectInstrumentation.toString(jsonMenu) : jsonMenu.toString();
							// Comparing hashes of the serialised payload lets an unchanged
							// response skip the rebuild; a second delivery of identical JSON
							// hashes the same and leaves mModel untouched.
							int newMenuJSONHash = jsonMenuString.hashCode();

							if (newMenuJSONHash != modulesJSONHash) {
								modulesJSONHash = newMenuJSONHash;
								mModel = mModuleAccessor.getModulesBuilder().getModulesFromJSON(jsonMenu);
							}
						}
						// Success is reported even when no JSON arrived or the model did not
						// change; the instance passed is the static singleton field.
						callback.onModuleAPIListener(true, ModuleAPI.this.singleton);
					}
				});
	}

	public interface ModuleAPICallback {
		public void onModuleAPIListener(boolean success, ModuleAPI moduleAPI);
	}

	public List<MTModule> getTrackerModules() {
		List<MTModule> modules = new ArrayList<MTModule>();
		//TODO need to add a method to retrieve the trackers here.
		return modules;
	}

	public List<MTModuleSection> getMenuModules() {
		return mModel.getMenuModules();
	}

	public List<MTModule> getDashboardModules() {
		List<MTModule> modules = new ArrayList<MTModule>();
		//TODO need to add a method to retrieve the dashboard modules here.
		return modules;
	}

	public List<MTModule> getStaticModules() {
		return getDashboardModules();
	}

	public List<MTWidgetSection> getWidgets() {
		return mModel.getWidgetSections();
	}

	public List<MTModule> getTabModules() {
		return mModel.getTabModules();
	}

	public MTModule getHomeModule() {
		return null;
	}
}
