/*
 * On a data wipe, clears the setup-done flag that IESetupActivity sets, so setup counts as not
 * done.
 */
package org.renbenex.iamexpecting.service;

import org.renbenex.auth.service.MTDataWiperIntentService;
import org.renbenex.iamexpecting.util.PreferenceUtil;

public class IEDataWiperService extends MTDataWiperIntentService
{    
    @Override
    public void dataWipe()
    {
        PreferenceUtil.setSetupDone( false );
    }
}
