// Stand-in for the AWS SDK's AmazonS3 client interface (uploads go through the stand-in TransferUtility).
package com.amazonaws.services.s3;

import com.amazonaws.regions.Region;

public interface AmazonS3 {
    void setRegion(Region region);
}
