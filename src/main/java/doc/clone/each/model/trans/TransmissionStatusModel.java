/*
 * Snapshot of one file's transfer state: its position, its TransmissionType and a progress value.
 * The two-argument constructor leaves progress at 0, so only the three-argument form carries an
 * actual progress figure.
 */
package doc.clone.each.model.trans;

public class TransmissionStatusModel {
    private final int position;//文件位置
    private final TransmissionType type;//当前的发送状态
    private int progress;//发送进度

    public TransmissionStatusModel(int posi, TransmissionType type) {
        this.position = posi;
        this.type = type;
    }

    public TransmissionStatusModel(int posi, TransmissionType type, int progress) {
        this.position = posi;
        this.type = type;
        this.progress = progress;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    public TransmissionType getType() {
        return type;
    }

}
