/*
 * Registers an attribution source with the platform MeasurementManager when the device supports
 * it, and sends a sampled text report on the outcome. registerSourceARA checks platform support
 * and the URL first, and substitutes a synthetic touch event when none is given. It then calls
 * registerSource, whose result arrives on a pooled thread through an OutcomeReceiver. Rejections,
 * exceptions and callback results go through sendARACallReportToKusto, which sends only when the
 * tracking flag allows it and a random draw passes.
 */
package com.cyratra.android;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.OutcomeReceiver;
import android.os.SystemClock;
import android.os.ext.SdkExtensions;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalMessageKustoReport;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSandboxApiRestrictionChecker;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Registers attribution sources through the ARA MeasurementManager on supported devices
 * and reports the outcome of the call to Kusto.
 */
public class TBLARAHandler {
    private static final String ATTRIBUTION_SOURCE_URL = "https://trc.cyratra.com/attribution-reporting/attribution_source?destination=%s&tblci=%s&ii=%s";
    private static final String TAG = TBLARAHandler.class.getSimpleName();

    private static final String TBLCI_KEY = "tblci";
    private static final String REDIR_TBLCI_SUFFIX = "#tblci";

    private static String URL_QUERY_PARAM_REDIR = "redir";

    public static final String ENABLE_TRACKING_ARA = "enableTrackingAra";

    /**
     * Replaced on every registration that reaches registerSource, so it holds only the latest
     * callback.
     */
    OutcomeReceiver mRegistrationCallback;
    /**
     * A cached pool runs registerSource callbacks off the caller's thread, reusing idle threads
     * and creating new ones when none are free.
     */
    Executor callbackExecutor = Executors.newCachedThreadPool();

    private TBLNetworkManager mTBLNetworkManager;
    private TBLConfigManager mTBLConfigManager;
    /**
     * Boxed so null means not set; shouldReportToKusto treats null as false.
     */
    private Boolean mIsTrackingAraEnabledAtEP;

    public TBLARAHandler(TBLNetworkManager networkManager, TBLConfigManager configManager) {
        mTBLNetworkManager = networkManager;
        mTBLConfigManager = configManager;
    }

    public void registerSourceARA(String registerSourceUrl, Context context, InputEvent inputEvent) {
        // Unsupported devices are rejected before any other check; the report includes the SDK
        // level and the AdServices extension version.
        if (!TBLSandboxApiRestrictionChecker.isAttributionSupported(Build.VERSION.SDK_INT)) {
            sendARACallReportToKusto(String.format("failed to call ARA measurementManager.registerSource() with sdk build version %s extension version %d",
                    Build.VERSION.SDK_INT, TBLSandboxApiRestrictionChecker.getAdServicesExtensionVersion()));
            return;
        }
        if (TextUtils.isEmpty(registerSourceUrl)) {
            sendARACallReportToKusto("failed to call ARA measurementManager.registerSource(), registerSourceUrl handed is null or empty.");
            return;
        }

        // A null event is replaced so registerSource always receives a non-null InputEvent.
        if (inputEvent == null) {
            inputEvent = generateInputEvent();
        }

        try {
            // Only API 31 or later with AdServices extension 4 or higher reaches registerSource;
            // otherwise the block is skipped and no report is sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES) >= 4) {

                MeasurementManager measurementManager = context.getSystemService(MeasurementManager.class);

                final Uri attributionSourceUri = Uri.parse(registerSourceUrl);
                mRegistrationCallback = new OutcomeReceiver<Object, Exception>() {
                    @Override
                    public void onResult(@NonNull Object o) {
                        String result = "SDK ARA successfully called ARA measurementManager.registerSource respondSource callback" + o.toString();
                        sendARACallReportToKusto(result);
                    }

                    @Override
                    public void onError(@NonNull Exception error) {
                        String result = "SDK ARA failed. respondSource callback Experienced an Error, and did not return successfully. stack trace: " + Log.getStackTraceString(error);
                        sendARACallReportToKusto(result);
                    }
                };

                // Returns without waiting; the outcome is reported later from the executor thread
                // through onResult or onError.
                measurementManager.registerSource(attributionSourceUri, inputEvent, callbackExecutor, mRegistrationCallback);

                TBLLogger.d(TAG, "have called measurementManager.registerSource attributionSourceUri:" + attributionSourceUri);
            }
        } catch (Exception e) {
            // Exceptions from getting the service, parsing the URI or registering are reported by
            // message and not rethrown.
            sendARACallReportToKusto("SDK ARA failed. exception message: " + e.getMessage());
        }
    }

    @NonNull
    private InputEvent generateInputEvent() {
        // Builds an ACTION_DOWN at (0,0) with no meta state, using the current uptime for both
        // down time and event time.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
    }

    // Reports are sampled: only about one in ten is sent
    private void sendARACallReportToKusto(String message) {
        // Math.random() lies in [0,1), so the product lies in [0,10) and passes only up to 1. For
        // example, 0.07 gives 0.7 and is sent, while 0.5 gives 5 and is dropped.
        if (shouldReportToKusto() && (Math.random() * 10) <= 1)
            mTBLNetworkManager.getKustoHandler().sendEventToKusto(new TBLGlobalMessageKustoReport(message), null);
    }

    private boolean shouldReportToKusto() {
        String ara = mTBLConfigManager.getGlobalValue(ENABLE_TRACKING_ARA, null);
        // A global value wins when present: "true" in any case gives true, and any other string
        // gives false. With no global value, the result is true only if
        // setIsTrackingAraEnabledAtEP stored TRUE.
        return ara != null ? Boolean.parseBoolean(ara) : (mIsTrackingAraEnabledAtEP != null && mIsTrackingAraEnabledAtEP);
    }

    public void setIsTrackingAraEnabledAtEP(Boolean enabled) {
        mIsTrackingAraEnabledAtEP = enabled;
    }
}
