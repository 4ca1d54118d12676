/*
 * Holds the inputs of one deployment: the Application, two keys, a referrer and three flags set at
 * construction. It also holds a success flag that starts false and is set later through
 * setSuccessful.
 */
package com.pritavex.utilities;

import android.app.Application;

import java.io.Serializable;

public class DeploymentConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so it is left out of serialization, and a deserialized copy returns null from
     * getApplication.
     */
    private transient Application application = null;
    private boolean serviceIntegration = false;
    private boolean fromCreate = false;
    private boolean successful = false;
    private boolean broadcastRequested = false;
    private String deploymentKey = null;
    private String key = null;
    private String referrer = null;


    public DeploymentConfig(Application application, String deploymentKey,
                            String key, boolean isServiceIntegration,
                            boolean isFromCreate, boolean isBroadcast, String referrer) {

        this.application = application;
        this.deploymentKey = deploymentKey;
        this.key = key;
        this.serviceIntegration = isServiceIntegration;
        this.fromCreate = isFromCreate;
        this.broadcastRequested = isBroadcast;
        this.referrer = referrer;

    }

    public Application getApplication() {
        return application;
    }


    public String getDeploymentKey() {
        return deploymentKey;
    }

    /**
     * Both keys can be replaced after construction; the flags and referrer cannot.
     */
    public void setDeploymentKey(String deploymentKey) {
        this.deploymentKey = deploymentKey;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Boolean getSuccessful() {
        return successful;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setSuccessful(Boolean successful) {
        this.successful = successful;
    }

    public boolean isServiceIntegration() {
        return serviceIntegration;
    }

    public boolean isFromCreate() {
        return fromCreate;
    }

    public boolean isBroadcastRequested() {
        return broadcastRequested;
    }

    public String getReferrer() {
        return referrer;
    }

}
