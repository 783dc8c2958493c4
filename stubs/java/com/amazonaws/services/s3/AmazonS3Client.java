// Stand-in for the AWS SDK's AmazonS3Client: keeps its credentials provider and region only.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client implements AmazonS3 {
    private final CognitoCredentialsProvider mCredentialsProvider;
    private Region mRegion;

    public AmazonS3Client(CognitoCredentialsProvider credentialsProvider) {
        mCredentialsProvider = credentialsProvider;
    }

    @Override
    public void setRegion(Region region) {
        mRegion = region;
    }
}
