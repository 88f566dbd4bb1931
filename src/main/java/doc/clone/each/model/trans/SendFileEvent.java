/*
 * Event describing a file send as a list position plus a TransmissionType. The int-only
 * constructor means SENDING. The type-only constructor leaves position at its default of -1.
 */
package doc.clone.each.model.trans;

/**
 * 发送文件状态
 */
public class SendFileEvent {
    private int position = -1;//文件位置
    private final TransmissionType type;//发送状态

    public SendFileEvent(int position) {
        this.type = TransmissionType.SENDING;
        this.position = position;
    }

    public SendFileEvent(int position, TransmissionType type) {
        this.type = type;
        this.position = position;
    }

    public SendFileEvent(TransmissionType type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public TransmissionType getType() {
        return type;
    }

}
