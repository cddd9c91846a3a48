package com.cyratra.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cyratra.android.global_components.TBLOnReadyListener;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSharedPrefUtil;

import java.util.HashMap;
import java.util.Random;

/**
 *  Class which is responsible for allocating a user to one of two groups in templates A/B test. The class has a single allocation strategy,
 *  which is a 50-50 split. Each user and his response are tracked using Taboola's trc_evi param. When started, the class will
 *  query the config value of shouldEnableTemplateTest. If the key doesn't exist, it is assumed to be false.
 */
public class TBLABTestAllocator implements TBLOnReadyListener {
    private static final String SHOULD_ENABLE_TEMPLATE_TEST_KEY = "shouldEnableTemplateTest";
    private static final String TEST_GROUP_ONLINE_TEMPLATE = "20036|2|25216";
    private static final String TEST_GROUP_OFFLINE_TEMPLATE = "20036|2|25217";
    private static final String TAG = TBLABTestAllocator.class.getSimpleName();
    /**
     * The threshold is 0.5. nextDouble is in [0,1), so values above 0.5 pick online and 0.5 or
     * below pick offline, a roughly even split.
     */
    private static final double TEST_GROUP_THRESHOLD = (double) 1 / 2;
    public static final String TRC_EVI_KEY = "trc_evi";
    // Key is unit id, Value is whether the event was already sent for that unit
    final private HashMap<Integer, Boolean> didSendOnWebViewContentUpdateEventForUnit = new HashMap<>();
    private final Context applicationContext;
    private final TBLConfigManager configManager;
    // The group in which the user is allocated. Exists only in case feature is enabled.
    private String allocatedTestGroupForUser = null;
    private boolean isAllocationEnabled;

    /**
     * Nothing is allocated until the config arrives. Until onReady runs, isAllocationEnabled is
     * false and the group is null.
     */
    public TBLABTestAllocator(@NonNull Context context, @NonNull TBLConfigManager configManager) {
        applicationContext = context;
        this.configManager = configManager;
        this.configManager.subscribeToConfigurationChanges(this);
    }

    public boolean getIsAllocationEnabled() {
        return isAllocationEnabled;
    }

    /**
     * Checks if the user is allocated to the offline template or not
     * @return true in case the allocation is enabled AND the user is allocated to offline template.
     * False otherwise
     */
    public boolean isUserAllocatedToUseOfflineTemplate() {
        // The group is compared only when allocation is enabled.
        return isAllocationEnabled && allocatedTestGroupForUser.equals(TEST_GROUP_OFFLINE_TEMPLATE);
    }

    public String getAllocatedUserGroup() {
        return allocatedTestGroupForUser;
    }

    public void setDidSendOnWebViewContentUpdateEvent(int unitID, boolean didSendOnWebViewContentUpdateEvent) {
        didSendOnWebViewContentUpdateEventForUnit.put(unitID, didSendOnWebViewContentUpdateEvent) ;
    }

    /**
     * An unknown unit and a stored null both read as false.
     */
    public boolean getDidSendOnWebViewContentUpdateEvent(int unitID) {
        if (didSendOnWebViewContentUpdateEventForUnit.containsKey(unitID)) {
            Boolean didSend = didSendOnWebViewContentUpdateEventForUnit.get(unitID);
            if (didSend != null) {
                return didSend;
            }
            else {
                return false;
            }
        }

        return false;
    }

    /**
     * In case the user was allocated to a group, add the allocated
     * group to the request url
     * @param requestTemplateJS is the network request to add the params to
     */
    public void addAllocatedUserGroupToRequest(@NonNull TemplateJS requestTemplateJS) {
        // Nothing is added when no group was allocated, that is when allocation is disabled or
        // onReady has not run.
        if (allocatedTestGroupForUser == null) {
            return;
        }

        HashMap<String, String> customQueryParams = new HashMap<String, String>() {{
            put(TRC_EVI_KEY, allocatedTestGroupForUser);
        }};
        requestTemplateJS.addCustomQueryParams(customQueryParams);
    }

    private void allocateUserInGroup(@NonNull Context context) {
        if (!isAllocationEnabled) {
            TBLLogger.d(TAG, "Template test allocation is disabled. Skipping allocation.");
            return;
        }

        // Checks for user allocated group in preferences. In case not exists, pick one at random, seeded with the current time
        String allocatedGroup = TBLSharedPrefUtil.getTemplateTestGroup(context);
        // A stored group is reused, so the user stays in the same group across launches. A new
        // draw happens only when nothing is stored.
        if (TextUtils.isEmpty(allocatedGroup)) {
            if (new Random(System.currentTimeMillis()).nextDouble() > TEST_GROUP_THRESHOLD) {
                allocatedGroup = TEST_GROUP_ONLINE_TEMPLATE;
            }
            else {
                allocatedGroup = TEST_GROUP_OFFLINE_TEMPLATE;
            }

            TBLSharedPrefUtil.setTemplateTestGroup(context, allocatedGroup);
        }

        TBLLogger.d(TAG, "Allocated user group is " + allocatedGroup);

        allocatedTestGroupForUser = allocatedGroup;
    }

    /**
     * Only the per-unit sent flags are reset. The allocated group and the enabled flag are kept.
     */
    public void clear() {
        didSendOnWebViewContentUpdateEventForUnit.clear();
    }

    @Override
    public void onReady() {
        // A missing key counts as disabled.
        isAllocationEnabled = configManager.getConfigValue(SHOULD_ENABLE_TEMPLATE_TEST_KEY, false);
        // Remove the stored group in case the allocation is disabled
        String group = TBLSharedPrefUtil.getTemplateTestGroup(applicationContext);
        // Dropping the stored group while disabled means a later re-enable draws a fresh group
        // instead of reusing the old one.
        if (!isAllocationEnabled && !TextUtils.isEmpty(group)) {
            TBLSharedPrefUtil.removeTemplateTestGroup(applicationContext);
        }

        allocateUserInGroup(applicationContext);
        // Unsubscribing after the first config means allocation runs once per instance, and later
        // config changes are not seen.
        configManager.unsubscribeFromConfigurationChanges(this);
    }

    @Override
    public void onError(String message) {
        // Don't initiate. All the default variables contain false, which will result that the users won't get allocated
        if (!TextUtils.isEmpty(message)) {
            TBLLogger.d(TAG, "There was an error getting the configuration " + message);
        }
        // On error the listener still unsubscribes, so allocation never happens for this instance.
        configManager.unsubscribeFromConfigurationChanges(this);
    }
}
