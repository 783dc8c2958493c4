// Stand-in for the AWS SDK's TransferState (states reported by the stand-in TransferUtility).
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
