package com.fentenor.nationLib;

/**
 * Interface for handling the clicking of an ad banner and use it in external programs to set if there is a banner ad
 */
public interface onBannerClicked {
    /**
     * After return callback, the ad is clicked or not according to the Boolean value returned
     *
     * @param isClicked true : ad click false: no click
     */
    void onResult(boolean isClicked);
}
