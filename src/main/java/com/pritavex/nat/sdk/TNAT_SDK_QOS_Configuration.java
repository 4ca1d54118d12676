/*
 * Stores the server-response and throughput test settings as ints in PreferenceStore, under keys
 * written in the form of TTQoSSDK getter names. Each setter and getter pair shares an identical
 * key string, so a change to one string must be made in both. When nothing has been stored, each
 * getter falls back to the matching SdkConfig value. The throughput test size is saved as its
 * number value and turned back into a TestSize on read.
 */
package com.pritavex.nat.sdk;

import com.pritavex.qos.sdk.TTQoSTestSize;

public class TNAT_SDK_QOS_Configuration {
    protected static void setNumberOfServerResponseTestPackets(int pNum){
        PreferenceStore.putInt(SdkState.getContext(), "TTQoSSDK.getNumberOfServerResponseTestPackets()", pNum);
    }

    protected static int getNumberOfServerResponseTestPackets(){
        return PreferenceStore.getIntOrDefault(SdkState.getContext(), "TTQoSSDK.getNumberOfServerResponseTestPackets()", SdkConfig.minNumberOfPackets.intValue());
    }

    protected static void setServerResponseTestPacketSize(int pSize){
        PreferenceStore.putInt(SdkState.getContext(), "TTQoSSDK.getServerResponseTestPacketSize()", pSize);
    }

    protected static int getServerResponseTestPacketSize(){
        return PreferenceStore.getIntOrDefault(SdkState.getContext(), "TTQoSSDK.getServerResponseTestPacketSize()", SdkConfig.minServerResponsePacketSize.intValue());
    }

    protected static void setServerResponseTestTimeOut(int timeout) {
        PreferenceStore.putInt(SdkState.getContext(), "TTQoSSDK.getServerResponseTestTimeOut()", timeout);
    }

    protected static int getServerResponseTestTimeOut(){
        return PreferenceStore.getIntOrDefault(SdkState.getContext(), "TTQoSSDK.getServerResponseTestTimeOut()", SdkConfig.minServerResponseTimeout.intValue());
    }

    protected static void setThroughputTestDownloadTimeOut(int timeout){
        PreferenceStore.putInt(SdkState.getContext(), "TTQoSSDK.getThroughputTestDownloadTimeOut()", timeout);
    }

    protected static int getThroughputTestDownloadTimeOut(){
        return PreferenceStore.getIntOrDefault(SdkState.getContext(), "TTQoSSDK.getThroughputTestDownloadTimeOut()", SdkConfig.minDownloadTimeout.intValue());
    }

    protected static void setThroughputTestUploadTimeOut(int timeout){
        PreferenceStore.putInt(SdkState.getContext(), "TTQoSSDK.getThroughputTestUploadTimeOut()", timeout);
    }

    protected static int getThroughputTestUploadTimeOut(){
        return PreferenceStore.getIntOrDefault(SdkState.getContext(), "TTQoSSDK.getThroughputTestUploadTimeOut()", SdkConfig.minUploadTimeout.intValue());
    }

    protected static void setThroughputTestSize(TTQoSTestSize.TestSize testSize){
        // Only the numeric value is persisted, so the enum survives storage as an int.
        int tSize = testSize.getNumberValue();
        PreferenceStore.putInt(SdkState.getContext(), "TTQoSSDK.getThroughputTestSize()", tSize);
    }

    protected static TTQoSTestSize.TestSize getThroughputTestSize(){
        // The default is also converted to its number value, so both the stored and the fallback
        // path go through getTestSizeFromInt. A stored int unknown to that mapping gives back
        // whatever getTestSizeFromInt returns for it.
        int tSize = PreferenceStore.getIntOrDefault(SdkState.getContext(), "TTQoSSDK.getThroughputTestSize()", SdkConfig.throughputTestSize.getNumberValue());
        return TTQoSTestSize.TestSize.getTestSizeFromInt(tSize);
    }
}
