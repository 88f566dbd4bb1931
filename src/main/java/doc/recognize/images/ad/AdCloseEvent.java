/*
 * Data-less EventBus event that ad-module screens treat as an ad being closed.
 */
package doc.recognize.images.ad;

public class AdCloseEvent {
    //关闭广告
}
