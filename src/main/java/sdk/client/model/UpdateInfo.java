package sdk.client.model;

import java.io.Serializable;

/** What the update dialog offers: tips may hold a %s for the version; a url without a market package opens in the browser. */
public record UpdateInfo(String version, String description, String url, String apkUrl, String marketPackage, String tips)
        implements Serializable {
}
