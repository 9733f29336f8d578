package org.renbenex.medtracker;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * This class provides methods for initializing RenbeNex service and required resources (such as datadefs, server host and etc).
 */

public class MTInitializer
{
	public static int dataDefResourceId;
	/**
	 * The server URL is chosen last, after the context, data definitions, auth manager and
	 * observers are set up.
	 */
	public static void initialize()
	{
	    MTDebug.breadCrumb("Initializing RenbeNex");
		// Reassigned on every call, and left readable afterwards through this static field.
		dataDefResourceId = R.raw.data_definitions;

        RenbeNex.setContext(MTApp.getContext());

        RenbeNex.initializeDataDefinitions(dataDefResourceId);

		RenbeNex.setAuthManager(MTAccountManager.getInstance());
        RenbeNex.registerHandledExceptionObserver(new RenbeNex.MHHandledExceptionObserver()
            {
                @Override
                public void handledException(String description, Throwable exception)
                {
                    // The prefix marks reports that come from the library rather than from the
                    // app.
                    MTDebug.notifyHandledException("hAPI - " + description, exception);
                }
            });

		RenbeNex.registerBreadCrumbObserver(new RenbeNex.MHBreadcrumbObserver()
			{
				@Override
				public void breadCrumb(String breadcrumb)
				{
					MTDebug.breadCrumb(breadcrumb);
				}
			});

		//Init the server host.
		initServerURL();

	}

	/**
	 * Initializes the hostname used for accessing RenbeNex API. This method should precede any attempt to interact with RenbeNex library.
	 * Uses the current domain if one is set, otherwise the debug override base URL if enabled, otherwise the production server.
	 */
	protected static void initServerURL()
	{
        MTDomain domain = MTAppDomainManager.getSharedManager().getCurrentDomain();
        // A current domain takes precedence over the debug override, and its hostname is always
        // reached over https.
        if(domain != null)
            initializeServerUrl("https://"+ domain.getHostname());
        else if (MTDebug.isDebugOverrideBaseURL() == true)
            initializeServerUrl(MTDebug.getDebugOverrideBaseURL());
		else
			initializeServerUrl(true);

        // Logs whichever host the library ended up with, from any of the three branches.
        MTDebug.breadCrumb("Init Host: "+ RenbeNex.getServerURL());
	}

	/**
	 * Initializes the Renbenex library with the default server URL.
	 * @param production Boolean indicating to use production server.
	 */
	public static void initializeServerUrl(boolean production)
	{
		// Passing true selects the production server.
		RenbeNex.initializeServer(production);
	}

	/**
	 * Initializes the Renbenex library with user provided server URL.
	 * @param serverURL The server URL.
	 */
	public static void initializeServerUrl(String serverURL)
	{
		RenbeNex.setServerURL(serverURL);
	}

	/**
	 * Use this method for setting the enabling/disabling debug messages to log.
	 * @param debug Boolean - true if to enable debug.
	 */
	public static void setDebug(boolean debug)
	{
		MTDebug.setLoggable(debug);
	}
}
