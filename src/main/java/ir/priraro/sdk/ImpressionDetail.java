package ir.priraro.sdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ad the server picked, with the content of each zone it serves.
 */
final class ImpressionDetail {
  String impressionId;
  long refreshInterval;
  int preloadCode;
  String preloadData;
  List<AdContent> contents;
  /** set for an impression asked for a rewarded ad */
  transient boolean rewarded;
  private transient Map<String, AdContent> contentsByZone;

  /**
   * Indexes the contents by zone; the impression can't be used before.
   */
  void prepare() {
    contentsByZone = new HashMap<String, AdContent>();
    for (AdContent content : contents) {
      contentsByZone.put(content.zoneId, content);
    }
  }

  AdContent getContent(String zoneId) {
    return contentsByZone.get(zoneId);
  }

  long getRefreshInterval() {
    return refreshInterval;
  }

  int getPreloadCode() {
    return preloadCode;
  }

  String getPreloadData() {
    return preloadData;
  }
}
