// Stand-in for the AWS SDK's CognitoCredentialsProvider: Cognito can't be had, so it only keeps its settings.
package com.amazonaws.auth;

import com.amazonaws.regions.Regions;

public class CognitoCredentialsProvider {
    private final String mIdentityPoolId;
    private final Regions mRegion;

    public CognitoCredentialsProvider(String identityPoolId, Regions region) {
        mIdentityPoolId = identityPoolId;
        mRegion = region;
    }

    public String getIdentityPoolId() {
        return mIdentityPoolId;
    }
}
