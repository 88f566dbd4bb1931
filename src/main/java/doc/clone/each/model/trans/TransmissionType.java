package doc.clone.each.model.trans;

/**
 * SendFileEvent(int) uses SENDING by default.
 */
public enum TransmissionType {
    SENDING,//正在发送中
    PROGRESS,//发送进度
    SUCCESS,//发送成功
    FAIL// 发送失败
}
