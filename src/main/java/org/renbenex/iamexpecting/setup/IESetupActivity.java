/*
 * Supplies the ordered setup steps and marks setup as done once all of them finish. The first step
 * is IAEWelcomeFragment when PreferenceUtil.getIsFromBranchIo() is true and DueDateSetupFragment
 * otherwise, never both. MTStepCounterOptionFragment follows only when the device supports a step
 * counter and the motion-processor flag is on, so the list holds one or two steps.
 */
package org.renbenex.iamexpecting.setup;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTSetupListActivity;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.activity.fragment.MTStepCounterOptionFragment;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTSensorUtil;

public class IESetupActivity extends MTSetupListActivity
{
    
    @Override
    public void onFinishAllFragments()
    {
        // IEDataWiperService sets this flag back to false on a data wipe.
        PreferenceUtil.setSetupDone( true );
    }
    
    @Override
    public List<MTSetupFragment> getSetupFragments()
    {
        List<MTSetupFragment> fragments = new ArrayList<MTSetupFragment>();
        
        if ( PreferenceUtil.getIsFromBranchIo() )
        {
            fragments.add( new IAEWelcomeFragment() );
        }
        else
        {
            fragments.add( new DueDateSetupFragment() );
        }
        if ( MTSensorUtil.isStepCounterSupported( this ) && MTFeatureFlagsManager.getInstance().getFlagForMotionProcssor() )
        {
            fragments.add( new MTStepCounterOptionFragment() );
        }
        return fragments;
    }
}
