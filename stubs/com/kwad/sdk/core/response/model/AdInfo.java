/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.core.response.model;

import java.util.ArrayList;
import java.util.List;

// The fields the project reads (some by reflection); the nested types are named here.
public class AdInfo {
    public AdBaseInfo adBaseInfo = new AdBaseInfo();
    public AdConversionInfo adConversionInfo = new AdConversionInfo();
    public AdMaterialInfo adMaterialInfo = new AdMaterialInfo();
    public AdvertiserInfo advertiserInfo = new AdvertiserInfo();

    public AdInfo(String description) {
        adBaseInfo.adDescription = description;
    }

    // An app ad's info when the package is not null.
    public AdInfo(String description, String appPackage) {
        this(description);
        adBaseInfo.appPackageName = adBaseInfo.appName = appPackage;
    }

    public static class AdBaseInfo {
        public String adDescription, appPackageName, appName, appCategory, appVersion, corporationName, appIconUrl;
        public int adOperationType;
        public long creativeId;
    }

    public static class AdConversionInfo {
        public String appDownloadUrl;
    }

    public static class AdMaterialInfo {
        public List<MaterialFeature> materialFeatureList = new ArrayList<>();
    }

    public static class MaterialFeature {
        public String coverUrl, materialUrl, webpCoverUrl;
        public int videoDuration;
        public long photoId;
    }

    public static class AdvertiserInfo {
        public String rawUserName;
        public long userId;
    }
}
