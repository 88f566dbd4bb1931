/*
 * Immutable event carrying one text value about a received file.
 */
package doc.clone.each.model.trans;

public class ReceiveFileEvent {

    private final String info;

    public ReceiveFileEvent(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }
}
