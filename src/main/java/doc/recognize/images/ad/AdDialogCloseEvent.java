/*
 * Data-less EventBus event that ad-module screens treat as their ad dialog closing.
 */
package doc.recognize.images.ad;

public class AdDialogCloseEvent {
    //关闭广告Dialog
}
