// Stand-in for the AWS SDK's Region.
package com.amazonaws.regions;

public final class Region {
    private final Regions mRegions;

    private Region(Regions regions) {
        mRegions = regions;
    }

    /**
     * This stub makes a new instance per call; the SDK returns a shared one.
     */
    public static Region getRegion(Regions regions) {
        return new Region(regions);
    }

    public String getName() {
        return mRegions.getName();
    }
}
