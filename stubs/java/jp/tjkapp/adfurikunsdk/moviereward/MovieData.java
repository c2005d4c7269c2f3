// Stand-in for Adfurikun's MovieData: the ad network that played a video.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieData {
    private final String adnetworkKey;
    private final String adnetworkName;

    public MovieData(String adnetworkKey, String adnetworkName) {
        this.adnetworkKey = adnetworkKey;
        this.adnetworkName = adnetworkName;
    }

    public String getAdnetworkKey() {
        return adnetworkKey;
    }

    public String getAdnetworkName() {
        return adnetworkName;
    }
}
