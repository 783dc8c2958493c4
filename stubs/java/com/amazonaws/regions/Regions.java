// Stand-in for the AWS SDK's Regions (the Cognito-backed S3 upload is replaced; see TransferUtility).
package com.amazonaws.regions;

public enum Regions {
    EU_WEST_1("eu-west-1");

    private final String mName;

    Regions(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
